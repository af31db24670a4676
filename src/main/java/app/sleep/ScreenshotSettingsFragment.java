/*
 * Lets the user set options for graph screenshots and starts the worker that makes them.
 * onViewCreated creates the settings store and handler, restores the stored graph set and the
 * stored or passed default for each spinner, and wires the buttons. startScreenshots, run from the
 * do_it menu item, reads the spinners back and starts a CreateGraphScreenshotsThread.
 * selectedGraphs is the shared state: updateGraphLabel shows it on the graph button and
 * startScreenshots sends it to the worker.
 */
package app.sleep;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

public class ScreenshotSettingsFragment extends Fragment {
	/**
	 * These stay null until onViewCreated sets them, so startScreenshots and updateGraphLabel
	 * depend on it having run.
	 */
	public SettingsStore prefs;
	public Handler handler;
	public EnumSetValue selectedGraphs;
	public ChartType graphType;
	
	@Override
	public final void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// Without this, onCreateOptionsMenu and onOptionsItemSelected are not called for this
		// fragment.
		setHasOptionsMenu(true);
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		// Returning true marks the item as handled; other ids return false so the activity may
		// handle them.
		boolean result = false;
		int id = item.getItemId();
		if (id == R.id.help) {
			AlertDialog.Builder builder = new AlertDialog.Builder(requireContext())
				.setTitle(R.string.graphs)
				.setCancelable(true)
				.setMessage(R.string.graph_screenshots_help_message)
				.setPositiveButton(R.string.close,
					new DismissClickListener(0));
			builder.create().show();
			result = true;
		} else if (id == android.R.id.home) {
			requireActivity().getSupportFragmentManager().popBackStack();
			result = true;
		} else if (id == R.id.do_it) {
			startScreenshots();
			result = true;
		}
		return result;
	}
	
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		requireActivity().getMenuInflater().inflate(R.menu.graphing, menu);
	}
	
	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		// The graphing menu's edit group stays hidden on this screen.
		menu.setGroupVisible(R.id.editGroup, false);
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		ActionBar toolbar = ((AppCompatActivity) requireActivity()).getSupportActionBar();
		if (toolbar != null) {
			toolbar.setDisplayHomeAsUpEnabled(true);
			toolbar.show();
			toolbar.setTitle(R.string.graph_screenshots);
		}
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.graph_screenshot_options, container, false);
	}
	
	@Override
	public final void onViewCreated(View view, Bundle savedInstanceState) {
		Context context = requireContext();
		prefs = new SettingsStore(context);
		// new Handler() binds to the looper of the calling thread, here the main thread, and is
		// passed to the worker in startScreenshots.
		handler = new Handler();
		// The graphs screen's int argument is used as an index into ChartType.values(), so it must
		// be a valid ordinal. Without arguments, index 0 (the first constant) is used.
		Bundle arguments = getArguments();
		graphType = ChartType.values()[arguments != null ? arguments.getInt("sleepmeter.graph_type", 0) : 0];
		
		Button graphsButton = (Button)view.findViewById(R.id.screenshot_graph);
		View cancelButton = view.findViewById(R.id.screenshot_cancel);
		Spinner sizeSpinner = (Spinner)view.findViewById(R.id.screenshot_size);
		Spinner periodSpinner = (Spinner)view.findViewById(R.id.screenshot_period);
		Spinner orientationSpinner = (Spinner)view.findViewById(R.id.screenshot_orientation);
		Spinner colorSpinner = (Spinner)view.findViewById(R.id.screenshot_colors);
		Spinner saveSpinner = (Spinner)view.findViewById(R.id.save_action);
		
		String screenshotGraphs = prefs.prefs.getString("GraphDefaultScreenshotGraphs", null);
		// The graph set is stored as one string; with nothing stored, null is passed.
		selectedGraphs = new EnumSetValue(screenshotGraphs);
		updateGraphLabel();
		
		String[] periods = getResources().getStringArray(R.array.periods);
		String defaultPeriod = prefs.prefs.getString("GraphDefaultScreenshotPeriod", null);
		// With no stored period, the "sleepmeter.period" argument is used as a decimal string, or
		// "-1" when there are no arguments. It only selects something if it equals an entry of
		// R.array.periods.
		if (defaultPeriod == null) {
			defaultPeriod = Integer.toString(arguments != null ? arguments.getInt("sleepmeter.period", -1) : -1);
		}
		// Each spinner is matched by exact string against its array; a stored value that equals no
		// entry leaves the spinner's selection as it was.
		for (int i = 0; i < periods.length; i++) {
			if (defaultPeriod.equals(periods[i])) {
				periodSpinner.setSelection(i);
				break;
			}
		}
		
		String[] sizes = getResources().getStringArray(R.array.screenshot_sizes);
		// Defaults such as 800x600 only take effect if they equal an entry of the matching array.
		String defaultSize = prefs.prefs.getString("GraphDefaultScreenshotSize", "800x600");
		for (int i = 0; i < sizes.length; i++) {
			if (defaultSize.equals(sizes[i])) {
				sizeSpinner.setSelection(i);
				break;
			}
		}
		
		String[] orientations = getResources().getStringArray(R.array.screenshot_orientations);
		String defaultOrientation = prefs.prefs.getString("GraphDefaultScreenshotOrientation", "LANDSCAPE");
		for (int i = 0; i < orientations.length; i++) {
			if (defaultOrientation.equals(orientations[i])) {
				orientationSpinner.setSelection(i);
				break;
			}
		}
		
		String[] colors = getResources().getStringArray(R.array.screenshot_colors);
		String defaultColors = prefs.prefs.getString("GraphDefaultScreenshotColors", "DEFAULT");
		for (int i = 0; i < colors.length; i++) {
			if (defaultColors.equals(colors[i])) {
				colorSpinner.setSelection(i);
				break;
			}
		}

		String[] saveActions = getResources().getStringArray(R.array.save_actions);
		String defaultSaveAction = prefs.prefs.getString("GraphDefaultScreenshotAction", "SAVE");
		for (int i = 0; i < saveActions.length; i++) {
			if (defaultSaveAction.equals(saveActions[i])) {
				saveSpinner.setSelection(i);
				break;
			}
		}
		
		// The graph button's listener receives this fragment and the root view; cancel pops the
		// back stack like the Up item.
		graphsButton.setOnClickListener(new ActionClickListener2(this, 0, view));
		cancelButton.setOnClickListener(v -> requireActivity().getSupportFragmentManager().popBackStack());
	}
	
	public final void updateGraphLabel() {
		Button button = (Button)requireActivity().findViewById(R.id.screenshot_graph);
		// Two or more graphs show a count; zero or one show that graph's label.
		if (!selectedGraphs.isEmpty() && selectedGraphs.size() != 1) {
			button.setText(getResources().getString(R.string.plural_graphs, selectedGraphs.size()));
		} else {
			// With nothing selected, the type restored in onViewCreated labels the button.
			ChartType useType = selectedGraphs.isEmpty() ? graphType : (ChartType)selectedGraphs.iterator().next();
			String[] values = getResources().getStringArray(R.array.graph_type_values);
			String[] labels = getResources().getStringArray(R.array.graph_types);
			// There is no break, so if several values match, the last label wins; no match leaves
			// the button text unchanged.
			for (int i = 0; i < values.length; i++) {
				if (useType.name().equals(values[i])) {
					button.setText(labels[i]);
				}
			}
		}
	}

	/**
	 * Starts the screenshot worker with the chosen graphs and the spinners' values. With no graph
	 * chosen, the graph the screen was opened from is taken, for this run only.
	 */
	public final void startScreenshots() {
		View view = getView();
		String size = (String)((Spinner)view.findViewById(R.id.screenshot_size)).getSelectedItem();
		// Except for size, which is read as the selected item, each value is taken by position
		// from its string array, so each spinner's entries must be in the same order as that
		// array.
		String period = getResources().getStringArray(R.array.periods)[((Spinner)view.findViewById(R.id.screenshot_period)).getSelectedItemPosition()];
		String orientation = getResources().getStringArray(R.array.screenshot_orientations)[((Spinner)view.findViewById(R.id.screenshot_orientation)).getSelectedItemPosition()];
		String colors = getResources().getStringArray(R.array.screenshot_colors)[((Spinner)view.findViewById(R.id.screenshot_colors)).getSelectedItemPosition()];
		String action = getResources().getStringArray(R.array.save_actions)[((Spinner)view.findViewById(R.id.save_action)).getSelectedItemPosition()];
		// The fallback builds a new set, so selectedGraphs stays empty and the label still follows
		// graphType.
		EnumSetValue graphs = selectedGraphs;
		if (graphs.isEmpty()) {
			graphs = new EnumSetValue((String)null);
			graphs.add(graphType);
		}
		new CreateGraphScreenshotsThread(graphs, period, size, orientation, colors, action, prefs,
				(AppCompatActivity)requireActivity(), handler).start();
	}
}
