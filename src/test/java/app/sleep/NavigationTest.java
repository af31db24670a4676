/*
 * Robolectric tests of the main activity's navigation and its side screens. start stores the
 * navigation style and default tab, builds the activity and idles the main looper so pending
 * fragment transactions run. shown then reads the section fragment from the navigation
 * controller's content frame. Settings, About and Snake are checked in the activity's own content
 * frame. Other tests cover a period passed in the launch intent and the version numbers stored at
 * start.
 */
package app.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceManager;

import com.rennotec.android.applications.sleepmeter.free.Sleepmeter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import snake.SnakeFragment;

/** The main activity: its sections by tabs and drawer, the About screen and the Snake screen. */
@RunWith(RobolectricTestRunner.class)
public class NavigationTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    private Sleepmeter start(String style, String defaultTab) {
        // The preferences are committed before the activity is built, so it reads them when it
        // creates its navigation.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("UserInterfaceNavigationStyle", style).putString("DefaultTab", defaultTab).commit();
        Sleepmeter activity = Robolectric.buildActivity(Sleepmeter.class).setup().get();
        // Idling runs the posted fragment transactions, so a section fragment is in place when
        // start returns.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Sections live in the navigation controller's child fragment manager, not the activity's.
     */
    private static Fragment shown(Sleepmeter activity) {
        return activity.navigationController.getChildFragmentManager().findFragmentById(R.id.main_content_frame);
    }

    @Test
    public void tabsOpenOnTheDefaultSectionAndSwitchSections() {
        Sleepmeter activity = start("TABS", "HISTORY_TAB");
        TabbedFragment tabs = (TabbedFragment) activity.navigationController;
        assertTrue(shown(activity) instanceof SleepListFragment);
        assertEquals(Section.HISTORY.ordinal(), tabs.tabLayout.getSelectedTabPosition());

        // Tab positions are expected to match Section ordinals. Each selection is idled before
        // checking both currentTab and the shown fragment's class.
        for (Section section : Section.values()) {
            tabs.tabLayout.getTabAt(section.ordinal()).select();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(section, tabs.currentTab);
            assertTrue(section.fragmentClass.isInstance(shown(activity)));
        }
    }

    @Test
    public void drawerStyleSwitchesSectionsFromItsList() {
        Sleepmeter activity = start("DRAWER", "RECORD_TAB");
        DrawerNavFragment drawer = (DrawerNavFragment) activity.navigationController;
        assertTrue(shown(activity) instanceof RecordFragment);

        // Clicking the drawer row at the section's ordinal, with a null view and id 0, switches
        // the section.
        drawer.drawerList.performItemClick(null, Section.STATISTICS.ordinal(), 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof StatisticsFragment);
        assertEquals(context.getString(R.string.section_title_statistics), activity.getSupportActionBar().getTitle());

        // Switching the style rebuilds the navigation with tabs, on the default section.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("UserInterfaceNavigationStyle", "TABS").commit();
        // Idling lets the preference change rebuild the navigation. It comes back on RECORD_TAB,
        // the default saved by start.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.navigationController instanceof TabbedFragment);
        assertTrue(shown(activity) instanceof RecordFragment);
    }

    @Test
    public void aClosedLauncherNoLongerFollowsTheSettings() {
        // The activity goes through its whole lifecycle to destroy before the preference changes.
        Sleepmeter closed = Robolectric.buildActivity(Sleepmeter.class).setup().pause().stop().destroy().get();
        BaseTabFragment navigation = closed.navigationController;
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("UserInterfaceNavigationStyle", "DRAWER").commit();
        shadowOf(Looper.getMainLooper()).idle();
        // The same controller object remains, so the destroyed activity did not react to the style
        // change.
        assertEquals(navigation, closed.navigationController);
    }

    @Test
    public void settingsOpenOnTheFirstTapAfterAFreshInstallAndBackReturns() {
        // No preferences are written here, so the activity starts as on a fresh install.
        Sleepmeter activity = Robolectric.buildActivity(Sleepmeter.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_settings));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.activity_content_frame) instanceof PreferencesFragment);

        // Back pops the settings fragment, leaving an empty back stack and the record section
        // showing.
        activity.getOnBackPressedDispatcher().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, activity.getSupportFragmentManager().getBackStackEntryCount());
        assertTrue(shown(activity) instanceof RecordFragment);
    }

    @Test
    public void aboutButtonsOpenTheirDialogsAndSnakeRefusesACode() throws Exception {
        Sleepmeter activity = start("TABS", "RECORD_TAB");
        activity.onOptionsItemSelected(new RoboMenuItem(R.id.menu_about));
        shadowOf(Looper.getMainLooper()).idle();
        Fragment about = activity.getSupportFragmentManager().findFragmentById(R.id.activity_content_frame);
        assertTrue(about instanceof AboutFragment);

        about.getView().findViewById(R.id.about_credits_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The credits button opens a dialog titled with the credits string.
        assertEquals(context.getString(R.string.about_credits), shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
        about.getView().findViewById(R.id.about_versions_button).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof app.dialogs.VersionsDialog);
        // The versions dialog's message is exactly the installed package's versionName.
        assertEquals(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName,
                shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString());

        // Support: write, donate or close.
        about.getView().findViewById(R.id.widgetButton).performClick();
        AlertDialog support = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.email), support.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        assertEquals(context.getString(R.string.close), support.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        // The neutral Close button dismisses the support dialog.
        support.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(support.isShowing());

        // A long press on this text view opens the Snake screen in the activity's content frame.
        about.getView().findViewById(R.id.textView2).performLongClick();
        shadowOf(Looper.getMainLooper()).idle();
        SnakeFragment snake = (SnakeFragment) activity.getSupportFragmentManager().findFragmentById(R.id.activity_content_frame);
        // The unlock dialog's custom view is the code field. A refused code closes the dialog
        // without storing snake_hearts.
        AlertDialog unlock = snake.showUnlockDialog();
        ((EditText) shadowOf(unlock).getView()).setText("1234");
        unlock.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(unlock.isShowing());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("snake_hearts"));
    }

    @Test
    public void mainIntentWithAPeriodFillsTheRecordScreen() {
        // TestData.at returns seconds, so the value is scaled to milliseconds, as the intent
        // extras expect.
        long asleep = TestData.at(1, 23, 0) * 1000L;
        // The extras give bedtime 15 min before sleep and waking 8 h after it. The holes string
        // holds one closed hole and one whose end is 0.
        Intent intent = new Intent(context.getPackageName() + ".action.MAIN")
                .putExtra("sleepmeter.bedtime", asleep - 15 * 60000L)
                .putExtra("sleepmeter.asleep_time", asleep)
                .putExtra("sleepmeter.waketime", asleep + 8 * 3600000L)
                .putExtra("sleepmeter.holes", "60-90|120-0");
        // Although the default tab is history, the period in the intent makes the record section
        // show.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("DefaultTab", "HISTORY_TAB").commit();
        Sleepmeter activity = Robolectric.buildActivity(Sleepmeter.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        RecordFragment record = (RecordFragment) shown(activity);
        assertEquals(asleep - 15 * 60000L, record.bedtime.getTimeInMillis());
        assertEquals(asleep, record.asleepTime.getTimeInMillis());
        assertEquals(asleep + 8 * 3600000L, record.awakeTime.getTimeInMillis());
        // The hole 60-90 minutes after falling asleep is 00:00-00:30; the one left open is dropped.
        assertEquals(1, record.holes.size());
        assertEquals(0, ((HoleEntry) record.holes.get(0)).startMinutes);
        assertEquals(30, ((HoleEntry) record.holes.get(0)).endMinutes);
        assertEquals(1, record.periodType);
    }

    @Test
    public void startRecordsTheInstalledVersion() {
        android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        start("TABS", "RECORD_TAB");
        // The manifest's versionName 1.0 and versionCode 1.
        assertEquals(1, prefs.getInt("ATK_VC_ApplicationMajorVersion", -1));
        assertEquals(0, prefs.getInt("ATK_VC_ApplicationMinorVersion", -1));
        assertEquals(0, prefs.getInt("ATK_VC_ApplicationMicroVersion", -1));
        assertEquals(1L, prefs.getLong("ATK_VC_ApplicationVersionCode", -1L));
    }
}
