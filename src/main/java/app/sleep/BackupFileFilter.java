/*
 * Acts on backup files whose names start with "database_backup_schema_v" and end in ".sqlite", and
 * is used only for those side effects. Mode 0 deletes such a file when its middle dot-separated
 * part is a number above 1. Any other mode renames the file so that the middle part is dropped.
 * accept returns false for every file, so a listing run through this filter comes back empty.
 */
package app.sleep;

import android.util.Log;

import java.io.File;
import java.io.FileFilter;

public final class BackupFileFilter implements FileFilter {

    /**
     * Chooses the branch in accept: 0 deletes files, and any other value renames them.
     */
    public final int mode;

    public BackupFileFilter(int mode)
    {
        this.mode = mode;
    }

    @Override
    public final boolean accept(File file)
    {
        String name = file.getName();
        switch (mode) {
            case 0: {
                if (name.startsWith("database_backup_schema_v") && name.endsWith(".sqlite")) {
                    // Splitting "database_backup_schema_v3.2.sqlite" on dots gives three parts
                    // with "2" in the middle; a name with more or fewer dots is left alone.
                    String[] parts = name.split("\\.");
                    if (parts.length == 3) {
                        try {
                            int v = Integer.parseInt(parts[1]);
                            if (v > 1) {
                                if (!file.delete()) {
                                    Log.w("sleepmeter", "Failed to delete " + file.getAbsolutePath());
                                }
                            }
                        } catch (NumberFormatException e) {
                            // Corrupt name?
                        }
                    }
                }
                // After each file in mode 0 the thread yields, giving other threads a turn between
                // files.
                Thread.yield();
                break;
            }
            default:
                if (name.startsWith("database_backup_schema_v") && name.endsWith(".sqlite")) {
                    String[] parts = name.split("\\.");
                    if (parts.length == 3) {
                        // The renamed file is placed in BackupStorage.backupsDir, so
                        // "database_backup_schema_v3.2.sqlite" becomes
                        // "database_backup_schema_v3.sqlite" there.
                        File newFile = new File(BackupStorage.backupsDir, parts[0] + "." + parts[2]);
                        if (!file.renameTo(newFile)) {
                            Log.w("sleepmeter", "Failed to rename " +
                                    file.getAbsolutePath() + " to " + parts[0] + "." + parts[2]);
                        }
                    }
                }
                break;
        }
        return false;
    }
}
