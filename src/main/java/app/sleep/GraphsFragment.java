/*
 * Hosts the graphs screen and keeps the current chart type and period. loadGraph builds a
 * ChartView for them through IconResolver and starts a SleepDataTask on it; showGraphView puts a
 * graph into graph_pane with a touch listener for gesture navigation. onAttach creates the
 * settings objects and registers a history content observer and a time-change receiver, and
 * onDetach releases both, so these two calls must stay paired. Type and period come from saved
 * state in onCreate and onViewCreated and are written in onSaveInstanceState. onResume and
 * onConfigurationChanged reload only when the stored graph settings changed or needsRefresh is
 * set.
 */
package app.sleep;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.data.ChartDataReader;
import app.observer.ContentChangeObserver;
import app.receivers.TimeChangeReceiver;
import app.sleep.chart.ChartView;
import app.touch.GraphTouchListener;
import com.rennotec.android.applications.sleepmeter.free.Sleepmeter;
import com.rennotec.android.libraries.atk.ProgressCircle;
import dialogs.HelpDialog;

import java.util.ArrayList;

/**
 * Front-end for the graphs activity.
 */
public class GraphsFragment extends Fragment
      implements Refreshable {
	/**
	 * This is a cached values() array indexed by ordinal; restoreState and GraphFlingListener use
	 * it to turn ordinals back into types.
	 */
	public static final ChartType[] GRAPH_TYPES = ChartType.values();
	/**
	 * It stays null until onAttach seeds it, together with period, from graphState; since seeding
	 * happens only while it is null, a re-attach keeps the type the user chose.
	 */
	public ChartType graphType;
	/**
	 * The period is in days, and 0 means all data; GraphFlingListener falls back to 0 when no
	 * other period is valid.
	 */
	public int period;

	/**
	 * The last graph handed to showGraphView; loadGraph passes it to
	 * IconResolver.instantiateWidget, and onViewCreated re-adds it to a rebuilt pane.
	 */
	public ChartView graphView;
	public GraphSettings graphState;
	public SettingsStore settings;
	
	/**
	 * Receiver unregistered in {@link #onDetach()}.
	 */
	public TimeChangeReceiver shareReceiver;
	
	/**
	 * Observer of the history URI, unregistered in {@link #onDetach()}.
	 */
	private ContentChangeObserver historyObserver;
	
	/**
	 * The menu item for sharing graph screenshots.
	 */
	public MenuItem settingsItem;

	/**
	 * Starts true so that the first onResume() call always loads a graph.
	 */
	public boolean needsRefresh = true;
	public final Handler handler = new Handler();
	public final ChartDataReader updater =
	      new ChartDataReader(13, false);

	/**
	 * Creates the fragment and hands the handler to the progress updater.
	 */
	public GraphsFragment() {
		// The updater and the content observer registered in onAttach() share this one handler.
		this.updater.handler = this.handler;
	}
	
	/**
	 * settings and graphState are created only once per fragment instance, but the observer and
	 * receiver are recreated on every attach and must be released in onDetach.
	 */
	@Override
	public final void onAttach(final Context activity) {
		super.onAttach(activity);
		if (this.settings == null) {
			this.settings = new SettingsStore(
					activity.getApplicationContext());
		}
		if (this.graphState == null) {
			this.graphState = new GraphSettings(
					this.settings);
		}
		if (this.graphType == null) {
			this.graphType = this.graphState.graphType;
			this.period = this.graphState.period;
		}
		
		// The observer is registered with notifyForDescendants true, so it fires for the history
		// URI and any URI below it.
		this.historyObserver =
				new ContentChangeObserver(this, this.handler, 2);
		activity.getContentResolver().registerContentObserver
		      (SleepContract.getHistoryUri(activity), true,
				this.historyObserver);
		this.shareReceiver = new TimeChangeReceiver(
				activity, this);
	}
	
	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
		// Running this after onAttach lets a saved type and period override the defaults taken
		// from graphState.
		this.restoreState(savedInstanceState);
	}
	
	@Override
	public final void onCreateOptionsMenu(final Menu menu,
	      final MenuInflater inflater) {
		inflater.inflate(R.menu.graphs, menu);
		
		//  Keep the share item so its enabled state can be updated.
		this.settingsItem =
		      menu.findItem(R.id.menu_graphs_share);
	}
	
	@Override
	public final View onCreateView(final LayoutInflater inflater,
	      final ViewGroup viewgroup, final Bundle savedInstanceState) {
		// The progress circle becomes the updater's payload, so the updater has no view to show
		// progress on before onCreateView runs.
		final View result = inflater.inflate(
				R.layout.fragment_graphs, viewgroup, false);
		this.updater.payload =
		      (ProgressCircle) result
		            .findViewById(R.id.circular_progress);
		return result;
	}
	
	@Override
	public final void onDestroyView() {
		final View graphFragments = this.getView();
		if (graphFragments != null) {
			final ViewGroup graphPane =
			      (ViewGroup) graphFragments
			            .findViewById(R.id.graph_pane);
			// The graph view is detached here because a view can have only one parent; this lets
			// the retained graphView join a new pane after the view is rebuilt.
			graphPane.removeAllViews();
		}
		
		// Clearing the item makes updateShareEnabled(null) do nothing until onCreateOptionsMenu
		// runs again.
		this.settingsItem = null;
		super.onDestroyView();
	}
	
	@Override
	public final void onDetach() {
		final TimeChangeReceiver shareReceiver =
				this.shareReceiver;
		// requireActivity still succeeds here because the fragment stays attached until
		// super.onDetach().
		final Context context = this.requireActivity();
		if (this.historyObserver != null) {
			context.getContentResolver().unregisterContentObserver(
					this.historyObserver);
			this.historyObserver = null;
		}
		// This throws NullPointerException if no receiver exists, before unregisterReceiver is
		// reached.
		shareReceiver.getClass();
		context.unregisterReceiver(shareReceiver);
		this.shareReceiver = null;
		super.onDetach();
	}
	
	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		if (item.getItemId() == R.id.menu_graphs_hidden_graphs) {
			//  Select the graphs to show
			final AppCompatActivity activity = (AppCompatActivity) this.getActivity();
		    final GraphVisibilityDialog dialog =
					new GraphVisibilityDialog(activity);

			final ChartType iGraphType =
					this.graphType;
			final SettingsStore iSettings =
					this.settings;

			// The dialog gets the current type, this fragment and the settings before
			// populateGraphList and show run.
			dialog.callback = iGraphType;
			dialog.selection = this;
			dialog.settings = iSettings;
			dialog.setTitle(R.string.graphs_configure_available);
			dialog.setCancelable(true);
			dialog.setContentView
			              (R.layout.graphs_configure);
			final ListView mainView =
			      (ListView) dialog.findViewById
			            (R.id.graphsListView);
			final ArrayList dataEntries =
			      new ArrayList<>();

			mainView.setAdapter(new ChoiceAdapter
					(dialog, activity, dataEntries));
			mainView.setTextFilterEnabled(true);
			mainView.setSmoothScrollbarEnabled(true);
			
			dialog.populateGraphList();
			
			mainView.setOnItemClickListener(new ItemClickHandler(dialog, 12));

			final Button reloadButton =
			      (Button) dialog.findViewById
			                   (R.id.button_refresh);
			reloadButton.setOnClickListener(new DialogButtonHandler(dialog, 6));

			dialog.show();
			return true;
		}
		
		if (item.getItemId() == R.id.menu_graphs_share) {
			//  Gather the graph parameters in a Bundle
			final Bundle args = new Bundle();
			// The screenshot fragment receives the type as an ordinal and the period in days,
			// under keys that differ from the saved-state keys.
			args.putInt("sleepmeter.period", this.period);
			args.putInt("sleepmeter.graph_type",
			      this.graphType.ordinal());
			
			//  Replace the graphs fragment with the screenshot setup fragment
		    final FragmentManager fm =
		          this.requireActivity().getSupportFragmentManager();
		    fm.beginTransaction().replace(
		          R.id.fragment_main, ScreenshotSettingsFragment.class,
		          args, null)
		          .addToBackStack(null)
		          .commit();

			return true;
		}
		
		if (item.getItemId() == R.id.menu_graphs_settings) {
			//  Show the guide dialog
			final HelpDialog fragment
			            = new HelpDialog(2, R.string.graphs_screenshot_guide_title,
					R.layout.graph_settings_guide);
			fragment.show(this.getParentFragmentManager(), null);
			return true;
		}
		
		return false;
	}
	
	@Override
	public final void onPrepareOptionsMenu(final Menu menu) {
		// All three items are visible only when Sleepmeter.isNavigationReady is true; the share
		// item also gets its enabled state from storage.
		final boolean dataExists = Sleepmeter.isNavigationReady
		((AppCompatActivity) this.getActivity());
		final MenuItem settings = menu.findItem
		(R.id.menu_graphs_share);
		final MenuItem toggleGraphs = menu.findItem
		(R.id.menu_graphs_hidden_graphs);
		final MenuItem help = menu.findItem
		(R.id.menu_graphs_settings);
		
		if (settings != null) {
			settings.setVisible(dataExists);
			this.updateShareEnabled(settings);
		}

		if (toggleGraphs != null) {
			toggleGraphs.setVisible(dataExists);
		}

		if (help != null) {
			help.setVisible(dataExists);
		}
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// A settings change, or the initial true value of needsRefresh, triggers one loadGraph;
		// the flag is then cleared so later resumes reuse the current graph.
		if (this.graphState.updateFrom(this.settings)) {
			this.needsRefresh = true;
		}
		
		if (this.needsRefresh) {
			this.loadGraph();
			this.needsRefresh = false;
		}
		
		this.updateShareEnabled(null);
	}
	
	
	@Override
	public final void onSaveInstanceState(final Bundle outState) {
		// These are the keys restoreState checks. The type is stored by ordinal, so reordering
		// ChartType changes what an old saved state restores.
		outState.putInt("sleepmeter.graphs.type",
		      this.graphType.ordinal());
		outState.putInt("sleepmeter.graphs.period", this.period);
	}
	
	@Override
	public final void onViewCreated(final View view,
	      final Bundle savedInstanceState) {
		// The restore repeats the one in onCreate; it only copies values from the bundle, so
		// running it twice gives the same result.
		this.restoreState(savedInstanceState);

		// A graph kept from before this view existed is put into the new pane without loading it
		// again.
		final ChartView graphSaved = this.graphView;
		if (graphSaved != null) {
			this.showGraphView(graphSaved);
		}
	}
	
	@Override
	public final void refresh() {
		// Only the share item's enabled state is refreshed; the graph is not reloaded here.
		this.updateShareEnabled(null);
	}
	
	/**
	 * Creates the graph for the current type and period and
	 * starts loading its data.
	 * 
	 * @see		#graphType, #period
	 */
	public final void loadGraph() {
		// instantiateWidget receives the current graphView and may return null, in which case
		// nothing is configured or loaded.
		final ChartView result =
		      IconResolver.instantiateWidget
		            (this.graphType, this.getActivity(), this.settings,
				this.graphView);
		
		if (result != null) {
			((chart.ChartView) result).hasData = false;
			final SettingsStore settings = this.settings;
			settings.getClass();
			// The zoom is read from the GraphFontScaleFactor string preference with default "1.0";
			// a value that is not a number makes parseFloat throw NumberFormatException.
			result.setZoom(Float.parseFloat(settings.prefs
			      .getString("GraphFontScaleFactor", "1.0")));
			result.configure();
			new SleepDataTask(this, result).start();
		}
	}
	
	/**
	 * Restores the graph type and period from a saved state.
	 * 
	 * @param savedInstanceState	The saved state, may be null.
	 */
	public final void restoreState(final Bundle
	      savedInstanceState) {
		// Both keys must be present, or the current values stay; for example, type 2 with period
		// 30 sets graphType to GRAPH_TYPES[2] and period to 30.
		if (savedInstanceState != null
		      && savedInstanceState.containsKey
		            ("sleepmeter.graphs.type")
		      && savedInstanceState.containsKey
		            ("sleepmeter.graphs.period")) {			
			final int graphIndex = savedInstanceState.getInt
			("sleepmeter.graphs.type", this.graphType.ordinal());
			this.graphType = GRAPH_TYPES[graphIndex];
			this.period = savedInstanceState.getInt
			("sleepmeter.graphs.period", this.period);
		}
	}
	
	/**
	 * Shows the given graph in the graph pane.
	 * 
	 * @param library	The graph to show.
	 */
	public final void showGraphView(final ChartView library) {
		// The graph is stored even when no view exists, so onViewCreated can show it later.
		this.graphView = library;
		final View getView = this.getView();
		if (getView == null) {
			//  View hierarchy not created
			return;
		}
		
		final View result = (View) library;

		final ViewGroup reference = (ViewGroup)
		      getView.findViewById(R.id.graph_pane);
		// The pane holds only one graph, so earlier children are removed before the new one is
		// added.
		reference.removeAllViews();
		final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams
		(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT,
				Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL
				| Gravity.FILL);
		reference.addView(result, lp);
		result.setClickable(true);
		
		//  Navigate through the graphs with touch gestures
		result.setOnTouchListener(new GraphTouchListener(this));
	}

	/**
	 * Enables {@link #settingsItem} only while external storage
	 * is mounted.
	 * 
	 * @param shareItem		The screenshot share item. Use current
	 * if it's null.
	 */
	public final void updateShareEnabled(MenuItem shareItem) {
		if (shareItem == null) {
			shareItem = this.settingsItem;
		}
		
		if (shareItem != null) {
			//  Screenshots require external storage
			final boolean iInternalSid = Environment
			      .getExternalStorageState()
			      .equals(Environment.MEDIA_MOUNTED);
			shareItem.setEnabled(iInternalSid);
		}
	}
	
	@Override
	public final void onLowMemory() {
		super.onLowMemory();
		// The cached graph is dropped only when there is no view to show it in; a graph on screen
		// is kept.
		if (this.graphView != null) {
			final View m = this.getView();
			if (m == null) {
				//  View hierarchy not created
				this.graphView = null;
			}
		}
	}

	@Override
	public final void onConfigurationChanged(final Configuration iConfig) {
		super.onConfigurationChanged(iConfig);
		// Same reload rule as onResume(), but the share item is not refreshed.
		if (this.graphState.updateFrom(this.settings)) {
			this.needsRefresh = true;
		}

		if (this.needsRefresh) {
			this.loadGraph();
			this.needsRefresh = false;
		}
	}
}
