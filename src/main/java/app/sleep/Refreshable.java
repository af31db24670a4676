package app.sleep;

/** A section screen that can bring its shown data up to date. */
public interface Refreshable {
    void refresh();
}
