/*
 * Source of list rows, covering view type, row count, binding, enabling and observer registration.
 */
package app.sleep;

import android.view.View;

public interface ListEntry {

    int getItemViewType(int position);

    void registerObserver(HtmlReportWriter observer);

    void setEnabled(boolean enabled);

    void bindView(View v, int position);

    int getCount();
}
