package app.sleep.chart;

/**
 * Mutable holder for a number of minutes slept.
 */
public final class DurationHolder {
	/**
	 * Mutable, so a map entry can grow in place without putting it again.
	 */
	public int minutes;
}
