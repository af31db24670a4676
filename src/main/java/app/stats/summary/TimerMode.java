/*
 * Declares three constant timer modes with no fields or methods.
 */
package app.stats.summary;

public enum TimerMode {
   FIXED,
   NOW,
   INFINITE
}
