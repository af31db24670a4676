/*
 * Checks, under Robolectric, that the SQLite schema built by the helper holds every column the
 * contract lists, and that a version-one file is upgraded in place with its row kept. It also
 * checks that hole lists, dream lists and selection sets serialize to strings that parse back to
 * the same strings. Custom aids, hindrances and tags are first inserted through the content
 * provider, so their row ids can be formatted, parsed and looked up again by name.
 */
package app.sleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;


import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The database schema, and the stored forms of the models read back through the provider. */
@RunWith(RobolectricTestRunner.class)
public class StorageTest {

    /**
     * Robolectric's application context, used here for database paths and for the content resolver
     * that reaches the provider.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs after every test so that rows written by one test are not seen by the next, since the
     * helper stays open for the whole process.
     */
    @After
    public void closeDatabase() {
        TestData.closeDatabase();
    }

    /**
     * The column names come from the cursor's result shape rather than from a row, so the check
     * also works on a table that is still empty. The table name is joined into the SQL as text,
     * and only fixed literals are passed here.
     */
    private static Set<String> columns(SQLiteDatabase db, String table) {
        try (Cursor c = db.rawQuery("SELECT * FROM " + table + " LIMIT 1", null)) {
            return new HashSet<>(Arrays.asList(c.getColumnNames()));
        }
    }

    @Test
    public void createdDatabaseHoldsTheContractsTablesAndColumns() {
        // Opening through the singleton creates the schema on first use. The check uses
        // containsAll, so a table may hold more columns than the contract lists but not fewer.
        SQLiteDatabase db = DatabaseHelper.getInstance(context).getReadableDatabase();
        assertTrue(columns(db, "sleep_history").containsAll(Arrays.asList(SleepContract.historyColumns)));
        assertTrue(columns(db, "custom_aids").containsAll(Arrays.asList(SleepContract.aidColumns)));
        assertTrue(columns(db, "custom_hindrances").containsAll(Arrays.asList(SleepContract.hindranceColumns)));
        assertTrue(columns(db, "custom_tags").containsAll(Arrays.asList(SleepContract.nameColumns)));
    }

    @Test
    public void versionOneDatabaseIsUpgradedWithItsRows() {
        // The databases directory may not exist yet in the test sandbox, so it is created before
        // openOrCreateDatabase makes the file.
        String path = context.getDatabasePath("old.db").getPath();
        context.getDatabasePath("old.db").getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // Builds the table as it stood at version one: a single integer dream column, an aid
        // stored as 0, and none of the later columns.
        old.execSQL("CREATE TABLE sleep_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,sleep INTEGER,wake INTEGER,type INTEGER,aid INTEGER,dream INTEGER,notes TEXT)");
        old.execSQL("INSERT INTO sleep_history (sleep,wake,type,aid,dream,notes) VALUES (1000,2000,0,0,3,'first')");
        // Stores 1 as the file's user_version, so that opening it below at version 4 runs the
        // helper's upgrade path instead of its create path.
        old.setVersion(1);
        old.close();

        // A separate helper over its own file name, not the shared singleton, so it is closed here
        // rather than by the @After method.
        SQLiteDatabase db = new DatabaseHelper(context, "old.db", null, 4).getReadableDatabase();
        assertTrue(columns(db, "sleep_history").containsAll(Arrays.asList(SleepContract.historyColumns)));
        assertTrue(columns(db, "custom_tags").containsAll(Arrays.asList(SleepContract.nameColumns)));
        // After the upgrade the old aid 0 reads back as NULL, the old dream value 3 appears in the
        // new dreams column as "3.0.", quality reads 5 for a row that never had one, and notes are
        // kept.
        try (Cursor c = db.rawQuery("SELECT aid, dreams, quality, notes FROM sleep_history", null)) {
            assertTrue(c.moveToFirst());
            assertTrue(c.isNull(0));
            assertEquals("3.0.", c.getString(1));
            assertEquals(5, c.getInt(2));
            assertEquals("first", c.getString(3));
        }
        db.close();
    }

    @Test
    public void ruleListsReadBackWhatTheyWrite() {
        // In mode 1, "x-3" and the dash-less "7" are dropped, and the pairs that remain come back
        // ordered by their first number, so 5-10 precedes 30-45.
        RuleList holes = new RuleList("30-45|5-10|x-3|7", 1);
        assertEquals("5-10|30-45", holes.toString());

        // In mode 0, the types inside an entry come back sorted (CHASE before FLYING), and the
        // older dotted form is rewritten into the named form shown in the assertion.
        RuleList dreams = new RuleList("GOOD:2:FLYING:CHASE|3.0.8", 0);
        String stored = dreams.serialize();
        assertEquals("GOOD:2:CHASE:FLYING|NEUTRAL:0:LUCID", stored);
        // The serialized form is a fixed point: parsing it and serializing again yields the same
        // text.
        assertEquals(stored, new RuleList(stored, 0).serialize());
        assertEquals("NONE", new RuleList("NONE", 0).serialize());
    }

    @Test
    public void selectionsReadBackBuiltInAndCustomEntries() {
        // insertName returns the new row's URI, and its last path segment is the row id used
        // below.
        Uri aidUri = TestData.insertName(context, SleepContract.getCustomAidsUri(context), "Warm milk", AidCategory.BEVERAGE.name());
        long aidId = Long.parseLong(aidUri.getLastPathSegment());
        SelectionSet aids = new SelectionSet(context, 0);
        aids.add(new Sound(SleepAid.MELATONIN));
        aids.add(new Sound(context, aidId));
        aids.add(new Sound(SleepAid.NONE));
        String storedAids = aids.toString();
        // Three adds leave two items, so the NONE entry is not kept next to real aids.
        assertEquals(2, aids.items.size());
        assertEquals(storedAids, new SelectionSet(0, context, storedAids).toString());
        assertEquals("Warm milk", Sound.parse(context, Sound.formatCustomId(aidId)).getLabel());

        Uri tagUri = TestData.insertName(context, SleepContract.getCustomTagsUri(context), "Festival", null);
        long tagId = Long.parseLong(tagUri.getLastPathSegment());
        // A stored tag list may mix "0", a formatted custom id and a built-in name, and each of
        // the three is read as an item.
        SelectionSet tags = new SelectionSet(1, context, "0|" + Aid.formatId(tagId) + "|HOTEL");
        assertEquals(3, tags.items.size());
        assertEquals(tags.toString(), new SelectionSet(1, context, tags.toString()).toString());
        assertEquals("Festival", Aid.parse(context, Aid.formatId(tagId)).getName());
        // A built-in tag resolves to the same resource id that SleepUtils.parseSleepTag gives for
        // its name.
        assertEquals(SleepUtils.parseSleepTag("HOTEL"), Aid.parse(context, "HOTEL").resourceId);

        Uri hindranceUri = TestData.insertName(context, SleepContract.getCustomHindrancesUri(context), "Mosquito", Category.NOISE.name());
        PresetItem custom = PresetItem.parse(context, PresetItem.formatId(Long.parseLong(hindranceUri.getLastPathSegment())));
        assertEquals("Mosquito", custom.getLabel());
        // Both the key and the storage name of a custom hindrance parse back to the same entry.
        assertEquals(custom.getKey(), PresetItem.parse(context, custom.getStorageName()).getKey());
        assertEquals(Hindrance.STORM, PresetItem.parse(context, new PresetItem(Hindrance.STORM).getKey()).builtin);

        // A custom entry whose row is gone reads back as nothing.
        context.getContentResolver().delete(tagUri, null, null);
        assertNull(Aid.parse(context, Aid.formatId(tagId)));
        assertNull(Sound.parse(context, "99"));
    }
}
