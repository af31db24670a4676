/*
 * Callbacks for reporting progress: a message, a percentage, four range setters and a final
 * finish2 call.
 */
package app.sleep;

public interface ProgressCallbacks {
    void setMessage(int progressMessage);
    void updateProgress(int progress);
    void setDurationRange(int progress, int i, int max);
    void setTimeRangeEnd(int progress, int i, int max);
    void setTimeRange(int progress, int i, int max);
    void setHoleRange(int progress, int i, int max);
    void finish2();
}
