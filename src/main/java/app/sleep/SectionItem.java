/*
 * Abstract one-row section header that uses the list_section layout and counts as one row unless
 * disabled. It shows a literal title or, when none is set, a string resource. Observer
 * registration is left to subclasses.
 */
package app.sleep;

import android.view.View;
import android.widget.TextView;

public abstract class SectionItem implements ListEntry {
    public boolean enabled = true;
    public final int titleRes;
    public String title;

    public SectionItem(int titleRes) {
        this.titleRes = titleRes;
        this.title = null;
    }

    public SectionItem(String title) {
        this.titleRes = 0;
        this.title = title;
    }

    @Override
    public final int getItemViewType(int position) {
        return R.layout.list_section;
    }

    @Override
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public void bindView(View v, int position) {
        // The first bind of a row view caches its views, background and typeface in the tag, so
        // recycled rows reuse them.
        if (v.getTag() == null) {
            ListRowViews rows = new ListRowViews();
            rows.rowView = v;
            rows.titleView = (TextView) v.findViewById(R.id.text1);
            rows.subtitleView = (TextView) v.findViewById(R.id.text2);
            rows.background = v.getBackground();
            rows.typeface = rows.titleView.getTypeface();
            v.setTag(rows);
        }

        ListRowViews rows = (ListRowViews) v.getTag();
        // The int constructor leaves title null, so the string resource is shown instead.
        if (title == null) {
            rows.titleView.setText(titleRes);
        } else {
            rows.titleView.setText(title);
        }
    }

    @Override
    public final int getCount() {
        return enabled ? 1 : 0;
    }
}
