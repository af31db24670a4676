package app.sleep;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;

/**
 * Imports a CSV export (CsvExportThread's sections of custom aids, hindrances and tags, then the
 * history) from a content: or file: URI, off the UI thread. A history header of 6, 8 or 11
 * columns picks the importer. Progress and the result reach the callbacks through the handler:
 * ProgressRunnable (mode 2) after a custom entry, ProgressUpdateTask2 after a history row, and
 * ProgressUpdateTask at the end with step 0 (history rows added), 1 (none added), 3 (unreadable
 * file or no known header) or 4 (empty file).
 */
public final class CsvImportThread extends Thread {

    /** Rows of one section: red added, green already stored (same name), blue read. */
    public static final class Counts {
        public int red, green, blue;
    }

    public final Uri uri;
    public final Context context;
    public final Handler handler;
    public final DatabaseHelper dbHelper;
    public final ProgressCallbacks callbacks;

    /** The file's keys of custom entries ("CUSTOM_0007") mapped to the stored keys ("c0012"). */
    public final HashMap<String, String> aidReplacements = new HashMap<>();
    public final HashMap<String, String> hindranceReplacements = new HashMap<>();
    public final HashMap<String, String> tagReplacements = new HashMap<>();

    /** Custom aids, hindrances and tags. */
    public final Counts start = new Counts(), end = new Counts(), span = new Counts();

    public CsvImportThread(Uri uri, Context context, Handler handler, DatabaseHelper dbHelper,
            ProgressCallbacks callbacks) {
        this.uri = uri;
        this.context = context;
        this.handler = handler;
        this.dbHelper = dbHelper;
        this.callbacks = callbacks;
    }

    @Override
    public final void run() {
        // Only a file has a known size; progress stays at 0 for a content stream.
        long size = "file".equals(uri.getScheme()) ? new File(uri.getPath()).length() : 0;
        int step;
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(context.getContentResolver().openInputStream(uri)))) {
            step = importLines(reader, size);
        } catch (IOException | SecurityException exception) {
            step = 3;
        }
        context.getContentResolver().notifyChange(SleepContract.getHistoryUri(context), null);
        handler.post(new ProgressUpdateTask(this, step));
    }

    public final int importLines(BufferedReader reader, long size) throws IOException {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        SleepCsvImporter importer = null;
        // -1 none, 0 aids, 1 hindrances, 2 tags, 3 history
        int section = -1;
        boolean known = false, empty = true;
        long read = 0;
        int rows = 0, added = 0;
        String line;
        while ((line = reader.readLine()) != null) {
            read += line.length() + 1;
            if (line.isEmpty()) {
                section = -1;
                continue;
            }
            empty = false;
            if (line.startsWith("custom_aid_id,")) {
                section = 0;
            } else if (line.startsWith("custom_hindrance_id,")) {
                section = 1;
            } else if (line.startsWith("custom_tag_id,")) {
                section = 2;
            } else if (line.startsWith("wake,")) {
                int columns = line.split(",", -1).length;
                importer = columns == 11 ? new ExtendedSleepCsvImporter(this, 1)
                        : columns == 8 ? new ExtendedSleepCsvImporter(this, 0)
                        : columns == 6 ? new BasicSleepCsvImporter(this, 6) : null;
                section = importer != null ? 3 : -1;
            } else if (section == 3) {
                ++rows;
                if (importer.parseRow(db, line)) {
                    ++added;
                }
                handler.post(new ProgressUpdateTask2(this, size, read, added, importer.duplicateCount, rows));
                Thread.yield();
            } else if (section >= 0) {
                String key = line.substring(0, Math.max(0, line.indexOf(',')));
                long id;
                if (section == 0 && (id = addCustom(db, "custom_aids", line, true, start)) != -1) {
                    aidReplacements.put(key, Sound.formatCustomId(id));
                } else if (section == 1 && (id = addCustom(db, "custom_hindrances", line, true, end)) != -1) {
                    hindranceReplacements.put(key, PresetItem.formatId(id));
                } else if (section == 2 && (id = addCustom(db, "custom_tags", line, false, span)) != -1) {
                    tagReplacements.put(key, Aid.formatId(id));
                }
                handler.post(new ProgressRunnable(this, read, size, 2));
            }
            known |= section != -1;
        }
        return empty ? 4 : !known ? 3 : added > 0 ? 0 : 1;
    }

    /**
     * Stores the custom entry of a row "key,class,\"name\"" (or "key,\"name\"" without a class),
     * or finds the stored one of the same name and class. Returns its id, or -1 for a bad row.
     */
    public static long addCustom(SQLiteDatabase db, String table, String line, boolean hasClass, Counts counts) {
        ++counts.blue;
        String[] parts = line.split(",", hasClass ? 3 : 2);
        if (parts.length < (hasClass ? 3 : 2)) {
            return -1;
        }
        String name = parts[parts.length - 1];
        if (name.length() >= 2 && name.startsWith("\"") && name.endsWith("\"")) {
            name = name.substring(1, name.length() - 1);
        }
        String[] args = hasClass ? new String[] {name, parts[1]} : new String[] {name};
        try (Cursor cursor = db.query(table, new String[] {"_id"},
                hasClass ? "name=? AND class=?" : "name=?", args, null, null, null)) {
            if (cursor.moveToFirst()) {
                ++counts.green;
                return cursor.getLong(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("name", name);
        if (hasClass) {
            values.put("class", parts[1]);
        }
        long id = db.insert(table, null, values);
        if (id != -1) {
            ++counts.red;
        }
        return id;
    }
}
