/*
 * Imports a SleepBot CSV export into the sleep_history table on a background thread.
 * detectDateOrder works out whether dates are MMDDYY, DDMMYY or YYMMDD, from the export date in
 * the file name or else from how the date fields vary. If both fail, it posts a dialog and run
 * blocks on semaphore until result is set. run then feeds each line to importLine, which either
 * merges the entry into a row starting soon after it or inserts a new row. Progress, errors and
 * the final summary are posted to handler.
 */
package app.sleep;

import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import model.ColumnStats;
import util.StringBuilders;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Calendar;
import java.util.concurrent.Semaphore;

public final class SleepBotImportThread extends Thread {
    public SleepBotImportThread(File importFile, AppCompatActivity context,
                      Handler handler, DatabaseHelper dbHelper,
                      ProgressDialog progressDialog) {
        this.importFile = importFile;
        this.context = context;
        this.handler = handler;
        this.dbHelper = dbHelper;
        this.progressDialog = progressDialog;
        // Starts with no permits, so the first acquire in run blocks until another thread releases
        // one.
        semaphore = new Semaphore(0);
        duplicateCount = 0;
    }

    public final File importFile;
    public final AppCompatActivity context;
    public final Handler handler;
    public final DatabaseHelper dbHelper;
    public final ProgressDialog progressDialog;
    public final Semaphore semaphore;
    /**
     * Detected date order: 0 unknown, 1 MMDDYY, 2 DDMMYY, 3 YYMMDD, as marked in detectDateOrder.
     * Whoever releases semaphore must set this first, because run reads it again after acquiring.
     */
    public int result;
    /**
     * Counts lines skipped by importLine because an entry already covers their time span.
     */
    public int duplicateCount;
    /**
     * Assigned in run before any line is parsed; importLine relies on it to read each line's date.
     */
    public IconResolver scheduleUtils;

    /**
     * Sets result and, if the order stays unknown, posts the order dialog. It returns without
     * waiting, so the caller must block on semaphore itself.
     */
    public final void detectDateOrder() {
        String name = importFile.getName();
        int order = 0;
        // Values come from file name (without extension).
        // Expected name: `NN_NN_NN_<epoch millis>.csv`
        if (name.length() > 10 &&
                Character.isDigit(name.charAt(0)) &&
                Character.isDigit(name.charAt(1)) &&
                name.charAt(2) == '_' &&
                Character.isDigit(name.charAt(3)) &&
                Character.isDigit(name.charAt(4)) &&
                name.charAt(5) == '_' &&
                Character.isDigit(name.charAt(6)) &&
                Character.isDigit(name.charAt(7)) &&
                name.charAt(8) == '_' &&
                name.charAt(name.length() - 4) == '.') {
            // Example: an export made on 14 March 2024 gives year 24, month 3, day 14, so a name
            // starting 03_14_24_ yields first 3, second 14, third 24, all distinct, and order 1
            // (MMDDYY).
            int first = Integer.parseInt(name.substring(0, 2));
            int second = Integer.parseInt(name.substring(3, 5));
            int third = Integer.parseInt(name.substring(6, 8));
            // Assume that the file was created on date of export
            // (unaware of other dates in the file)
            Calendar cal = Calendar.getInstance();
            try {
                cal.setTimeInMillis(Long.parseLong(
                        name.substring(9, name.length() - 4)
                ));
            } catch (NumberFormatException ignore) {
                // No export time in the name: equal fields match no order below
                first = 0;
                second = 0;
                third = 0;
            }
            // Two-digit year, matching the two digits the name uses.
            int year = cal.get(Calendar.YEAR) % 100;
            int month = cal.get(Calendar.MONTH) + 1;
            int day = cal.get(Calendar.DAY_OF_MONTH);
            // All values are distinct, so they can be matched directly
            if (year != month && year != day && month != day &&
                    first != second && first != third && second != third) {
                // MMDDYY
                if (first == month && second == day && third == year) {
                    order = 1;
                // DDMMYY
                } else if (first == day &&
                        second == month && third == year) {
                    order = 2;
                // YYMMDD
                } else if (first == year &&
                        second == month && third == day) {
                    order = 3;
                }
            } else if (!(year == month && year == day) && first != third) {
                if (first == year) {
                    // YYMMDD
                    order = 3;
                } else if (third == year && month != day &&
                        first != second) {
                    if (first == month && second == day) {
                        // MMDDYY
                        order = 1;
                    } else if (first == day && second == month) {
                        // DDMMYY
                        order = 2;
                    }
                }
            }
        }
        // Stored before the fallback so a name match skips the file scan.
        result = order;
        // Failed to recognize the order by file name
        if (order == 0) {
            // Deduce the order from how the date fields of the lines vary
            int guess = 3;
            BufferedReader fileReader = null;
            try {
                fileReader = new BufferedReader(
                        new FileReader(importFile)
                );
                if ("Date, Sleep Time, Wake Time, Hours,Note".equals(fileReader.readLine())) {
                    ColumnStats[] stats = new ColumnStats[3];
                    for (int column = 0; column < 3; column++) {
                        ColumnStats columnStats = new ColumnStats();
                        // MIN_VALUE differs from any two-digit field, so the first date line
                        // always counts as one change.
                        columnStats.lastValue = Integer.MIN_VALUE;
                        columnStats.min = Integer.MAX_VALUE;
                        columnStats.max = Integer.MIN_VALUE;
                        columnStats.changeCount = 0;
                        stats[column] = columnStats;
                    }
                    int dateCount = 0;
                    while (true) {
                        String line = fileReader.readLine();
                        if (line == null) {
                            break;
                        }
                        // Only lines starting NN/NN/ are measured; the three two-digit fields sit
                        // at offsets 0, 3 and 6.
                        if (line.length() >= 8 &&
                                line.charAt(2) == '/' &&
                                line.charAt(5) == '/') {
                            dateCount++;
                            for (int column = 0; column < 3; column++) {
                                ColumnStats columnStats = stats[column];
                                int start = column * 3;
                                int value = Integer
                                        .parseInt(line.substring(start, start + 2));
                                columnStats.min = Math.min(value, columnStats.min);
                                columnStats.max = Math.max(value, columnStats.max);
                                if (columnStats.lastValue != value) {
                                    columnStats.changeCount++;
                                }
                                columnStats.lastValue = value;
                            }
                        }
                    }
                    // Fewer than ten dated lines are taken as too few to judge from.
                    if (dateCount >= 10) {
                        // The field that changes most often is taken as the day
                        int dayColumn = 0;
                        // Ties keep the earlier column, since only a strictly larger count
                        // replaces it.
                        for (int column = 1; column < 3; column++) {
                            if (stats[column].changeCount > stats[dayColumn].changeCount) {
                                dayColumn = column;
                            }
                        }
                        ColumnStats day = stats[dayColumn];
                        // The day column must stay within 1 to 31. The month must stay within 1 to
                        // 12 and change at least as often as the remaining column, which should be
                        // the year.
                        if (day.min >= 1 && day.max <= 31) {
                            if (dayColumn == 0) {
                                ColumnStats month = stats[1];
                                if (month.min >= 1 && month.max <= 12 &&
                                        month.changeCount >= stats[2].changeCount) {
                                    guess = 2;
                                } else {
                                    guess = 0;
                                }
                            } else if (dayColumn == 1) {
                                ColumnStats month = stats[0];
                                if (month.min >= 1 && month.max <= 12 &&
                                        month.changeCount >= stats[2].changeCount) {
                                    guess = 1;
                                } else {
                                    guess = 0;
                                }
                            } else {
                                // Day last means YYMMDD, so the default 3 is kept unless the
                                // middle column fails the month checks.
                                ColumnStats month = stats[1];
                                if (month.min < 1 || month.max > 12 ||
                                        month.changeCount < stats[0].changeCount) {
                                    guess = 0;
                                }
                            }
                        } else {
                            guess = 0;
                        }
                    } else {
                        guess = 0;
                    }
                } else {
                    guess = 0;
                }
                // The reader is closed here on success and in the catch below on failure.
                try {
                    fileReader.close();
                } catch (IOException ignore) {}
            } catch (IOException ignore) {
                guess = 0;
                if (fileReader != null) {
                    try {
                        fileReader.close();
                    } catch (IOException ignored) {}
                }
            }
            // Written to result before the dialog is posted, so run sees the scan's outcome.
            order = guess;
            result = order;
        }
        // Date order is still not known
        if (order == 0) {
            // Send dialog to the handler and wait
            // for input from the user
            handler.post(new DialogRunnable(
                    this, 3
            ));
        }
    }

    /**
     * Parses one CSV line of the form DD/DD/DD,HH:MM,HH:MM,hours,note, with the date order applied
     * by scheduleUtils. It returns true only when a row was inserted or an existing one updated.
     * Malformed lines and duplicates return false.
     */
    public final boolean importLine(SQLiteDatabase db, String line) {
        // Fixed positions: date at 0 to 7, bed time at 9 to 13, wake time at 15 to 19, commas at
        // 8, 14 and 20.
        if (line.length() > 21 &&
                line.charAt(2) == '/' &&
                line.charAt(5) == '/' &&
                line.charAt(8) == ',' &&
                line.charAt(11) == ':' &&
                line.charAt(14) == ',' &&
                line.charAt(17) == ':' &&
                line.charAt(20) == ',') {
            // Skips the hours field; the note starts after the next comma. A line with no comma
            // after the hours is rejected.
            int remarkStartPosition = line.indexOf(',', 21);
            if (remarkStartPosition != -1) {
                Calendar bedTime = Calendar.getInstance();
                Calendar wakeTime = Calendar.getInstance();
                // Ignore seconds and milliseconds
                SleepUtils.resetCalendarFields(bedTime,
                        Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND,
                        Calendar.MILLISECOND);
                SleepUtils.resetCalendarFields(wakeTime,
                        Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND,
                        Calendar.MILLISECOND);
                try {
                    // The CSV date is applied to wakeTime; bedTime only copies its date fields
                    // from it below.
                    scheduleUtils.parseDateInto(
                            line.substring(0, 8), wakeTime);
                    bedTime.set(Calendar.HOUR_OF_DAY,
                            Integer.parseInt(line.substring(9, 11)));
                    bedTime.set(Calendar.MINUTE,
                            Integer.parseInt(line.substring(12, 14)));
                    wakeTime.set(Calendar.HOUR_OF_DAY,
                            Integer.parseInt(line.substring(15, 17)));
                    wakeTime.set(Calendar.MINUTE,
                            Integer.parseInt(line.substring(18, 20)));
                    // Fix relative date
                    bedTime.set(Calendar.MONTH, wakeTime.get(Calendar.MONTH));
                    bedTime.set(Calendar.DAY_OF_MONTH,
                            wakeTime.get(Calendar.DAY_OF_MONTH));
                    bedTime.set(Calendar.YEAR, wakeTime.get(Calendar.YEAR));
                    // Fix bed time after wake
                    if (bedTime.after(wakeTime)) {
                        bedTime.add(Calendar.DAY_OF_MONTH, -1);
                    }
                    // Entry (nap or sleep) exists already
                    if (SleepContract.hasSleepBetween(
                            db, bedTime.getTime(), wakeTime.getTime())) {
                        // Thrown only to reach the catch below, so duplicates return false like
                        // unparsable lines.
                        ++duplicateCount;
                        throw new NumberFormatException();
                    }
                    String remark = null;
                    // A comma as the last character leaves remark null rather than empty.
                    if (remarkStartPosition < line.length() - 1) {
                        remark = line.substring(remarkStartPosition + 1);
                    }
                    // Query entries starting between the new sleep's wake time
                    // and 3 hours after it
                    Cursor cursor = db.query(
                            "sleep_history", SleepContract.historyColumns,
                            "sleep BETWEEN " +
                                    wakeTime.getTimeInMillis() / 1000 +
                                    " AND " + (wakeTime.getTimeInMillis() / 1000 +
                                    10800L),
                            null, null, null,
                            "sleep DESC"
                    );
                    // An entry exists in the query
                    if (cursor.moveToFirst()) {
                        // Merges: the existing entry keeps its wake time but now starts at the new
                        // bed time. The hole offsets are treated as minutes from the entry's sleep
                        // start.
                        ContentValues values = new ContentValues();
                        values.put("type", 0);
                        // The entry now starts at the new bed time
                        values.put("sleep",
                                bedTime.getTimeInMillis() / 1000);
                        RuleList holes = new RuleList(
                                cursor.getString(cursor.getColumnIndexOrThrow("holes")),
                                1
                        );
                        // Move back sleep for diff. between new sleep time
                        // and old one (the gap becomes a hole)
                        long diffTime = bedTime.getTimeInMillis();
                        // Minutes from the new bed time to the old start. Example: bed 23:00, wake
                        // 06:00, old start 07:00 gives offset 480. An old hole at 30 to 40 becomes
                        // 510 to 520, and the gap 420 to 480 is added as a new hole.
                        int offset = (int) ((cursor.getLong(cursor
                                .getColumnIndexOrThrow("sleep")
                                ) - diffTime / 1000
                        ) / 60);
                        for (int i = 0; i < holes.items.size(); ++i) {
                            IntPair hole = holes.getItem(i);
                            hole.first += offset;
                            hole.second += offset;
                        }
                        holes.add(
                                (int) ((wakeTime.getTimeInMillis() - diffTime)
                                        / 60000),
                                (int) ((cursor.getLong(cursor
                                        .getColumnIndexOrThrow("sleep")
                                        ) - diffTime / 1000) / 60)
                        );
                        values.put("holes", holes.toString());
                        // Prefer new entry's remark over existing one
                        if (remark != null && !remark.isEmpty()) {
                            String oldRemark = cursor.getString(
                                    cursor.getColumnIndexOrThrow(
                                            "notes"));
                            // The merged note becomes new text, then "; ", then the old note. With
                            // no new remark, notes is left out of values and stays unchanged.
                            if (oldRemark != null && !oldRemark.isEmpty()) {
                                remark += "; " + oldRemark;
                            }
                            values.put("notes", remark);
                        }
                        boolean updated = db.update(
                                "sleep_history", values,
                                "_id = " + cursor.getLong(
                                        cursor.getColumnIndexOrThrow(
                                                "_id")), null
                        ) != -1;
                        cursor.close();
                        return updated;
                    } else {
                        ContentValues values = new ContentValues();
                        // New rows get defaults for fields a SleepBot CSV lacks, such as quality
                        // 5.
                        values.putNull("_id");
                        values.putNull("bedtime");
                        values.put("sleep", bedTime.getTimeInMillis() / 1000);
                        values.put("wake", wakeTime.getTimeInMillis() / 1000);
                        values.putNull("holes");
                        // Type depends on whether the entry lasts at least 3 hours
                        values.put("type",
                                wakeTime.getTimeInMillis() - bedTime.getTimeInMillis()
                                        >= 10800000L ? 0 : 1
                        );
                        values.put("quality", 5);
                        values.putNull("aid");
                        values.putNull("hindrances");
                        values.putNull("tags");
                        values.putNull("dreams");
                        if (remark != null && !remark.isEmpty()) {
                            values.put(
                                    "notes", remark
                            );
                        } else {
                            values.putNull("notes");
                        }
                        boolean inserted = db.insert("sleep_history", null, values) != -1L;
                        cursor.close();
                        return inserted;
                    }
                } catch (NumberFormatException ignore) {}
            }
        }
        return false;
    }

    @Override
    public final void run() {
        // Local copies of the fields used in this method.
        Context context = this.context;
        Handler handler = this.handler;
        File importFile = this.importFile;
        long totalBytes = importFile.length();
        try {
            detectDateOrder();
            // The date order is unknown until the user picks it
            if (result == 0) {
                // Wait until `semaphore` has at least 1 available permit
                try {
                    // Released by whoever handles the order dialog; an interrupt also falls
                    // through to the re-check below.
                    semaphore.acquire();
                } catch (InterruptedException ignore) {}
                // No order was chosen
                if (result == 0) {
                    handler.post(progressDialog::dismiss);
                    return;
                }
            }
            // Create the schedule utilities for current date order
            switch (StringBuilders.ordinal(result)) {
                case 0: {
                    scheduleUtils = new IconResolver(1);
                    break;
                }
                case 1: {
                    scheduleUtils = new IconResolver(0);
                    break;
                }
                case 2: {
                    scheduleUtils = new IconResolver(2);
                    break;
                }
            }
            BufferedReader fileReader = new BufferedReader(
                    new FileReader(importFile)
            );
            String line = fileReader.readLine();
            // Counts the bytes of lines read
            long byteCount = line != null ? line.length() : 0;
            // The header must match exactly, including its irregular spacing, or the file is
            // rejected before the database is opened.
            if ("Date, Sleep Time, Wake Time, Hours,Note".equals(line)) {
                handler.post(new ProgressRunnable(
                        this, byteCount, totalBytes,
                        0
                ));
            } else {
                // Unknown file format
                handler.post(new DialogRunnable(
                        this, 0
                ));
                fileReader.close();
                return;
            }
            int importedCount = 0;
            int entryCount = 0;
            SQLiteDatabase db = null;
            try {
                // Open the database only when the header is valid
                db = dbHelper.getWritableDatabase();
                // Continue after the header
                do {
                    line = fileReader.readLine();
                    if (line != null) {
                        byteCount += line.length();
                        ++entryCount;
                        // Every line after the header counts toward entryCount, whether or not it
                        // imports.
                        if (importLine(db, line)) {
                            ++importedCount;
                        }
                        handler.post(new ProgressRunnable(
                                this, byteCount, totalBytes,
                                1
                        ));
                        // Gives other threads, such as the one running the posted progress
                        // updates, a chance to run between lines.
                        Thread.yield();
                    }
                } while (line != null);
            } finally {
                // Closing happens in finally, so the database and reader are released even when
                // reading fails mid-file.
                if (db != null) {
                    db.close();
                }
                fileReader.close();
            }
            // Observers of the history URI are told only when at least one row changed.
            if (importedCount > 0) {
                context.getContentResolver().notifyChange(
                        SleepContract.getHistoryUri(context), null
                );
            }
            // A SleepBot CSV has no hindrances, so none of its entries has unknown ones.
            handler.post(new HindranceInfoRunnable(
                    this, entryCount, 0
            ));
        } catch (FileNotFoundException ignore) {
            // File or directory could not be found
            handler.post(new DialogRunnable(
                    this, 1
            ));
        } catch (IOException ignore) {
            // I/O exception of some sort has occurred
            handler.post(new DialogRunnable(
                    this, 2
            ));
        }
    }
}
