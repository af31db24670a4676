package app.sleep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;

import app.data.ChartDataReader;
import app.sleep.chart.ChartView;

import chart.AbstractLineChart;
import chart.AbstractPieChart;
import chart.BarChartView;
import chart.BarData;
import chart.DrawBoundsMode;
import chart.Orientation;
import chart.PieWedge;
import chart.Point;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.EnumMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/** Every graph made from a small history, as the screenshot worker makes and draws them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ChartsTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void history() {
        TestData.setupResolution(context);
        // Three nights (one with a 30-minute hole, one starting after midnight) and a nap.
        TestData.insertRecord(context, TestData.at(4, 22, 30), TestData.at(4, 23, 0), TestData.at(3, 7, 0), 0,
                "60-90", "12", "20", "9", "GOOD:0:FLYING", 7);
        TestData.insertRecord(context, TestData.at(2, 0, 0), TestData.at(2, 0, 30), TestData.at(2, 8, 0), 0,
                null, null, null, null, null, 5);
        TestData.insertRecord(context, TestData.at(3, 14, 0), TestData.at(3, 14, 0), TestData.at(3, 14, 45), 1,
                null, null, null, null, null, 6);
        TestData.insertRecord(context, TestData.at(6, 21, 45), TestData.at(6, 22, 0), TestData.at(5, 6, 0), 0,
                null, null, null, null, null, 9);
    }

    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    private ChartView draw(ChartType type) throws Exception {
        return draw(type, 0);
    }

    /** Makes, loads (for a period in days, 0 for all) and draws a graph as CreateGraphScreenshotsThread does; writes its PNG. */
    private ChartView draw(ChartType type, int period) throws Exception {
        ChartView chart = IconResolver.instantiateWidget(type, context, new SettingsStore(context), null);
        assertNotNull(type.name(), chart);
        Bitmap bitmap = Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        chart.setDrawBoundsMode(DrawBoundsMode.CANVAS);
        chart.setOrientation(Orientation.LANDSCAPE);
        ((chart.ChartView) chart).hasData = false;
        chart.configure();
        chart.loadData(period, new ChartDataReader(13, false));
        ((chart.ChartView) chart).hasData = true;
        chart.getView().draw(canvas);
        File dir = new File("target/chart-pngs");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, type.name() + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return chart;
    }

    /** The pie's wedge fractions, in its order. */
    private static float[] shares(ChartView chart) {
        java.util.List<PieWedge> wedges = ((AbstractPieChart) chart).wedges;
        float[] shares = new float[wedges.size()];
        for (int i = 0; i < shares.length; i++) {
            shares[i] = wedges.get(i).fraction;
        }
        return shares;
    }

    /** Whether the bar chart has a bar at the value reaching to. */
    private static boolean hasBar(ChartView chart, double value, double to) {
        for (BarData bar : ((BarChartView) chart).bars) {
            if (bar.value == value && bar.to == to) {
                return true;
            }
        }
        return false;
    }

    private static double[] ys(ChartView chart, int series) {
        Point[] points = ((AbstractLineChart) chart).series[series].points;
        double[] ys = new double[points.length];
        for (int i = 0; i < points.length; i++) {
            ys[i] = points[i].y;
        }
        return ys;
    }

    @Test
    public void everyGraphIsComputedFromTheHistoryAndDrawn() throws Exception {
        Map<ChartType, ChartView> charts = new EnumMap<>(ChartType.class);
        for (ChartType type : ChartType.values()) {
            charts.put(type, draw(type));
        }

        // Nightly duration: wake - sleep - holes, newest first.
        assertArrayEquals(new double[] {450, 450, 480}, ys(charts.get(ChartType.NIGHTLY_SLEEP_DURATION), 0), 0);
        // Its trendline is the least-squares line through those points.
        chart.Series nightly = ((AbstractLineChart) charts.get(ChartType.NIGHTLY_SLEEP_DURATION)).series[0];
        double dxdy = 0, dx2 = 0;
        for (Point p : nightly.points) {
            dxdy += (p.x - nightly.meanX) * (p.y - nightly.meanY);
            dx2 += (p.x - nightly.meanX) * (p.x - nightly.meanX);
        }
        assertEquals(dxdy / dx2, nightly.regressionSlope, Math.abs(dxdy / dx2) * 1e-9);
        // Minutes per calendar day (nap included, the oldest record's first day dropped), and the
        // rolling three-day balance against the 8-hour target.
        assertArrayEquals(new double[] {360, 60, 435, 450}, ys(charts.get(ChartType.DAILY_SLEEP_DURATION), 0), 0);
        assertArrayEquals(new double[] {360 + 60 + 435 - 1440, 60 + 435 + 450 - 1440}, ys(charts.get(ChartType.BALANCE), 0), 0);
        // Bedtimes after midnight stay on the same evening scale: 00:00 is 1440, 22:30 is 1350.
        assertArrayEquals(new double[] {1440, 1350, 1305}, ys(charts.get(ChartType.BEDTIME), 0), 0);
        // Weekends (Saturday, Sunday by default) apart from weekdays.
        assertArrayEquals(new double[] {360, 60}, ys(charts.get(ChartType.WEEKDAY_WEEKEND_DURATION), 0), 0);
        assertArrayEquals(new double[] {435, 450}, ys(charts.get(ChartType.WEEKDAY_WEEKEND_DURATION), 1), 0);

        // Monday's bar (the first workday's slot) holds its night and its nap.
        assertTrue(hasBar(charts.get(ChartType.DURATION_VS_DAY_OF_WEEK), 0, 435));

        // Period types: three nights and one nap.
        assertArrayEquals(new float[] {0.75f, 0.25f}, shares(charts.get(ChartType.SLEEP_PERIOD_TYPE_PIE)), 0f);
    }

    @Test
    public void pieAndHistogramTakeThePeriodAndANightOfMoreThanADay() throws Exception {
        // A nap that ended a minute ago is the only period of the last two days: the largest
        // wedge first, the naps' whole, then the nights' empty one.
        long now = System.currentTimeMillis() / 1000L;
        TestData.insertRecord(context, now - 120, now - 120, now - 60, 1, null, null, null, null, null, 5);
        assertArrayEquals(new float[] {1f, 0f}, shares(draw(ChartType.SLEEP_PERIOD_TYPE_PIE, 2)), 0f);

        // 26 hours asleep get a bar of their own.
        TestData.insertRecord(context, TestData.at(9, 20, 0), TestData.at(9, 20, 0), TestData.at(8, 22, 0), 0,
                null, null, null, null, null, 5);
        assertTrue(hasBar(draw(ChartType.NIGHTLY_DURATION_HISTOGRAM), 26, 1));
    }

    @Test
    public void aNightEndingAtMidnightKeepsTheDayOfWeekBarsInRange() throws Exception {
        // Its wake day gets a piece of 0 minutes, the only day of that weekday.
        TestData.insertRecord(context, TestData.at(8, 22, 0), TestData.at(8, 22, 0), TestData.at(7, 0, 0), 0,
                null, null, null, null, null, 5);
        chart.Axis minutes = ((chart.ChartView) draw(ChartType.DURATION_VS_DAY_OF_WEEK)).axes[1].scale;
        // From 0 to the top of the 8-hour target mark (481 minutes) rounded up to the hour.
        assertEquals(0, minutes.min, 0);
        assertEquals(540, minutes.max, 0);
    }

    @Test
    public void weekendDaysComeFromTheSettings() throws Exception {
        // Sunday and Monday as the weekend.
        new SettingsStore(context).setStringSetting("1,2", 23);
        ChartView chart = draw(ChartType.WEEKDAY_WEEKEND_DURATION);
        assertArrayEquals(new double[] {60, 435}, ys(chart, 0), 0);
        assertArrayEquals(new double[] {360, 450}, ys(chart, 1), 0);
    }

    @Test
    public void aPeriodIsSplitIntoCalendarDaysLessItsHoles() {
        Calendar sleep = Calendar.getInstance();
        sleep.setTimeInMillis(TestData.at(4, 23, 0) * 1000L);
        Calendar wake = Calendar.getInstance();
        wake.setTimeInMillis(TestData.at(3, 7, 0) * 1000L);
        // A hole from 23:50 to 00:40 takes 10 minutes from the first day and 40 from the second.
        ArrayList<DayRecord> days = IconResolver.splitIntoDays(sleep, wake, new RuleList("50-100", 1));
        assertEquals(2, days.size());
        assertEquals(50, days.get(0).minutes);
        assertEquals(380, days.get(1).minutes);
    }
}
