/*
 * Header entry in the statistics list. It binds the title, an expand or collapse button and an
 * optional action area into a row. In the HTML report it starts a new table titled by its section.
 * The collapsed flag is read once from prefs, keyed by the resource entry name of titleRes, and
 * decides both the expand icon and whether the report gets a new table.
 */
package app.sleep;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import app.data.DataSet;
import androidx.appcompat.app.AppCompatActivity;
import app.listeners.ClickAction;
import app.ranges.RangeAction;

/** Header row of the statistics list.
 */
public final class StatisticsHeaderItem implements ListEntry {
    /**
     * Set only by the six-argument constructor; when null, bindView hides the action area.
     */
    public RangeAction sleepRange;
    public final int titleRes;
    public final SharedPreferences prefs;
    public boolean collapsed = false;
    public final DataSet range;
    /**
     * One listener instance serves whichever row view this header is bound to.
     */
    public final ClickAction toggleListener = new ClickAction(this, 7);

    public StatisticsHeaderItem(
        int titleRes,
        SharedPreferences prefs,
        AppCompatActivity activity,
        DataSet range
    ) {
        this.titleRes = titleRes;
        this.prefs = prefs;
        this.range = range;
        collapsed = prefs.getBoolean(activity.getResources().getResourceEntryName(titleRes), false);
    }
    
    public StatisticsHeaderItem(
        int titleRes,
        SharedPreferences prefs,
        AppCompatActivity activity,
        DataSet range,
        int statisticsStartDay,
        int statisticsStopDay
    ) { 
        this.titleRes = titleRes;
        this.prefs = prefs;
        this.range = range;
        sleepRange = new RangeAction(1, statisticsStartDay, statisticsStopDay);
        collapsed = prefs.getBoolean(
            activity.getResources().getResourceEntryName(titleRes),
            false
        );
    }

    /**
     * The first bind of a view stores a StatisticsHeaderViews in its tag, and later binds of a
     * recycled view reuse it instead of searching again.
     */
    @Override
    public final void bindView(View view, int position) {
        if (view.getTag() == null) {
            // associate fields
            ViewGroup container = (ViewGroup) view;
            StatisticsHeaderViews viewHolder = new StatisticsHeaderViews();
            viewHolder.title = (TextView) container.findViewById(R.id.statistics_header_title);
            viewHolder.actionArea = container.findViewById(R.id.statistics_main_action_area);
            viewHolder.expandButton = (ImageButton) container.findViewById(R.id.statistics_expand_button);

            // store tag
            view.setTag(viewHolder);
        }

        StatisticsHeaderViews viewHolder = (StatisticsHeaderViews) view.getTag();

        viewHolder.title.setText(titleRes);

        // setup the expand button and change the icon
        final ImageButton expandButton = viewHolder.expandButton;
        expandButton.setOnClickListener(toggleListener);
        expandButton.setImageResource(
            collapsed ? R.drawable.ic_action_navigation_expand_more : R.drawable.ic_action_navigation_expand_less
        );

        // conditionally show the action area for this list item and attach listener
        final View actionArea = viewHolder.actionArea;
        // Visibility is set on every bind, because a recycled view may come from a header with the
        // other setting.
        if (sleepRange != null) {
            actionArea.setVisibility(View.VISIBLE);
            actionArea.setOnClickListener(sleepRange);
        } else {
            actionArea.setVisibility(View.GONE);
        }
    }

    @Override
    public final int getCount() {
        return 1;
    }

    @Override
    public final int getItemViewType(int position) {
        // The layout id doubles as the view type, so rows sharing this layout can be recycled
        // between headers.
        return R.layout.statistics_list_item_header;
    }

    @Override
    public final void registerObserver(HtmlReportWriter writer) {
        // An expanded header closes the report's current table and opens one titled with its own
        // string; a collapsed header writes nothing.
        if (!collapsed) {
            writer.endTable();
            writer.beginTable(writer.context.getResources().getString(titleRes));
        }
    }

    @Override
    public final void setEnabled(boolean visible) {
        // Only logs an error; the header's visibility is not changed here.
        Log.e(
            "SLS_SM",
            "StatisticsItemHeader.visible(" + visible + ") was called.  This should never happen because it doesn't make any damn sense."
        );
    }
}
