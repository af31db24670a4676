package app.sleep;

/**
 * Mutable pair of int values
 */
public final class IntPair {
    /**
     * The class has no equals or hashCode, so two pairs with equal values are still distinct keys.
     */
    public int first;
    public int second;
    public IntPair(int first, int second){
        this.first = first;
        this.second = second;
    }
}
