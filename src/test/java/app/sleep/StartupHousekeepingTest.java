/*
 * Checks two start-up jobs under Robolectric: observers that turn history and setting changes into
 * broadcasts, and HistoryMigrationTask, which moves and tidies files in external storage. The
 * observer tests collect the broadcasts recorded by the shadow application and reduce each to a
 * label, so they check which receivers were told rather than the rest of the intents' contents.
 * The migration tests build folders under BackupStorage's fixed paths, run the task on its own
 * thread to completion, and then check the files and the flags saved in settings.
 */
package app.sleep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.rennotec.android.applications.sleepmeter.ResetDebtNotificationHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Start-up housekeeping: the observers of the history and settings, and the file migration. */
@RunWith(RobolectricTestRunner.class)
public class StartupHousekeepingTest {

    /**
     * The widget's package; its action and extra names below are built from it.
     */
    private static final String WIDGET = "com.rennotec.android.widgets.sleepmeter";

    /**
     * JUnit makes a new instance per test, so each test gets a freshly set up activity and
     * settings over it.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    private final SettingsStore settings = new SettingsStore(activity);
    /** Kept here: the settings hold their listeners weakly. */
    private final List<Object> observers = new ArrayList<>();

    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    private void startObservers() {
        // The observers are created only when a test calls this, and are held in the list until
        // the test ends.
        observers.add(new SleepMeterSyncObserver(activity));
        observers.add(new DebtPrefsObserver(activity, settings));
    }

    /** The broadcasts sent since the last call, sorted: widget recomputes as "widget", debt resets as "debt". */
    private List<String> sent() {
        // Observers post their work, so the looper is drained before the recorded broadcasts are
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(activity.getApplication()).getBroadcastIntents()) {
            if ((WIDGET + ".action.RECOMPUTE").equals(intent.getAction())) {
                // A widget recompute must name this app's package in its extra.
                assertEquals(activity.getPackageName(), intent.getStringExtra(WIDGET + ".extra.PKG_NAME"));
                sent.add("widget");
            } else if (intent.getComponent() != null
                    && intent.getComponent().getClassName().equals(ResetDebtNotificationHandler.class.getName())) {
                sent.add("debt");
            }
        }
        // Cleared so the next call sees only broadcasts sent after this one.
        shadowOf(activity.getApplication()).clearBroadcastIntents();
        // Sorting removes the order of sending: "debt" sorts before "widget".
        java.util.Collections.sort(sent);
        return sent;
    }

    @Test
    public void observersTellTheWidgetAndTheDebtNotificationOfHistoryAndSettingChanges() {
        PackageInfo widget = new PackageInfo();
        widget.packageName = WIDGET;
        widget.applicationInfo = new ApplicationInfo();
        widget.applicationInfo.packageName = WIDGET;
        // Installing a package with the widget's name makes it present; the next test leaves it
        // out and expects no widget broadcast.
        shadowOf(activity.getPackageManager()).installPackage(widget);
        // The debt notification is enabled before the observers start, so history changes reach
        // it.
        settings.prefs.edit().putBoolean("DebtNotificationEnabled", true).commit();
        startObservers();

        TestData.insertRecord(activity, 100, 200, 30000, 0, null, null, null, null, null, 5);
        assertEquals(List.of("debt", "widget"), sent());
        settings.prefs.edit().putInt("TargetMinutes", 420).commit();
        assertEquals(List.of("debt", "widget"), sent());
        // A change of period days is sent only to the debt notification, not to the widget.
        settings.prefs.edit().putString("DebtNotificationPeriodDays", "3").commit();
        assertEquals(List.of("debt"), sent());
    }

    @Test
    public void historyChangeTellsNoMissingWidgetNorADisabledNotification() {
        startObservers();
        TestData.insertRecord(activity, 100, 200, 30000, 0, null, null, null, null, null, 5);
        // No widget is installed and the notification was never enabled, so a new history row
        // sends nothing.
        assertEquals(List.of(), sent());
        // Turning the notification off still resets it (to cancel it).
        settings.setBooleanSetting(9, false);
        assertEquals(List.of("debt"), sent());
    }

    /**
     * Mounted storage with an empty old history folder; the folders of BackupStorage are fixed
     * when it loads, so files of earlier tests are removed.
     */
    private static File mountedStorageWithOldHistory() {
        // The shadow environment reports external storage as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File oldHistory = new File(BackupStorage.documentsDir, "sleepmeter_history");
        // Both old and new folders are removed first, so files left by earlier tests cannot change
        // the outcome.
        delete(oldHistory);
        delete(new File(BackupStorage.documentsDir, "sleepmeter"));
        oldHistory.mkdirs();
        return oldHistory;
    }

    private static void delete(File file) {
        // listFiles gives null for a plain or missing file, so those are just deleted; failed
        // deletes are ignored.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    private static void run(HistoryMigrationTask task) throws InterruptedException {
        // The task runs on its own thread; join waits for it to end so the assertions see all its
        // work.
        task.start();
        task.join();
    }

    @Test
    public void historyFilesAreMovedAndOldBackupsCleanedUp() throws Exception {
        File oldHistory = mountedStorageWithOldHistory();
        new File(oldHistory, "2023.csv").createNewFile();
        new File(oldHistory, "2024.csv").createNewFile();
        run(new HistoryMigrationTask(settings, 1));
        assertFalse(oldHistory.exists());
        // Both files end up in the new history folder and the emptied old folder is removed.
        assertArrayEquals(new String[] {"2023.csv", "2024.csv"}, sortedNames(BackupStorage.historyDir));
        assertTrue(settings.prefs.getBoolean("ExternalStorageMoved", false));

        BackupStorage.backupsDir.mkdirs();
        for (String name : new String[] {"database_backup_schema_v7.1.sqlite", "database_backup_schema_v7.2.sqlite",
                "database_backup_schema_v7.3.sqlite", "database_backup_schema_v6.1.sqlite", "notes.txt"}) {
            // notes.txt does not fit the numbered backup names and must be left untouched.
            new File(BackupStorage.backupsDir, name).createNewFile();
        }
        run(new HistoryMigrationTask(settings, 0));
        // Only the first of each numbered series stays, under the unnumbered name.
        assertArrayEquals(new String[] {"database_backup_schema_v6.sqlite", "database_backup_schema_v7.sqlite", "notes.txt"},
                sortedNames(BackupStorage.backupsDir));
        assertTrue(settings.prefs.getBoolean("EndlessBackupsCleanedUp", false));
    }

    @Test
    public void historyFileThatCannotMoveKeepsTheOldFolderAndTheMoveDue() throws Exception {
        File oldHistory = mountedStorageWithOldHistory();
        new File(oldHistory, "2024.csv").createNewFile();
        // A folder of that name in the way, with a file in it.
        new File(BackupStorage.historyDir, "2024.csv").mkdirs();
        new File(new File(BackupStorage.historyDir, "2024.csv"), "x").createNewFile();
        run(new HistoryMigrationTask(settings, 1));
        // The failed file stays in the old folder and the flag stays false, so the move is due
        // again.
        assertTrue(new File(oldHistory, "2024.csv").isFile());
        assertFalse(settings.prefs.getBoolean("ExternalStorageMoved", false));
    }

    private static String[] sortedNames(File dir) {
        String[] names = dir.list();
        // list() gives null for a missing folder, which makes sort throw and fails the test.
        java.util.Arrays.sort(names);
        return names;
    }
}
