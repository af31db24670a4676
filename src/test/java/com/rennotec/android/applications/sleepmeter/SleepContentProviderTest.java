/*
 * Drives the sleep content provider only through the ContentResolver, as another app would. One
 * test walks the history table and three custom-name tables through insert, query, update, getType
 * and delete on both table and row URIs; another checks the default sort of history and of names;
 * the last checks that unknown paths and bad inserts throw IllegalArgumentException and leave no
 * row. TestData closes the database after each test.
 */
package com.rennotec.android.applications.sleepmeter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.sleep.SleepContract;
import app.sleep.TestData;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The content provider through the ContentResolver, on each of its paths. */
@RunWith(RobolectricTestRunner.class)
public class SleepContentProviderTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final ContentResolver resolver = context.getContentResolver();

    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    /**
     * Takes keys and values alternately, all as strings; an odd count fails with
     * ArrayIndexOutOfBoundsException on the last key.
     */
    private static ContentValues values(String... keysAndValues) {
        ContentValues values = new ContentValues();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            values.put(keysAndValues[i], keysAndValues[i + 1]);
        }
        return values;
    }

    /**
     * Queries all columns with no selection, so on a table URI this is the row count and on a row
     * URI it is 0 or 1.
     */
    private int count(Uri uri) {
        try (Cursor c = resolver.query(uri, null, null, null, null)) {
            return c.getCount();
        }
    }

    @Test
    public void eachPathQueriesInsertsUpdatesAndDeletesWithAndWithoutAnId() {
        // Each entry holds the table URI, the suffix of its MIME types, a text column to change,
        // and the values of a valid row.
        Object[][] paths = {
                {SleepContract.getHistoryUri(context), "history", "notes", values("sleep", "100", "wake", "200", "type", "0")},
                {SleepContract.getCustomAidsUri(context), "custom_aids", "name", values("name", "Tea", "class", "BEVERAGE")},
                {SleepContract.getCustomHindrancesUri(context), "custom_hindrances", "name", values("name", "Dog", "class", "NOISE")},
                {SleepContract.getCustomTagsUri(context), "custom_tags", "name", values("name", "Trip")},
        };
        for (Object[] path : paths) {
            Uri dir = (Uri) path[0];
            String column = (String) path[2];
            // The same values are inserted twice to give two rows; the returned URI is the table
            // URI with the new id appended.
            Uri first = resolver.insert(dir, (ContentValues) path[3]);
            Uri second = resolver.insert(dir, (ContentValues) path[3]);
            assertEquals(ContentUris.withAppendedId(dir, ContentUris.parseId(first)), first);
            assertEquals(2, count(dir));
            assertEquals(1, count(first));

            ContentValues changed = values(column, "Changed");
            // A row URI updates just that row.
            assertEquals(1, resolver.update(first, changed, null, null));
            // On an id path the selection narrows that row; it does not widen to others.
            assertEquals(0, resolver.update(first, changed, "_id = " + ContentUris.parseId(second), null));
            try (Cursor c = resolver.query(first, new String[] {column}, null, null, null)) {
                assertTrue(c.moveToFirst());
                assertEquals("Changed", c.getString(0));
            }
            // On the table URI with no selection both rows change.
            assertEquals(2, resolver.update(dir, changed, null, null));

            // The MIME type is "vnd.rennotec.sleepmeter." plus the table name, as dir for the
            // table and item for a row.
            String type = "vnd.rennotec.sleepmeter." + path[1];
            assertEquals("vnd.android.cursor.dir/" + type, resolver.getType(dir));
            assertEquals("vnd.android.cursor.item/" + type, resolver.getType(first));

            // Deleting by id removes one row; deleting on the table URI then removes the one left
            // and reports 1.
            assertEquals(1, resolver.delete(first, null, null));
            assertEquals(1, count(dir));
            assertEquals(1, resolver.delete(dir, null, null));
            assertEquals(0, count(dir));
        }
    }

    /**
     * Although inserted first, the row with sleep 100 comes second, since history is sorted newest
     * first by default; tags come alphabetically, "Attic" before "Zoo", despite insert order.
     */
    @Test
    public void historyComesNewestFirstAndNamesInAlphabeticalOrder() {
        Uri history = SleepContract.getHistoryUri(context);
        resolver.insert(history, values("sleep", "100", "wake", "200", "type", "0"));
        resolver.insert(history, values("sleep", "300", "wake", "400", "type", "1"));
        try (Cursor c = resolver.query(history, new String[] {"sleep"}, null, null, null)) {
            c.moveToFirst();
            assertEquals(300, c.getLong(0));
        }
        Uri tags = SleepContract.getCustomTagsUri(context);
        resolver.insert(tags, values("name", "Zoo"));
        resolver.insert(tags, values("name", "Attic"));
        try (Cursor c = resolver.query(tags, new String[] {"name"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("Attic", c.getString(0));
        }
    }

    @Test
    public void unknownPathsAndIncompleteRowsAreRefused() {
        // Same authority, but the path "dreams" matches none of the tables.
        Uri unknown = Uri.parse("content://" + SleepContract.getHistoryUri(context).getAuthority() + "/dreams");
        assertThrows(IllegalArgumentException.class, () -> resolver.query(unknown, null, null, null, null));
        assertThrows(IllegalArgumentException.class, () -> resolver.delete(unknown, null, null));
        // Rows are inserted on a table path only, and a history row needs its times and type.
        Uri history = SleepContract.getHistoryUri(context);
        assertThrows(IllegalArgumentException.class,
                () -> resolver.insert(ContentUris.withAppendedId(history, 1), values("sleep", "1", "wake", "2", "type", "0")));
        assertThrows(IllegalArgumentException.class, () -> resolver.insert(history, values("sleep", "1", "wake", "2")));
        // The refused inserts left the history table empty.
        assertEquals(0, count(history));
    }
}
