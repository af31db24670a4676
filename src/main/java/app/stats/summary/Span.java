/*
 * Holds one asleep range in milliseconds, with its record's type and id.
 */
package app.stats.summary;

public final class Span {
    public long start, end;
    public int status, slot;
}
