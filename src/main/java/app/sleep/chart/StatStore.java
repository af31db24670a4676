/*
 * loadData queries wake and dreams, hands the cursor to the reader and titles the chart with the
 * covered date span. It then counts dream entries per DreamQuality ordinal. A row with null dreams
 * counts once in bucket 0; otherwise each entry the parser yields counts once. When anything was
 * counted, each bucket becomes a wedge whose fraction is its share of the total and whose label
 * comes from matching the enum name against a key array.
 */
package app.sleep.chart;

import android.content.Context;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.Calendar;

import app.data.ChartDataReader;
import app.sleep.DebtSchedule;
import app.sleep.DreamQuality;
import app.sleep.R;
import app.sleep.RuleList;
import app.sleep.SettingsStore;
import app.sleep.SleepContract;
import app.sleep.SleepUtils;
import chart.PieWedge;

/**
 * Pie chart of dream quality over the chosen period, with one wedge per DreamQuality value.
 */
public class StatStore extends AbstractRangedChart {

    public StatStore(Context context, SettingsStore settings) {
        super(context, settings);
    }

    @Override
    public final void loadData(int after, ChartDataReader reader) {
        // A non-zero after keeps the rows that wake on or after that day. Rows come oldest first,
        // so the first row's wake time starts the range.
        Cursor cursor = getContext().getContentResolver().query(SleepContract.getHistoryUri(getContext().getApplicationContext()),
                new String[] { "wake", "dreams" },
                SleepContract.getWakeAfterClause(after), null, "datetime(sleep, 'unixepoch') ASC");
        if (cursor == null) {
            return;
        }

        reader.begin(cursor);

        Calendar now = Calendar.getInstance();
        String format = settings.prefs.getString("GraphDateFormat", "M/d/yy");

        String title = getContext().getResources().getString(R.string.dreams_diag_pie_header);

        // time range header adjustment
        if (cursor.moveToFirst()) {
            // Stored seconds become milliseconds. The span runs from the earliest row's wake time
            // to now, or from the filter day's start when no rows match.
            lowerBound = cursor.getLong(cursor.getColumnIndex("wake")) * 1000;
            upperBound = now.getTimeInMillis();

            StringBuilder ttl = new StringBuilder(title).append(" (");
            SleepUtils.appendFormattedDate(format, lowerBound, ttl, " - ");
            title = SleepUtils.buildFormattedDate(format, upperBound, ttl, ")");
        } else if (after != 0) {
            lowerBound = SleepContract.getDayStartCalendar(after).getTimeInMillis();
            upperBound = now.getTimeInMillis();

            StringBuilder ttl = new StringBuilder(title).append(" (");
            SleepUtils.appendFormattedDate(format, lowerBound, ttl, " - ");
            title = SleepUtils.buildFormattedDate(format, upperBound, ttl, ")");
        }

        setTitle(title);

        if (cursor.moveToFirst()) {
            int dreamsIdx = cursor.getColumnIndex("dreams");

            // One counter per DreamQuality, indexed by ordinal.
            long[] buckets = new long[DreamQuality.values().length];
            int bucketIdx;


            long acc = 0; // total counter

            RuleList dreamParser = new RuleList(0);

            do {
                reader.readRow(cursor);

                if (!cursor.isNull(dreamsIdx)) {
                    dreamParser.parse(cursor.getString(dreamsIdx));
                    // A row with several entries adds several counts, and one whose text yields no
                    // entries adds none.
                    for (DebtSchedule qty : (ArrayList<DebtSchedule>) dreamParser.items) {
                        bucketIdx = qty.state.ordinal();
                        ++buckets[bucketIdx];
                        ++acc;
                    }
                } else {
                    bucketIdx = 0;
                    ++buckets[bucketIdx];
                    ++acc;
                }

            } while (cursor.moveToNext());

            // Guards the division below; with no counts, no wedges are set.
            if (acc > 0) {
                ArrayList<PieWedge> scale = new ArrayList<>(buckets.length);

                String[] vars = getContext().getResources().getStringArray(R.array.quickprefs_dreams_choices_values);
                String[] keys = getContext().getResources().getStringArray(R.array.quickprefs_dreams_choices_keys);

                DreamQuality[] qualities = DreamQuality.values();

                for (int i=0; i<buckets.length; ++i) {
                    PieWedge slice = new PieWedge();
                    // Zero-count qualities still get a wedge with fraction 0; e.g. counts of 2, 1
                    // and 1 out of 4 give 0.5, 0.25 and 0.25.
                    slice.fraction = (float) (buckets[i] / (double)acc);
                    // keys and vars are parallel resource arrays. A quality whose name matches no
                    // key leaves the wedge's label unset here.
                    for (int j=0; j<keys.length; ++j) {
                        if (qualities[i].name().equals(keys[j])) {
                            slice.label = vars[j];
                            break;
                        }
                    }

                    scale.add(slice);
                }

                setWedges(scale);

            }

        }

        // free DB resources
        cursor.close();

    }

}
