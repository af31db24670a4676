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
    /** The digest that an unlock code must have. No code is known to match it: the unlock stays locked. */
    public static final byte[] UNLOCK_DIGEST = new byte[16];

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
