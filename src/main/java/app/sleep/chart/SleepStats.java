/*
 * Collects sleep and wake values with their sums and counts through add; finish then turns them
 * into rounded standard deviations and appends the sleep count to the name. finish clears the
 * value lists but keeps the sums and counts, so each further call appends the count to a non-null
 * name again.
 */
package app.sleep.chart;

import java.util.ArrayList;

public final class SleepStats {
	public long sleepSum;
	public long wakeSum;
	public int sleepCount;
	public int wakeCount;
	public final ArrayList<Short> sleepValues;
	public final ArrayList<Short> wakeValues;
	public String name;
	public int sleepDeviation;
	public int wakeDeviation;

	public SleepStats(String name) {
		this.sleepSum = 0;
		this.wakeSum = 0;
		this.sleepCount = 0;
		this.wakeCount = 0;
		this.name = name;
		this.sleepDeviation = 0;
		this.wakeDeviation = 0;
		this.sleepValues = new ArrayList<>();
		this.wakeValues = new ArrayList<>();
	}

	public final void finish() {
		if (!sleepValues.isEmpty()) {
			// The mean uses integer division: values 10 and 11 give mean 10, squared differences 0
			// and 1, and sqrt(1/2) rounds to 1.
			long sleepAvg = sleepSum / sleepCount;
			long sum = 0;
			for (Short value : sleepValues) {
				long diff = value - sleepAvg;
				sum += diff * diff;
			}
			sleepDeviation = (int) (Math.round(Math.sqrt((double) sum / (double) sleepCount)));
			sleepValues.clear();
		}
		if (!wakeValues.isEmpty()) {
			long wakeAvg = wakeSum / wakeCount;
			long sum = 0;
			for (Short value : wakeValues) {
				long diff = value - wakeAvg;
				sum += diff * diff;
			}
			wakeDeviation = (int) (Math.round(Math.sqrt((double) sum / (double) wakeCount)));
			wakeValues.clear();
		}
		if (name != null ) {
			name = name + "(" + sleepCount + ")";
		}
	}

	public final void add(int sleep, int wake) {
		sleepSum += sleep;
		sleepCount++;
		// A wake of -1 means no wake value: the sleep value still counts, but the wake sum and
		// wake count stay unchanged.
		if (wake != -1) {
			wakeSum += wake;
			wakeCount++;
			wakeValues.add((short)wake);
		}
		sleepValues.add((short)sleep);
	}

	@Override
	public final String toString() {
		return name;
	}
}
