package app.ranges;

import android.view.View;

import androidx.appcompat.app.AlertDialog;

/**
 * The information button of a statistics header (kind 1): a dialog that explains the group, with
 * the header's title and the help text.
 */
public final class RangeAction implements View.OnClickListener {
    public final int kind;
    public final int titleRes;
    public final int textRes;

    public RangeAction(int kind, int titleRes, int textRes) {
        this.kind = kind;
        this.titleRes = titleRes;
        this.textRes = textRes;
    }

    @Override
    public void onClick(View v) {
        new AlertDialog.Builder(v.getContext())
                .setTitle(titleRes)
                .setMessage(textRes)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
