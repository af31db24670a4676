package app.sleep;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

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

    /** The helper is a process-wide singleton: close it so that the next test starts empty. */
    public static void closeDatabase() {
        if (DatabaseHelper.instance != null) {
            DatabaseHelper.instance.close();
            DatabaseHelper.instance = null;
        }
    }
}
