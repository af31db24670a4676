/*
 * Accepts file names ending in ".csv"; the directory is ignored and the match is case-sensitive,
 * so "DATA.CSV" is rejected.
 */
package app.sleep;

import java.io.File;
import java.io.FilenameFilter;

// Only return CSV files.
public final class CsvFileFilter implements FilenameFilter
{
	@Override
	public boolean accept(File dir, String name)
	{
		return name.endsWith(".csv");
	}
}
