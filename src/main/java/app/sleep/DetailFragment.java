package app.sleep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import toolbar.ToolbarController;

/**
 * Detail screen. It turns on up navigation, sets the detail title and hides the list-view menu
 * group.
 */
public class DetailFragment extends androidx.fragment.app.q_2
{
    @Override
    public final void K(Bundle savedInstanceState)
    {
        super.K(savedInstanceState);
        h0();
    }

    @Override
    public final View M(LayoutInflater inflater, ViewGroup container)
    {
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    @Override
    public final void X(View view, Bundle savedInstanceState)
    {
        // The chart view is looked up on b0(), not on the view passed in.
        b0().findViewById(R.id.chart)
            .setOnClickListener(new com.google.android.material.datepicker.l_2(this, 5));
    }

    @Override
    public final void T()
    {
        I = true;

        ToolbarController navigation = b0().k();

        // When there is no toolbar, the title and up arrow are left untouched.
        if (navigation != null)
        {
            navigation.setDisplayHomeAsUpEnabled(true);
            navigation.show();
            navigation.setTitle(R.string.title_activity_detail);
        }
    }
    
    @Override
    public final boolean Q(MenuItem item)
    {
        int itemId = item.getItemId();

        // Only the home item is handled. Every other item returns false so it can be handled
        // elsewhere.
        if (itemId == android.R.id.home)
        {
            b0().l().K();
            return true;
        }

        return false;
    }
    
    @Override
    public final void S(Menu menu)
    {
        menu.setGroupVisible(R.id.group_listview, false);
    }
}
