/*
 * Button handler for the tag selection dialog. Mode 0 adds every ChartType to the dialog's tags,
 * and any other mode clears them. Both then call notifyDataSetChanged so the adapter redraws the
 * check marks from the set.
 */
package app.sleep;

import android.view.View;

import java.util.Arrays;
import java.util.List;

public final class SelectAllOrClearListener implements View.OnClickListener {

    public final int which;
    public final ChoiceAdapter adapter;
    public final TagSelectionDialog dialog;

    public SelectAllOrClearListener(TagSelectionDialog dialog, ChoiceAdapter adapter, int which) {
        this.which = which;
        this.dialog = dialog;
        this.adapter = adapter;
    }

    @Override
    public final void onClick(View v) {
        switch (which) {
            case 0: {
                TagSelectionDialog dialog1 = this.dialog;
                List<ChartType> list = Arrays.asList(ChartType.values());
                // addAll leaves types that are already present, so afterwards every ChartType
                // constant is in the set.
                dialog1.tags.addAll(list);
                adapter.notifyDataSetChanged();
            } break;
            default:
                this.dialog.tags.clear();
                adapter.notifyDataSetChanged();
        }
    }

}
