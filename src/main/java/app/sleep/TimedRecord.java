package app.sleep;

/**
 * A timestamped entry with a label and a type
 */

public final class TimedRecord {

    public String label;
    public Enum type;
    /**
     * timestamp is fixed at construction, while label and type can be reassigned.
     */
    public final long timestamp;

    public TimedRecord(final long timestamp, final String label, final Enum type) {
        this.timestamp = timestamp;
        this.label = label;
        this.type = type;
    }

}
