/*
 * Routes clicks on RecordListFragment's buttons: type 0 opens the add-entry dialog, and any other
 * type pops the fragment back stack.
 */
package app.sleep;

import android.view.View;

public final class ClickHandler implements View.OnClickListener
{
    public final RecordListFragment listFragment;
    /**
     * Fixed at construction. Only 0 has its own action; every other value means going back.
     */
    public final int type;

    public ClickHandler(RecordListFragment listFragment, int type)
    {
        this.type = type;
        this.listFragment = listFragment;
    }

    @Override
    public void onClick(View v)
    {
        switch (type)
        {
            case 0:
            listFragment.showEditDialog(RecordListFragment.EVENT_ADD);
            break;

            default:
            listFragment.requireActivity().getSupportFragmentManager().popBackStack();
            break;
        }
    }
}
