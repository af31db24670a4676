/*
 * Drives the app's preference screens under Robolectric and checks what their custom dialogs store
 * in the default SharedPreferences, often by reading the value back the way the app reads it. The
 * helpers build on one another: show attaches a screen to a bare AppCompatActivity and drains the
 * main looper, open clicks a preference by key and returns the newest dialog, rowText lays out the
 * list to read a row's text, and all flattens nested groups. All tests share the process-wide
 * default preferences through prefs, and each ends by closing the test database.
 */
package app.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.rennotec.android.applications.sleepmeter.free.RemoveAdsPreference;
import com.rennotec.android.applications.sleepmeter.preferences.HideGraphsPreference;
import com.rennotec.android.applications.sleepmeter.preferences.WeekendPreference;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import labels.BedtimeLabelFormatter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The preference screens and the dialogs of their custom preferences. */
@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * This is the same default store the screens write to, so assertions on it see exactly what a
     * dialog saved.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    private static void idle() {
        // Dialog results and list redraws are posted to the paused main looper, so checks made
        // before this drain would still see the old state.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows the screen in an AppCompatActivity with the app's theme, as the main activity does. */
    private static <T extends PreferenceFragmentCompat> T show(T screen) {
        // setup() takes the activity through create, start and resume, which commitNow needs in
        // order to attach the fragment at once.
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, screen).commitNow();
        idle();
        return screen;
    }

    private static Dialog open(PreferenceFragmentCompat screen, String key) {
        // An unknown key makes findPreference return null, so the click throws and the test fails.
        screen.findPreference(key).performClick();
        idle();
        // This is whichever dialog was shown last, so callers cast it to the type the preference
        // should open; a different dialog fails with ClassCastException.
        return ShadowDialog.getLatestDialog();
    }

    /** The text of the first row view of the screen's list with the given id. */
    private static String rowText(PreferenceFragmentCompat screen, int id) {
        RecyclerView list = screen.getListView();
        // Measuring with zero specs (UNSPECIFIED) and laying out 100000 pixels tall makes the
        // RecyclerView create views for every row, not just a screenful; without layout
        // getChildCount is 0 and the method returns null.
        list.measure(0, 0);
        list.layout(0, 0, 1080, 100000);
        // Rows are scanned in layout order, so the first row holding a view with that id wins;
        // null means no row has one.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(id);
            if (text != null) {
                return text.getText().toString();
            }
        }
        return null;
    }

    private static List<Preference> all(PreferenceGroup group) {
        List<Preference> list = new ArrayList<>();
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference p = group.getPreference(i);
            // Groups such as categories are replaced by their leaves and are not added themselves:
            // a screen holding [category[A, B], C] yields [A, B, C].
            list.addAll(p instanceof PreferenceGroup ? all((PreferenceGroup) p) : List.of(p));
        }
        return list;
    }

    @Test
    public void mainScreenShowsAndItsSubScreensOpen() {
        PreferencesFragment main = show(new PreferencesFragment());
        assertTrue(main.findPreference("Weekend") instanceof WeekendPreference);
        Set<String> fragments = new HashSet<>();
        RemoveAdsPreference removeAds = null;
        for (Preference p : all(main.getPreferenceScreen())) {
            // Preferences without a sub-screen give null here, which the HashSet simply holds as
            // one more entry.
            fragments.add(p.getFragment());
            // Keeps the last RemoveAdsPreference found; with none it stays null and the click
            // below throws.
            removeAds = p instanceof RemoveAdsPreference ? (RemoveAdsPreference) p : removeAds;
        }
        // The names the main activity's onPreferenceStartFragment maps to the two sub-screens.
        assertTrue(fragments.contains("com.rennotec.android.applications.sleepmeter.RecordPreferencesFragment"));
        assertTrue(fragments.contains("com.rennotec.android.applications.sleepmeter.GraphPreferencesFragment"));

        // Remove ads only shows information: its button closes the dialog and stores nothing.
        removeAds.performClick();
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        // The entry count is taken before the click so the equality below shows the neutral button
        // added no key.
        int stored = prefs.getAll().size();
        info.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        assertFalse(info.isShowing());
        assertEquals(stored, prefs.getAll().size());

        // Each screen is shown in a fresh activity of its own, so the earlier screens do not
        // interfere.
        SettingsFragment record = show(new SettingsFragment());
        assertTrue(record.findPreference("RecordHiddenTags") != null);
        SettingsPreferenceFragment graphs = show(new SettingsPreferenceFragment());
        // The hidden graphs preference opens the graph chooser on the stored set, and its result
        // is the setting the graphs screen reads.
        prefs.edit().putString("GraphHiddenGraphs", "BALANCE").commit();
        TagSelectionDialog chooser = (TagSelectionDialog) open(graphs, "GraphHiddenGraphs");
        assertTrue(chooser.tags.contains(ChartType.BALANCE));
        chooser.tags.add(ChartType.BEDTIME);
        // The listener is called directly with the enlarged set rather than through the dialog's
        // views, which tests only the write-back path.
        chooser.listener.onResult(chooser.tags);
        // Both sides are wrapped in EnumSetValue, so the check rests on its equals rather than on
        // the exact stored text.
        assertEquals(new EnumSetValue("BALANCE|BEDTIME"), new EnumSetValue(prefs.getString("GraphHiddenGraphs", null)));
    }

    @Test
    public void timeOfDayAndDebtOffsetDialogsStoreTheirMinutes() {
        PreferencesFragment main = show(new PreferencesFragment());
        // Before anything is stored, the first row with a resultText view shows the default of
        // 8:00.
        assertEquals("8:00", rowText(main, R.id.resultText));

        TimePickerDialog target = (TimePickerDialog) open(main, "TargetMinutes");
        target.updateTime(7, 30);
        target.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The time is stored as minutes after midnight: 7 * 60 + 30 = 450; the default of -1 would
        // show that nothing was written.
        assertEquals(450, prefs.getInt("TargetMinutes", -1));
        // The row is drawn again with the new value.
        assertEquals("7:30", rowText(main, R.id.resultText));

        AlertDialog offset = (AlertDialog) open(main, "DebtNotificationOffsetMinutes");
        TimePicker picker = offset.findViewById(R.id.timePicker);
        // 1 hour 15 minutes is 75 minutes; the minus button below turns it into -75.
        picker.setCurrentHour(1);
        picker.setCurrentMinute(15);
        ((RadioGroup) offset.findViewById(R.id.radioGroup)).check(R.id.radioMinus);
        offset.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // Read as is by the debt notification: 75 minutes earlier.
        assertEquals(-75, prefs.getInt("DebtNotificationOffsetMinutes", 0));
        // Reopening must split the stored -75 back into the minus sign on the radio group and 1
        // hour on the picker.
        AlertDialog again = (AlertDialog) open(main, "DebtNotificationOffsetMinutes");
        assertEquals(R.id.radioMinus, ((RadioGroup) again.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        assertEquals(1, (int) ((TimePicker) again.findViewById(R.id.timePicker)).getCurrentHour());
    }

    @Test
    public void weekendDialogStoresTheDaysTheAppReads() {
        PreferencesFragment main = show(new PreferencesFragment());
        Dialog dialog = open(main, "Weekend");
        ListView days = dialog.findViewById(R.id.listview);
        // Saturday and Sunday are the default; Friday is added.
        shadowOf(days).performItemClick(5);
        dialog.findViewById(R.id.weekend_ok_button).performClick();
        // The OK button both stores the days and closes the dialog.
        assertFalse(dialog.isShowing());
        HashSet<Integer> read = new HashSet<>();
        // The days are read through IconResolver and a SettingsStore over the same context, the
        // path the app itself uses, not the raw preference value.
        IconResolver.loadWeekendDays(new SettingsStore(context), read);
        assertEquals(Set.of(1, 6, 7), read);
    }

    /** Clicks the first row of the dialog's list, then the button that saves the set. */
    private Object pickFirst(PreferenceFragmentCompat screen, String key, int listId, int saveId) {
        Dialog dialog = open(screen, key);
        ListView list = dialog.findViewById(listId);
        // The item is taken before the click so the caller can later look for that same object in
        // the parsed setting.
        Object item = list.getItemAtPosition(0);
        shadowOf(list).performItemClick(0);
        // The id passed as saveId is the button whose click stores the selection and closes the
        // dialog.
        dialog.findViewById(saveId).performClick();
        assertFalse(dialog.isShowing());
        return item;
    }

    @Test
    public void defaultAndHiddenSetsAreStoredWhereTheRecordScreenReadsThem() {
        SettingsFragment record = show(new SettingsFragment());
        Object aid = pickFirst(record, "RecordDefaultAids", R.id.listAids, R.id.cancelButton);
        // Each stored string is parsed back with the same class and argument the record screen
        // uses for that kind of list, so a format that parser rejects would fail here.
        assertTrue(new SelectionSet(0, context, prefs.getString("RecordDefaultAids", null)).items.contains(aid));
        Object hindrance = pickFirst(record, "RecordDefaultHindrances", R.id.listHindrances, R.id.cancelHindrancesButton);
        assertTrue(new BedtimeLabelFormatter(context, prefs.getString("RecordDefaultHindrances", null)).items.contains(hindrance));
        Object tag = pickFirst(record, "RecordDefaultTags", R.id.listTags, R.id.cancelTagsButton);
        assertTrue(new SelectionSet(1, context, prefs.getString("RecordDefaultTags", null)).items.contains(tag));

        // The hidden sets use their own keys and lists and are checked the same way, independently
        // of the default sets.
        Object hiddenAid = pickFirst(record, "RecordHiddenAids", R.id.listHiddenAids, R.id.cancelHiddenAidsButton);
        assertTrue(new SelectionSet(0, context, prefs.getString("RecordHiddenAids", null)).items.contains(hiddenAid));
        Object hiddenHindrance = pickFirst(record, "RecordHiddenHindrances", R.id.listHiddenHindrances,
                R.id.cancelHiddenHindrancesButton);
        assertTrue(new BedtimeLabelFormatter(context, prefs.getString("RecordHiddenHindrances", null)).items
                .contains(hiddenHindrance));
        Object hiddenTag = pickFirst(record, "RecordHiddenTags", R.id.listHiddenTags, R.id.cancelHiddenTagsButton);
        assertTrue(new SelectionSet(1, context, prefs.getString("RecordHiddenTags", null)).items.contains(hiddenTag));
    }
}
