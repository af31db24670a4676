/*
 * Adapts a list of CategoryItem rows into checkable rows for one of two dialogs. Each constructor
 * fixes a kind and a row layout: the GraphVisibilityDialog constructor uses the platform
 * single-choice row and kind 1, and the TagSelectionDialog constructor uses the multi-choice row
 * and kind 0. getView reads the owning dialog's current state on every bind instead of keeping its
 * own, so a change made in the dialog shows only after a rebind or notifyDataSetChanged.
 */
package app.sleep;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

public final class ChoiceAdapter extends ArrayAdapter {

    /**
     * Set only by the constructors, to 0 for tag selection or 1 for graph visibility; getView
     * treats any value other than 0 like 1.
     */
    public final int kind;
    /**
     * Stored as a plain Dialog and cast back in getView according to kind, so kind and dialog must
     * come from the same constructor.
     */
    public final Dialog dialog;

    public ChoiceAdapter(GraphVisibilityDialog dialog, AppCompatActivity activity, ArrayList items) {
        super(activity, android.R.layout.select_dialog_singlechoice, items);
        this.dialog = dialog;
        this.kind = 1;
    }

    public ChoiceAdapter(TagSelectionDialog dialog, Context context, ArrayList items) {
        super(context, android.R.layout.select_dialog_multichoice, items);
        this.dialog = dialog;
        this.kind = 0;
    }

    @Override
    public final View getView(int i, View view, ViewGroup parent) {
        CheckedTextView cb;
        CheckedTextView cb4;
        switch (this.kind) {
            case 0: {
                // A recycled row is reused as is, on the assumption that it came from the same
                // layout.
                if (view != null) {
                    cb = (CheckedTextView) view;
                } else {
                    cb = (CheckedTextView) LayoutInflater.from(this.getContext()).inflate(android.R.layout.select_dialog_multichoice, parent, false);
                }
                CategoryItem item = (CategoryItem)this.getItem(i);
                cb.setText(item.label);
                // Checked exactly when the dialog's tags set holds this row's category, so toggles
                // made by ItemClickHandler or SelectAllOrClearListener appear on the next redraw.
                cb.setChecked(((TagSelectionDialog) this.dialog).tags.contains(item.category));
                return cb;
            }
            default: {
                if (view != null) {
                    cb4 = (CheckedTextView) view;
                } else {
                    cb4 = (CheckedTextView) LayoutInflater.from(this.getContext()).inflate(android.R.layout.select_dialog_singlechoice, parent, false);
                }
                CategoryItem item4 = (CategoryItem)this.getItem(i);
                cb4.setText(item4.label);
                // Checked only when the dialog's callback is the same ChartType constant as the
                // row's category; enum constants make == sufficient.
                cb4.setChecked((ChartType) ((GraphVisibilityDialog) this.dialog).callback == item4.category);
                return cb4;
            }
        }
    }

}
