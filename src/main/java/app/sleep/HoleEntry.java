package app.sleep;

/**
 * Represents a hole in sleep. There may or may not be definite start and/or end times.
 */
public final class HoleEntry {
  /** The start time in minutes */
  public int startMinutes;

  /** The end time in minutes */
  public int endMinutes;

  /** Whether the start time has been set, or may default to an inference from the end time. */
  public boolean startSet;

  /** Whether the end time has been set, or may default to an inference from the start time. */
  public boolean endSet;

  /**
   * Constructs a new hole time period with the given start time and end time, neither of which
   * have yet been set.
   *
   * @param m0 starting time in minutes
   * @param m1 ending time in minutes
   */
  public HoleEntry(int m0, int m1) {
    // Both flags start false, so either end may still be inferred from the other until it is set
    // explicitly.
    startMinutes = m0;
    endMinutes = m1;
    startSet = endSet = false;
  }
}
