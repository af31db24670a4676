package dialogs;

import android.app.Dialog;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * A screen's help or information: a dialog with a title and a layout of text, closed with its
 * button. The kind is kept for the callers, which all pass 2.
 */
public class HelpDialog extends DialogFragment {

    public HelpDialog() {
    }

    public HelpDialog(int kind, int titleRes, int layoutRes) {
        Bundle args = new Bundle();
        args.putInt("kind", kind);
        args.putInt("title", titleRes);
        args.putInt("layout", layoutRes);
        setArguments(args);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = requireArguments();
        return new AlertDialog.Builder(requireContext())
                .setTitle(args.getInt("title"))
                .setView(args.getInt("layout"))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
