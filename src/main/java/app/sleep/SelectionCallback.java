package app.sleep;

/**
 * Single-method callback that receives the chosen set.
 */
public interface SelectionCallback {

    // Callback for dialog results
    void onResult(EnumSetValue selection);

}
