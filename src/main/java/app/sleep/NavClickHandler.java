/*
 * Routes clicks for TagListFragment, like ClickHandler does for the record list: type 0 opens the
 * tag dialog with argument 1, and any other type pops the back stack.
 */
package app.sleep;

import android.view.View;

public final class NavClickHandler
    implements View.OnClickListener
{
    public final TagListFragment listFragment;
    /**
     * Fixed at construction; any value other than 0 means going back.
     */
    public final int type;

    public NavClickHandler(
        TagListFragment listFragment, int type)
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
            listFragment.showTagDialog(1);
            break;

            default:
            listFragment.requireActivity().getSupportFragmentManager().popBackStack();
            break;
        }
    }
}
