package app.sleep;

/**
 * Interface definition for a callback to be invoked when a time
 * has been selected
 */

public interface TimeCallback {

    // Called with the calendar after its time was set
    void onTimeSelected(final TruncatedCalendar calendar);
}
