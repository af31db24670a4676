/*
 * Shows the chart detail screen. It inflates fragment_detail and, on resume, turns on the action
 * bar's up arrow and sets the detail title. Tapping the up arrow or the chart view pops the back
 * stack to return to the previous screen. While it is shown, the list view menu group is hidden.
 */
package app.sleep;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class DetailFragment extends androidx.fragment.app.Fragment
{
    @Override
    public final void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call, the options-menu callbacks below are not delivered to this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState)
    {
        // The chart view is looked up on the activity, not on the view passed in.
        requireActivity().findViewById(R.id.chart)
            .setOnClickListener(v -> requireActivity().getSupportFragmentManager().popBackStack());
    }

    @Override
    public final void onResume()
    {
        super.onResume();

        ActionBar navigation = ((AppCompatActivity) requireActivity()).getSupportActionBar();

        if (navigation != null)
        {
            navigation.setDisplayHomeAsUpEnabled(true);
            navigation.show();
            navigation.setTitle(R.string.title_activity_detail);
        }
    }
    
    @Override
    public final boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();

        // Returning true consumes the up arrow; other items return false so the activity can
        // handle them.
        if (itemId == android.R.id.home)
        {
            requireActivity().getSupportFragmentManager().popBackStack();
            return true;
        }

        return false;
    }
    
    @Override
    public final void onPrepareOptionsMenu(Menu menu)
    {
        menu.setGroupVisible(R.id.group_listview, false);
    }
}
