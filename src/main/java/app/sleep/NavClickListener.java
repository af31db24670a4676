package app.sleep;

import android.view.View;

/**
 * click handler for the aid list screen
 */
public final class NavClickListener implements View.OnClickListener {

    /**
     * 0 opens the entry dialog with action 1, which SaveEntryListener treats as an insert. Any
     * other value pops the host's back stack.
     */
    public final int mode;

    public final AidListFragment host;

    public NavClickListener(AidListFragment host, int mode) {
        this.mode = mode;
        this.host = host;
    }

    @Override
    public void onClick(View view) {
        switch(mode){
            case 0: {
                // show the new entry dialog
                host.showEditDialog(1);
                break;
            }
            default: {
                host.requireActivity().getSupportFragmentManager().popBackStack();
                break;
            }
        }
    }
}
