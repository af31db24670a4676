/*
 * Robolectric checks of how sleep periods from other apps are taken in, through the implicit
 * RECORD action and through broadcasts addressed to RecordReceiver. Each test broadcasts and
 * drains the main looper, then reads the history table through the content provider and looks at
 * the broadcasts and activity starts the shadow application recorded. With
 * "ShutUpAndRecord3rdPartyPeriods" on, a complete period is saved directly; otherwise parts are
 * held in preferences and the record screen is opened once the wake time arrives. Times in intents
 * are milliseconds, while stored rows hold seconds.
 */
package com.rennotec.android.applications.sleepmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import app.sleep.SleepContract;
import app.sleep.TestData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sleep periods from other apps: the RECORD action (ThirdPartyIntentReceiver) and RecordReceiver. */
@RunWith(RobolectricTestRunner.class)
public class RecordReceiversTest {

    private static final String RECORD = "com.rennotec.android.applications.sleepmeter.action.RECORD";
    private static final long MINUTE = 60000L, HOUR = 60 * MINUTE;

    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /** A minute start an hour ago. */
    private final long base = (System.currentTimeMillis() / MINUTE - 60) * MINUTE;

    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    /**
     * Draining the main looper after sending makes the receiver run before the caller reads rows
     * or broadcasts.
     */
    private void broadcast(Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The history rows as "bedtime sleep wake type holes quality", times in seconds. */
    private String rows() {
        StringBuilder out = new StringBuilder();
        // Rows come in ascending sleep order, one line each; holes is read with getString, so a
        // NULL column prints as "null".
        try (Cursor c = context.getContentResolver().query(SleepContract.getHistoryUri(context),
                new String[] {"bedtime", "sleep", "wake", "type", "holes", "quality"}, null, null, "sleep ASC")) {
            while (c.moveToNext()) {
                out.append(c.getLong(0)).append(' ').append(c.getLong(1)).append(' ').append(c.getLong(2)).append(' ')
                        .append(c.getInt(3)).append(' ').append(c.getString(4)).append(' ').append(c.getInt(5)).append('\n');
            }
        }
        return out.toString();
    }

    /**
     * Matches a recorded broadcast by action or by target class name, skipping whichever argument
     * is null, and returns on the first match. The recorded list also holds the test's own
     * broadcasts, so only an action or receiver the test does not send itself shows that the code
     * under test sent it.
     */
    private boolean broadcastSent(String action, Class<?> receiver) {
        for (Intent sent : shadowOf(context).getBroadcastIntents()) {
            if ((action != null && action.equals(sent.getAction()))
                    || (receiver != null && sent.getComponent() != null
                    && receiver.getName().equals(sent.getComponent().getClassName()))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void fullPeriodIsSavedInWholeMinutesAndTheWidgetTold() {
        prefs.edit().putBoolean("ShutUpAndRecord3rdPartyPeriods", true).commit();
        long bed = base - 8 * HOUR;
        // Each time is cut down to its whole minute: bed plus 17 s gives bed, asleep plus 20 min
        // 59 s gives bed plus 20 min, wake plus 5 s gives base; the row gets type 0, no holes and
        // quality 5.
        broadcast(new Intent(RECORD)
                .putExtra("sleepmeter.bedtime", bed + 17000L)
                .putExtra("sleepmeter.asleep_time", bed + 20 * MINUTE + 59000L)
                .putExtra("sleepmeter.waketime", base + 5000L));
        assertEquals(bed / 1000 + " " + (bed + 20 * MINUTE) / 1000 + " " + base / 1000 + " 0 null 5\n", rows());
        // After saving, the widget is asked to recompute.
        assertTrue(broadcastSent("com.rennotec.android.widgets.sleepmeter.action.RECOMPUTE", null));
    }

    @Test
    public void partsOfAPeriodAreKeptUntilItsWakeTimeThenOpenTheRecordScreen() {
        long bed = base - 2 * HOUR;
        // Without the setting, a lone bedtime is kept in preferences and nothing is saved.
        broadcast(new Intent(RECORD).putExtra("sleepmeter.bedtime", bed));
        assertEquals(bed, prefs.getLong("3rd_party_pending_bedtime", 0));
        assertEquals("", rows());

        // The wake time completes the period: the record screen gets all three times, the pending
        // bedtime is removed and still no row is written.
        broadcast(new Intent(RECORD).putExtra("sleepmeter.waketime", base));
        Intent started = shadowOf(context).getNextStartedActivity();
        assertEquals(context.getPackageName() + ".action.MAIN", started.getAction());
        assertEquals(bed, started.getLongExtra("sleepmeter.bedtime", 0));
        // Without an asleep time, the typical time to fall asleep (10 minutes) is assumed.
        assertEquals(bed + 10 * MINUTE, started.getLongExtra("sleepmeter.asleep_time", 0));
        assertEquals(base, started.getLongExtra("sleepmeter.waketime", 0));
        assertFalse(prefs.contains("3rd_party_pending_bedtime"));
        assertEquals("", rows());
    }

    @Test
    public void periodEndingMoreThanADayAwayIsIgnored() {
        prefs.edit().putBoolean("ShutUpAndRecord3rdPartyPeriods", true).commit();
        // Waking 26 hours before base is more than a day away, so nothing is saved and no screen
        // opens.
        broadcast(new Intent(RECORD)
                .putExtra("sleepmeter.bedtime", base - 34 * HOUR)
                .putExtra("sleepmeter.waketime", base - 26 * HOUR));
        assertEquals("", rows());
        assertNull(shadowOf(context).getNextStartedActivity());
    }

    @Test
    public void periodStartingShortlyAfterARecordEndsIsMergedIntoIt() {
        // Turned on so that saving a record is expected to reset the debt notification.
        prefs.edit().putBoolean("DebtNotificationEnabled", true).commit();
        long sleep = base - 10 * HOUR;
        long wake = sleep + 4 * HOUR;
        // An existing four-hour night with bedtime 15 minutes before sleep and quality 7. The
        // merged row keeps its bedtime, sleep time and quality, takes base as the wake time, and
        // records the hour awake plus the 20 minutes to fall asleep as a hole from 240 to 320
        // minutes.
        TestData.insertRecord(context, (sleep - 15 * MINUTE) / 1000, sleep / 1000, wake / 1000, 0, null,
                null, null, null, null, 7);
        // Back in bed an hour later, asleep after 20 minutes, awake for 10 minutes after half an hour.
        broadcast(new Intent(context, RecordReceiver.class)
                .putExtra("sleepmeter.bedtime", wake + HOUR)
                .putExtra("sleepmeter.asleep_time", wake + 80 * MINUTE)
                .putExtra("sleepmeter.waketime", base)
                .putExtra("sleepmeter.holes", "30-40"));
        // Holes count minutes from falling asleep: the gap 240-320, and the new hole moved by 320.
        assertEquals((sleep - 15 * MINUTE) / 1000 + " " + sleep / 1000 + " " + base / 1000 + " 0 240-320|350-360 7\n", rows());
        assertTrue(broadcastSent("com.rennotec.android.widgets.sleepmeter.action.RECOMPUTE", null));
        // With the debt setting on, the save also reaches ResetDebtNotificationHandler.
        assertTrue(broadcastSent(null, ResetDebtNotificationHandler.class));
    }

    @Test
    public void shortPeriodWithOnlyAnOpenHoleIsSavedAsANapWithoutHoles() {
        // Bedtime and asleep time coincide two hours before base; the hole "20-0" ends at 0, which
        // this test calls open.
        broadcast(new Intent(context, RecordReceiver.class)
                .putExtra("sleepmeter.bedtime", base - 2 * HOUR)
                .putExtra("sleepmeter.asleep_time", base - 2 * HOUR)
                .putExtra("sleepmeter.waketime", base)
                .putExtra("sleepmeter.holes", "20-0"));
        // Stored with type 1 and NULL holes, the open hole dropped.
        assertEquals((base - 2 * HOUR) / 1000 + " " + (base - 2 * HOUR) / 1000 + " " + base / 1000 + " 1 null 5\n", rows());
        // This test leaves DebtNotificationEnabled unset, and no broadcast to
        // ResetDebtNotificationHandler is recorded.
        assertFalse(broadcastSent(null, ResetDebtNotificationHandler.class));
    }
}
