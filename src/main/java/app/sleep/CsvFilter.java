/*
 * Filters directory listings by file name: mode 0 accepts names ending in "csv", and any other
 * mode also requires the "sleep_history" prefix.
 */
package app.sleep;

import java.io.File;
import java.io.FilenameFilter;

public final class CsvFilter implements FilenameFilter {

    public final int which;

    public CsvFilter(int which) {
        this.which = which;
    }

    @Override
    public final boolean accept(File file, String s) {
        switch (which) {
            case 0:
                return s.endsWith("csv");
            default:
                return (s.endsWith("csv") && s.startsWith("sleep_history"));
        }
    }

}
