/*
 * Robolectric tests of the graphs screen, drawn with native graphics. Each test starts from the
 * same setup: five nights are inserted, BALANCE is hidden through the preferences, and a
 * GraphsFragment is placed in a bare AppCompatActivity. The helpers shown and TestData.await wait
 * for work that loads in the background. fling sends hand-made touch events, and idle runs the
 * main looper's pending tasks. The tests then check flings, the graph list, the help menu, the
 * loading circle and the whole screenshot flow, ending with the share intent and the PNG files it
 * points to.
 */
package app.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ToggleButton;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceManager;

import chart.BarChartView;

import com.rennotec.android.libraries.atk.ProgressCircle;

import dialogs.HelpDialog;

import java.io.InputStream;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** The graphs screen over a small history, and its screenshots. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphsScreenTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private AppCompatActivity activity;
    private GraphsFragment graphs;

    @Before
    public void history() {
        TestData.setupResolution(context);
        // Nights that woke up 0, 1, 2, 20 and 40 days ago: the periods 7, 14 and 30 days hold at
        // least two of them and begin after the oldest; 60 days and more reach past it.
        for (int daysAgo : new int[] {0, 1, 2, 20, 40}) {
            // Each wake is at 07:00 today, moved back by whole days of 86400 seconds. For example,
            // daysAgo 20 gives today(7) minus 1728000.
            long wake = today(7) - daysAgo * 86400L;
            // Bed is eight hours before waking (23:00 the evening before), and sleep starts 900
            // seconds, or 15 minutes, after that.
            TestData.insertRecord(context, wake - 8 * 3600, wake - 8 * 3600 + 900, wake, 0,
                    null, null, null, null, null, 6);
        }
        // commit writes the value at once, so the fragment reads BALANCE as hidden when it is
        // created below. This is why the graph list in the first test shows one entry fewer.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("GraphHiddenGraphs", "BALANCE")
                .commit();
        // The screenshot folder's path is fixed when first used: the shared storage is put there.
        ShadowEnvironment.setExternalStorageDirectory(BackupStorage.documentsDir.getParentFile().toPath());

        // setup() takes the activity through create, start and resume before the real main layout
        // replaces its content.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.setContentView(R.layout.activity_main);
        graphs = new GraphsFragment();
        // commitNow attaches the fragment at once, so graphs has a view and starts loading before
        // any test runs.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.activity_content_frame, graphs)
                .commitNow();
    }

    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    /** Seconds since the epoch of today's given hour. */
    private static long today(int hour) {
        // Calendar.getInstance gives the current local time, so the result is today's date at the
        // hour with minutes, seconds and milliseconds cleared.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, 0);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    private static void idle() {
        // This runs the tasks already posted to the paused main looper, such as the fragments and
        // dialogs that menu clicks add.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits until the graph of the type is loaded and shown in the pane. */
    private View shown(ChartType type) throws InterruptedException {
        ViewGroup pane = activity.findViewById(R.id.graph_pane);
        // All three parts of the condition must hold: the fragment's current graph has the right
        // class, it is the pane's first child, and hasData is set. Loading happens off the main
        // thread, so a graph can be present but still empty.
        TestData.await(() -> type.classDefinition.isInstance(graphs.graphView) && pane.getChildAt(0) == graphs.graphView
                && ((chart.ChartView) graphs.graphView).hasData);
        return (View) graphs.graphView;
    }

    /** A quick swipe across the graph. */
    private static void fling(View view, float fromX, float fromY, float toX, float toY) {
        long t = SystemClock.uptimeMillis();
        // A down event, then two moves and an up event at thirds of the path, 10 ms apart. For
        // fling(graph, 200, 100, 200, 500), y goes 100, 233.3, 366.7, 500 within 30 ms, which
        // makes a fast vertical swipe.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 3; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, i < 3 ? MotionEvent.ACTION_MOVE
                    : MotionEvent.ACTION_UP, fromX + (toX - fromX) * i / 3, fromY + (toY - fromY) * i / 3, 0));
        }
    }

    @Test
    public void graphsAreShownChangedByFlingsAndChosenFromTheList() throws Exception {
        // The default graph, the daily periods, with a bar per night.
        View graph = shown(ChartType.DAILY_PERIOD);
        assertFalse(((BarChartView) graph).bars.isEmpty());

        // Down: the next graph type that is not hidden. Right from "all": the shortest period
        // offered, and left back to "all". Left from "all": the longest period offered.
        fling(graph, 200, 100, 200, 500);
        graph = shown(ChartType.DAILY_SLEEP_DURATION);
        fling(graph, 100, 200, 500, 200);
        // The period is counted in days, and 0 stands for all.
        assertEquals(7, graphs.period);
        graph = shown(ChartType.DAILY_SLEEP_DURATION);
        fling(graph, 500, 200, 100, 200);
        assertEquals(0, graphs.period);
        graph = shown(ChartType.DAILY_SLEEP_DURATION);
        fling(graph, 500, 200, 100, 200);
        // 30 is the longest period offered, because longer periods reach past the oldest night, 40
        // days ago.
        assertEquals(30, graphs.period);
        shown(ChartType.DAILY_SLEEP_DURATION);

        // The graph list leaves the hidden graph out unless all graphs are asked for.
        shadowOf(activity).clickMenuItem(R.id.menu_graphs_hidden_graphs);
        GraphVisibilityDialog dialog = (GraphVisibilityDialog) ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.graphsListView);
        // BALANCE is the one graph left out.
        assertEquals(ChartType.values().length - 1, list.getAdapter().getCount());
        ((ToggleButton) dialog.findViewById(R.id.expertToggleButton)).setChecked(true);
        dialog.findViewById(R.id.button_refresh).performClick();
        ListAdapter all = list.getAdapter();
        assertEquals(ChartType.values().length, all.getCount());
        // In the full list BALANCE is at position 1, so the click below chooses it.
        assertEquals(ChartType.BALANCE, ((CategoryItem) all.getItem(1)).category);
        // Choosing a graph closes the dialog and shows that graph, even a hidden one.
        list.performItemClick(all.getView(1, null, list), 1, 1);
        assertFalse(dialog.isShowing());
        shown(ChartType.BALANCE);

        // Help.
        shadowOf(activity).clickMenuItem(R.id.menu_graphs_settings);
        idle();
        // The help dialog is added to the parent fragment manager only after the posted work has
        // run.
        assertTrue(graphs.getParentFragmentManager().getFragments().stream().anyMatch(f -> f instanceof HelpDialog));
    }

    @Test
    public void theLoadingCircleDrawsAtItsLayoutSize() {
        ProgressCircle circle = activity.findViewById(R.id.circular_progress);
        // The circle is laid out and drawn as a square of its layout width, at half progress. The
        // check shows that drawing leaves it with a positive stroke width.
        int size = circle.getLayoutParams().width;
        circle.progress = 50;
        circle.layout(0, 0, size, size);
        circle.draw(new Canvas(Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888)));
        assertTrue(circle.progressPaint.getStrokeWidth() > 0);
    }

    @Test
    public void screenshotsOfTheChosenGraphsAreWrittenAndShared() throws Exception {
        // These preferences set the size of each PNG and set the action to SHARE, which the intent
        // checks below depend on.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("GraphDefaultScreenshotSize", "1024x768").putString("GraphDefaultScreenshotAction", "SHARE")
                .commit();
        shown(ChartType.DAILY_PERIOD);
        // After idle, the share menu item has put ScreenshotSettingsFragment into fragment_main.
        shadowOf(activity).clickMenuItem(R.id.menu_graphs_share);
        idle();
        ScreenshotSettingsFragment screen = (ScreenshotSettingsFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_main);
        Button graphsButton = activity.findViewById(R.id.screenshot_graph);
        // Before anything is chosen, the button names the graph now on screen.
        assertEquals("Daily sleep periods", graphsButton.getText().toString());

        // Two graphs chosen in the chooser and saved.
        graphsButton.performClick();
        TagSelectionDialog chooser = (TagSelectionDialog) ShadowDialog.getLatestDialog();
        ListView list = chooser.findViewById(R.id.bedtime_category_list);
        // Only the two wanted types are clicked, each at whatever position the chooser's adapter
        // gives it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChartType type = ((CategoryItem) list.getAdapter().getItem(i)).category;
            if (type == ChartType.BEDTIME || type == ChartType.WEEKDAY_WEEKEND_DURATION) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        chooser.findViewById(R.id.bedtime_save_button).performClick();
        assertFalse(chooser.isShowing());
        // With more than one graph chosen, the button shows a count instead of a name.
        assertEquals("2 graphs", graphsButton.getText().toString());

        shadowOf(activity).clickMenuItem(R.id.do_it);
        // The work is finished only when the chooser activity has started and the settings
        // fragment has been removed.
        TestData.await(() -> shadowOf(activity).peekNextStartedActivity() != null
                && activity.getSupportFragmentManager().findFragmentById(R.id.fragment_main) == null);
        Intent chooserIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooserIntent.getAction());
        // The chooser intent wraps a SEND_MULTIPLE intent that carries every PNG.
        Intent send = chooserIntent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals("image/png", send.getType());
        ArrayList<Uri> uris = send.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (Uri uri : uris) {
            // The files are reached through the app's file provider, whose authority is the
            // package name plus .fileprovider.
            assertEquals(context.getPackageName() + ".fileprovider", uri.getAuthority());
            try (InputStream in = context.getContentResolver().openInputStream(uri)) {
                Bitmap png = BitmapFactory.decodeStream(in);
                // Each decoded image has the 1024x768 size set in the preferences.
                assertEquals(1024, png.getWidth());
                assertEquals(768, png.getHeight());
            }
        }
        for (ChartType type : new ChartType[] {ChartType.BEDTIME, ChartType.WEEKDAY_WEEKEND_DURATION}) {
            // A file is also written in screenshotsDir for each chosen graph, named after the
            // graph's localized name plus .png.
            String name = type.getLocalizedName(context.getResources(), R.array.reportChartSeries) + ".png";
            assertTrue(name, new java.io.File(BackupStorage.screenshotsDir, name).length() > 0);
        }
    }
}
