package app.sleep;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Test helpers: rows written through the provider, and a fresh database for each test. */
public final class TestData {

    private TestData() {
    }

    public static Uri insertName(Context context, Uri table, String name, String category) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        if (category != null) {
            values.put("class", category);
        }
        return context.getContentResolver().insert(table, values);
    }

    /**
     * Writes a history row through the provider; times are in seconds, type 0 is a night and 1 a
     * nap, the rest as stored.
     */
    public static Uri insertRecord(Context context, long bedtime, long sleep, long wake, int type, String holes,
            String aids, String hindrances, String tags, String dreams, int quality) {
        ContentValues values = new ContentValues();
        values.put("bedtime", bedtime);
        values.put("sleep", sleep);
        values.put("wake", wake);
        values.put("type", type);
        values.put("holes", holes);
        values.put("aid", aids);
        values.put("hindrances", hindrances);
        values.put("tags", tags);
        values.put("dreams", dreams);
        values.put("quality", quality);
        return context.getContentResolver().insert(SleepContract.getHistoryUri(context), values);
    }

    /**
     * Seconds since the epoch of the given hour and minute, days before the last Thursday on or
     * before today, so that the weekdays of the test data don't depend on the day of the run.
     */
    public static long at(int daysBefore, int hour, int minute) {
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.add(java.util.Calendar.DAY_OF_YEAR,
                -((c.get(java.util.Calendar.DAY_OF_WEEK) - java.util.Calendar.THURSDAY + 7) % 7) - daysBefore);
        c.set(java.util.Calendar.HOUR_OF_DAY, hour);
        c.set(java.util.Calendar.MINUTE, minute);
        c.set(java.util.Calendar.SECOND, 0);
        c.set(java.util.Calendar.MILLISECOND, 0);
        return c.getTimeInMillis() / 1000L;
    }

    /** The name tables that the launcher loads at its start (Sleepmeter.onCreate). */
    public static void setupResolution(Context context) {
        android.content.res.Resources res = context.getResources();
        Hindrance.setupResolution(res.getString(R.string.hindrances_custom_resource),
                res.getStringArray(R.array.hindrances_values), res.getStringArray(R.array.hindrances_labels));
        SleepUtils.setupResolution(res.getString(R.string.sleep_quality_custom_resource),
                res.getStringArray(R.array.sleep_quality_values), res.getStringArray(R.array.sleep_quality_labels));
    }

    /**
     * Runs the main looper until the condition holds (loaders, imports and exports are threads of
     * their own); fails after 30 s.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 30000;
        shadowOf(Looper.getMainLooper()).idle();
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * The helper is a process-wide singleton: close it so that the next test starts empty. A
     * history loader's query still running on androidx.loader's pool would open the provider and
     * the helper again after this, on this test's files, for the next test; it is awaited first.
     */
    public static void closeDatabase() {
        try {
            java.lang.reflect.Field field = Class.forName("androidx.loader.content.ModernAsyncTask")
                    .getField("THREAD_POOL_EXECUTOR");
            field.setAccessible(true);
            java.util.concurrent.ThreadPoolExecutor loaders = (java.util.concurrent.ThreadPoolExecutor) field.get(null);
            while (loaders.getActiveCount() > 0 || !loaders.getQueue().isEmpty()) {
                Thread.sleep(5);
            }
        } catch (ReflectiveOperationException | InterruptedException e) {
            throw new AssertionError(e);
        }
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
            DatabaseHelper.instance = null;
        }
    }
}
