/*
 * Drives the buttons of a SleepDetailDialog. Mode 0 opens EditSleepRecordActivity for the dialog's
 * session, mode 1 deletes that session through the list fragment, and any other mode only closes
 * the dialog. Each branch dismisses first, and the edit and delete steps are skipped when the
 * matching fragment reference is null.
 */
package app.sleep;

import android.content.ContentUris;
import android.content.Intent;
import android.view.View;

import com.rennotec.android.applications.sleepmeter.EditSleepRecordActivity;

public final class DialogButtonListener implements View.OnClickListener {

    public final int mode;
    public final SleepDetailDialog dialog;

    public DialogButtonListener(SleepDetailDialog dialog, int mode)
    {
        this.mode = mode;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v)
    {
        switch (mode) {
            case 0:
                dialog.dismiss();
                SleepListFragment f2 = dialog.listListener;
                if (f2 != null) {
                    Intent intent = new Intent();
                    // The record URI is recordsUri with sessionId appended as a path segment, so
                    // session 42 ends in "/42".
                    intent.setData(ContentUris.withAppendedId(f2.recordsUri, dialog.sessionId));
                    intent.setClass(f2.requireActivity(), EditSleepRecordActivity.class);
                    f2.requireActivity().startActivity(intent);
                }
                break;
            case 1:
                dialog.dismiss();
                SleepListFragment f = dialog.listListener2;
                if (f != null) {
                    f.deleteRecord(dialog.sessionId);
                }
                break;
            default:
                dialog.dismiss();
                break;
        }
    }
}
