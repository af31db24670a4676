/*
 * Receives a DebtSchedule chosen in the dreams dialog of a RecordFragment. Mode 0 ignores the item
 * and only refreshes the dreams view. Any other mode adds the item to the fragment's dreams list
 * before refreshing.
 */
package app.sleep;

public final class ItemChosenCallback {

    public final RecordFragment fragment;
    public final int mode;

    public ItemChosenCallback(RecordFragment fragment, int mode)
    {
        this.mode = mode;
        this.fragment = fragment;
    }

    public final void onItemChosen(DebtSchedule item)
    {
        switch (mode) {
            case 0:
                fragment.updateDreamsView();
                break;
            default:
                RecordFragment f = fragment;
                f.dreams.addRule(item);
                f.updateDreamsView();
                break;
        }
    }
}
