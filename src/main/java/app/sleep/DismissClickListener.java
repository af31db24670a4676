/*
 * Dialog button handler whose action code decides whether a click closes the dialog: action 1
 * leaves it open, and every other value, listed or not, dismisses it.
 */
package app.sleep;

import android.content.DialogInterface;

public final class DismissClickListener implements DialogInterface.OnClickListener {

    public final int action;

    public DismissClickListener(int action) {
        this.action = action;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            // Action 1 ignores the click, so the dialog stays on screen.
            case 1:
                break;
            case 2:
                dialog.dismiss();
                break;
            case 0:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                dialog.dismiss();
                break;
            default:
                dialog.dismiss();
                break;
        }
    }

    @SuppressWarnings("unused")
    private void ignoreClick(DialogInterface dialog, int which) {
    }
}
