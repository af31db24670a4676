/*
 * Keeps a text label in step with a seek bar, showing the value and its matching entry from the
 * seek_labels_array resource, which is loaded once in the constructor.
 */
package app.sleep;

import android.widget.SeekBar;
import android.widget.TextView;

public final class SeekBarLabelListener implements SeekBar.OnSeekBarChangeListener {
    public final TextView label;
    public final String[] labels;

    public SeekBarLabelListener(RecordFragment owner, TextView label) {
        this.label = label;
        labels = owner.getResources().getStringArray(R.array.seek_labels_array);
    }

    @Override
    public final void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (label != null) {
            // Progress 3 shows "3: " followed by labels[3]; a progress past the array's last index
            // throws, and a null label turns updates into no-ops.
            label.setText(progress + ": " + labels[progress]);
        }
    }

    @Override
    public final void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public final void onStopTrackingTouch(SeekBar seekBar) {
    }
}
