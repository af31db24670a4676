/*
 * A plain holder: a DreamQuality state starting at NONE, an offset starting at 0, and an empty
 * sorted TreeSet of times.
 */
package app.sleep;

import java.util.TreeSet;

public final class DebtSchedule {

    public DreamQuality state;
    public int offset;
    public final TreeSet times;

    public DebtSchedule() {
        state = DreamQuality.NONE;
        offset = 0;
        times = new TreeSet();
    }

}
