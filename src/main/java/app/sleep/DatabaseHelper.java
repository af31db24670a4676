/*
 * Opens one of two SQLite databases, chosen by the constructor through the variant field: the
 * sleep history database or the offline signal upload database. Every lifecycle callback branches
 * on variant. The sleep database is created directly at schema version 4. On upgrade it is first
 * copied to external storage when that is mounted, and then taken forward by stepwise migrations
 * that all end in migrateToV4. The offline upload database is only dropped and recreated.
 */
package app.sleep;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.Locale;

public final class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Created lazily by getInstance, always for the sleep database; it is public, so other code
     * can also assign it.
     */
    public static DatabaseHelper instance;
    /**
     * onUpgrade's switch only has migration steps for old versions 1, 2 and 3 up to this version.
     */
    private static final int DATABASE_SCHEMA_VERSION = 4;

    // 0: sleep history database, 1: offline signal upload database
    public final int variant;

    /**
     * Always marks the sleep-history variant, whatever name or version is passed in.
     */
    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        variant = 0;
    }

    /**
     * Fixed file name and version 1, so onUpgrade and onDowngrade for this variant only run if an
     * existing file carries another version.
     */
    public DatabaseHelper(Context context) {
        super(context, "OfflineUpload.db", null, 1);
        variant = 1;
    }

    /**
     * Synchronized so that two threads cannot each build a helper. Later calls return the first
     * helper and ignore the context they pass.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if(instance == null)
            instance = new DatabaseHelper(context, "sleep_meter_data.db", null, DATABASE_SCHEMA_VERSION);

        return instance;
    }

    /**
     * The offline upload database is rebuilt on downgrade; the sleep database is left to the default handling
     */
    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // For the offline upload database, a downgrade drops both tables, as an upgrade does, and
        // then creates them again. The framework's default for the sleep database throws instead.
        if (variant == 1) {
            onUpgrade(db, oldVersion, newVersion);
            onCreate(db);
        } else {
            super.onDowngrade(db, oldVersion, newVersion);
        }
    }

    /**
     * Create tables
     * @param db database
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // The offline upload branch creates its two tables and seeds last_successful_request_time
        // with 0, then returns before any sleep table is made.
        if (variant != 0) {
            db.execSQL("CREATE TABLE offline_signal_contents (timestamp INTEGER PRIMARY_KEY, serialized_proto_data BLOB)");
            db.execSQL("CREATE TABLE offline_signal_statistics (statistic_name TEXT PRIMARY_KEY, value INTEGER)");
            com.google.android.gms.internal.ads.J_2.f0(db, "failed_requests");
            com.google.android.gms.internal.ads.J_2.f0(db, "total_requests");
            com.google.android.gms.internal.ads.J_2.f0(db, "completed_requests");
            ContentValues values = new ContentValues();
            values.put("statistic_name", "last_successful_request_time");
            values.put("value", 0L);
            db.insert("offline_signal_statistics", null, values);
            return;
        }
        // A fresh install gets the version 4 layout directly, so no migration is needed for it.
        db.execSQL("CREATE TABLE sleep_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,bedtime INTEGER,sleep INTEGER,wake INTEGER,type INTEGER,aid TEXT,hindrances TEXT,tags TEXT,dreams TEXT,quality INTEGER,holes TEXT,notes TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_aids (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,class TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_hindrances (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,class TEXT);");
        db.execSQL("CREATE TABLE IF NOT EXISTS custom_tags (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT);");
    }

    /**
     * Upgrade database to latest version
     * @param db database
     * @param oldVersion database version to upgrade from
     * @param newVersion database version to upgrade to
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Only drops the tables; onDowngrade recreates them with onCreate afterwards.
        if (variant != 0) {
            db.execSQL("DROP TABLE IF EXISTS offline_signal_contents");
            db.execSQL("DROP TABLE IF EXISTS offline_signal_statistics");
            return;
        }
        if (oldVersion < newVersion) {
            // Backup database before upgrading
            File backupFile = null;
            // With no mounted external storage, backupFile stays null and the upgrade goes on
            // without a backup.
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File backupsDir = BackupStorage.backupsDir;
                boolean backupsDirExists = backupsDir.exists();
                if (!backupsDirExists) {
                    backupsDirExists = backupsDir.mkdirs();
                }
                if (backupsDirExists) {
                    // For example, oldVersion 2 and newVersion 4 give
                    // "database_backup_schema_v002-v004.sqlite"; an existing file of that name is
                    // overwritten.
                    backupFile = new File(backupsDir,
                            String.format(Locale.US, "database_backup_schema_v%03d-v%03d.sqlite", oldVersion, newVersion));
                } else {
                    Log.e("sleepmeter", "Failed to create backups directory, " + backupsDir.getAbsolutePath() + ", on SD card.");
                }
            }

            if (backupFile != null) {
                // Copy DB to file
                FileChannel inChannel = null;
                FileChannel outChannel = null;
                try {
                    String r = db.getPath();
                    File currentDB = new File(r);
                    inChannel = new FileInputStream(currentDB).getChannel();
                    outChannel = new FileOutputStream(backupFile).getChannel();
                    // Copies from position 0 for the file size read at this moment. An IOException
                    // is only logged, so a failed backup never stops the migration.
                    outChannel.transferFrom(inChannel, 0, inChannel.size());
                } catch (IOException e) {
                    Log.e("sleepmeter", "Failed to create database backup due to IO exception.", e);
                } finally {
                    // Each channel is closed in its own try, so a failure closing the input
                    // channel still lets the output channel be closed.
                    try {
                        if (inChannel != null) {
                            inChannel.close();
                        }
                    } catch (IOException e) {
                        // Ignored
                    }
                    try {
                        if (outChannel != null) {
                            outChannel.close();
                        }
                    } catch (IOException e) {
                        // Ignored
                    }
                }
            }

            // Traced: oldVersion 1 runs migrateToV2, custom_aids and then migrateToV4; oldVersion
            // 2 runs custom_aids and then migrateToV4; oldVersion 3 runs only migrateToV4. Any
            // other value returns with no migration at all.
            switch (oldVersion) {
                case 1:
                    // Each step has its own transaction inside the one SQLiteOpenHelper opens for
                    // onUpgrade. A failed step fails that one too: later steps still run, but the
                    // whole upgrade, version included, is rolled back and the next open tries again.
                    db.beginTransaction();
                    try {
                        migrateToV2(db);
                        db.setTransactionSuccessful();
                    } catch (SQLException e) {
                        // Rolled back; the upgrade goes on
                    } finally {
                        db.endTransaction();
                    }
                    // FALLTHROUGH to version 2 steps

                case 2:
                    db.beginTransaction();
                    try {
                        // Add table for storing custom aids
                        db.execSQL("CREATE TABLE IF NOT EXISTS custom_aids (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,class TEXT);");
                        db.setTransactionSuccessful();
                    } catch (SQLException e) {
                        // Rolled back; the upgrade goes on
                    } finally {
                        db.endTransaction();
                    }
                    // Leaves the switch so that the migrateToV4 step below still runs.
                    break;

                case 3:
                    break;

                default:
                    // Skips the migrateToV4 step as well.
                    return;
            }

            // Shared last step for old versions 1 to 3. migrateToV4 checks the columns itself, so
            // running it on a table already at version 4 leaves the table unchanged.
            db.beginTransaction();
            try {
                migrateToV4(db);
                db.setTransactionSuccessful();
            } catch (SQLException e) {
                // Rolled back
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Migrate to version 2
     * @param db database
     */
    public static void migrateToV2(SQLiteDatabase db) {
        // The table is rebuilt through a temporary copy because aid changes from INTEGER to TEXT,
        // and SQLite's ALTER TABLE cannot change a column's type. Row _id values are carried
        // across unchanged.
        db.execSQL("CREATE TEMPORARY TABLE history_backup (_id INTEGER PRIMARY KEY,sleep INTEGER,wake INTEGER,type INTEGER,aid INTEGER,dream INTEGER,notes TEXT);");
        db.execSQL("INSERT INTO history_backup SELECT _id,sleep,wake,type,aid,dream,notes FROM sleep_history;");
        db.execSQL("DROP TABLE sleep_history;");
        db.execSQL("CREATE TABLE sleep_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,sleep INTEGER,wake INTEGER,type INTEGER,aid TEXT,dream INTEGER,quality INTEGER,holes TEXT,notes TEXT);");
        // Every existing row gets quality 5 and NULL holes.
        db.execSQL("INSERT INTO sleep_history SELECT _id,sleep,wake,type,aid,dream,5 AS quality,NULL AS holes,notes FROM history_backup;");
        db.execSQL("DROP TABLE history_backup;");
        // Rows whose aid was 0 end up with NULL aid.
        db.execSQL("UPDATE sleep_history SET aid=NULL WHERE aid=0;");
    }

    /**
     * Migrate to version 4; does nothing when the table already has the version 4 columns
     * @param db database
     */
    public static void migrateToV4(SQLiteDatabase db) {
        Cursor cursor = null;
        boolean alreadyUpgraded = false;
        try {
            // getColumnNames is read from the result, not from a row, so this check works on an
            // empty table too. Any one of the four version 4 column names counts as upgraded.
            cursor = db.rawQuery("SELECT * FROM sleep_history LIMIT 1", null);
            String[] columns = cursor.getColumnNames();
            for (String s : columns) {
                if (s.equals("bedtime") || s.equals("hindrances") || s.equals("tags") || s.equals("dreams")) {
                    alreadyUpgraded = true;
                    break;
                }
            }
        } catch (Exception e) {
            // On any exception, alreadyUpgraded stays false and the rebuild below runs.
            Log.e("sleepmeter", "Caught an exception while attempting to determine if database has been upgraded from version 3 to 4: " + e.getMessage(), e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        if (!alreadyUpgraded) {
            db.execSQL("CREATE TEMPORARY TABLE history_backup (_id INTEGER PRIMARY KEY,sleep INTEGER,wake INTEGER,type INTEGER,aid TEXT,dream INTEGER,quality INTEGER,holes TEXT,notes TEXT);");
            db.execSQL("INSERT INTO history_backup SELECT _id,sleep,wake,type,aid,dream,quality,holes,notes FROM sleep_history;");
            db.execSQL("DROP TABLE sleep_history;");
            db.execSQL("CREATE TABLE sleep_history (_id INTEGER PRIMARY KEY AUTOINCREMENT,bedtime INTEGER,sleep INTEGER,wake INTEGER,type INTEGER,aid TEXT,hindrances TEXT,tags TEXT,dreams TEXT,quality INTEGER,holes TEXT,notes TEXT);");
            // Copied by position: the old dream value goes into the new dreams column, and
            // bedtime, hindrances and tags start as NULL.
            db.execSQL("INSERT INTO sleep_history SELECT _id,NULL AS bedtime,sleep,wake,type,aid,NULL AS hindrances,NULL AS tags,dream,quality,holes,notes FROM history_backup;");
            db.execSQL("DROP TABLE history_backup;");
            // Traced: a dream value of 0 becomes NULL and is skipped by the next update, which
            // only touches non-NULL values; a dream value of 3 becomes "3.0.".
            db.execSQL("UPDATE sleep_history SET dreams=NULL WHERE dreams=0;");
            db.execSQL("UPDATE sleep_history SET dreams= (dreams||'.0.') WHERE dreams IS NOT NULL;");

		    /* Add new tables for hindrances (and their classes) and tags */
            db.execSQL("CREATE TABLE IF NOT EXISTS custom_hindrances (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT,class TEXT);");
            db.execSQL("CREATE TABLE IF NOT EXISTS custom_tags (_id INTEGER PRIMARY KEY AUTOINCREMENT,name TEXT);");
        }
    }

}
