/*
 * Pushes one import progress update to the CSV import thread's callbacks: a percentage when max is
 * positive, then the time-range values unchanged.
 */
package app.sleep;

public final class ProgressUpdateTask2 implements Runnable {
	public final CsvImportThread th;
	public final long max;
	public final long current;
	public final int detail;
	public final int time;
	public final int total;
	
	public ProgressUpdateTask2(CsvImportThread parent, long max, long current, int detail, int time, int total) {
		this.th = parent;
		this.max = max;
		this.current = current;
		this.detail = detail;
		this.time = time;
		this.total = total;
	}
	
	@Override
	public final void run() {
		if (max > 0) {
			// The float cast avoids integer division: 250 of 1000 gives 0.25, so 25.
			th.callbacks.updateProgress((int)((current / (float)max) * 100));
		}
		th.callbacks.setTimeRangeEnd(detail, time, total);
	}
}
