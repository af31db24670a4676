/*
 * Fixed locations in the shared public Documents directory: a sleepmeter folder with history,
 * screenshots and backups subfolders, computed once at class load; nothing here creates them.
 */
package app.sleep;

import android.os.Environment;

import java.io.File;

public abstract class BackupStorage {
	public static final File documentsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);
	public static final File backupsDir;
	public static final File historyDir;
	public static final File screenshotsDir;

	static {
		File sleepmeterDir = new File(documentsDir, "sleepmeter");
		historyDir = new File(sleepmeterDir, "history");
		screenshotsDir = new File(sleepmeterDir, "screenshots");
		backupsDir = new File(sleepmeterDir, "backups");
	}
}
