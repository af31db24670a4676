package legend;

import app.sleep.chart.SleepStats;
import chart.LabelFormatter;

import java.util.List;

/** Labels the group axis of a grouped bar chart: value i is the name of group i. */
public final class DataSet implements LabelFormatter {

    /** The chart's groups (SleepStats), in axis order. */
    public List groups;

    @Override
    public String formatLabel(double value) {
        int index = (int) Math.round(value);
        if (groups == null || index < 0 || index >= groups.size()) {
            return "";
        }
        return ((SleepStats) groups.get(index)).name;
    }
}
