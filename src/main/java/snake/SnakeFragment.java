package snake;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import app.sleep.ConfirmClickListener;
import app.sleep.DismissClickListener;

import com.rennotec.android.applications.sleepmeter.R;

/**
 * The hidden Snake screen. Tapping it asks for the unlock code, which ConfirmClickListener checks
 * against UNLOCK_DIGEST (the MD5 digest of the code).
 */
public class SnakeFragment extends Fragment {
    /** The same digest as the older help screen's password (free/HelpActivity). */
    public static final byte[] UNLOCK_DIGEST = new byte[] { 0x78, (byte) 0x9c, 0x22, 0x5a, 0x48, 0x72, (byte) 0x97, 0x37,
            0x35, (byte) 0xd2, 0x6f, (byte) 0xf7, 0x57, 0x2c, 0x46, (byte) 0xce };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final TextView view = new TextView(requireContext());
        view.setText(R.string.snake_title);
        view.setOnClickListener(v -> showUnlockDialog());
        return view;
    }

    /** Asks for the unlock code. */
    public final AlertDialog showUnlockDialog() {
        final EditText input = new EditText(requireContext());
        final AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle(R.string.snake_unlock_title)
                .setCancelable(true)
                .setView(input)
                .setPositiveButton(R.string.confirm_yes, new ConfirmClickListener(this, input, 1))
                .setNegativeButton(R.string.close, new DismissClickListener(2))
                .create();
        dialog.show();
        return dialog;
    }
}
