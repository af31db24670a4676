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
import androidx.fragment.app.q_2;
import ui.ToolbarController;

/**
 * Screen for choosing graph screenshot options. Each spinner starts at the entry that matches the
 * stored preference; if no entry matches, the spinner keeps its layout default.
 */
public class ScreenshotSettingsFragment extends q_2 {
	public PreferencesHolder prefs;
	public Handler handler;
	public EnumSetValue selectedGraphs;
	public ChartType graphType;
	
	@Override
	public final void K(Bundle bundle) {
		super.K(bundle);
		h0();
	}
	
	@Override
	public final boolean Q(MenuItem item) {
		boolean result = false;
		int id = item.getItemId();
		if (id == R.id.help) {
			AlertDialog.Builder builder = new AlertDialog.Builder(c0())
				.setTitle(R.string.graphs)
				.setCancelable(true)
				.setMessage(R.string.graph_screenshots_help_message)
				.setPositiveButton(R.string.close,
					new DismissClickListener(0));
			builder.create().show();
			result = true;
		} else if (id == android.R.id.home) {
			b0().l().K();
			result = true;
		}
		return result;
	}
	
	@Override
	public final void L(Menu menu, MenuInflater inflater) {
		b0().getMenuInflater().inflate(R.menu.graphing, menu);
	}
	
	@Override
	public final void S(Menu menu) {
		menu.setGroupVisible(R.id.editGroup, false);
	}
	
	@Override
	public final void T() {
		I = true;
		ToolbarController toolbar = b0().k();
		// The toolbar can be null. In that case the home arrow and the title are not set, and
		// nothing else changes.
		if (toolbar != null) {
			toolbar.setDisplayHomeAsUpEnabled(true);
			toolbar.show();
			toolbar.setTitle(R.string.graph_screenshots);
		}
	}
	
	@Override
	public final View M(LayoutInflater inflater, ViewGroup container) {
		return inflater.inflate(R.layout.graph_screenshot_options, container, false);
	}
	
	@Override
	public final void X(View view, Bundle savedInstanceState) {
		Context context = c0();
		prefs = new PreferencesHolder(context);
		handler = new Handler();
		// The saved int is used as an index into ChartType.values(), so it must be a valid
		// ordinal. Without saved state, index 0 (the first constant) is used.
		graphType = ChartType.values()[savedInstanceState != null ? savedInstanceState.getInt("sleepmeter.graph_type", 0) : 0];
		
		Button graphsButton = (Button)view.findViewById(R.id.screenshot_graph);
		View cancelButton = view.findViewById(R.id.screenshot_cancel);
		Spinner sizeSpinner = (Spinner)view.findViewById(R.id.screenshot_size);
		Spinner periodSpinner = (Spinner)view.findViewById(R.id.screenshot_period);
		Spinner orientationSpinner = (Spinner)view.findViewById(R.id.screenshot_orientation);
		Spinner colorSpinner = (Spinner)view.findViewById(R.id.screenshot_colors);
		Spinner saveSpinner = (Spinner)view.findViewById(R.id.save_action);
		
		String screenshotGraphs = prefs.sharedPreferences.getString("GraphDefaultScreenshotGraphs", null);
		selectedGraphs = new EnumSetValue(screenshotGraphs);
		updateGraphLabel();
		
		String[] periods = F().getStringArray(R.array.periods);
		String defaultPeriod = prefs.sharedPreferences.getString("GraphDefaultScreenshotPeriod", null);
		// With no stored period, the saved "sleepmeter.period" int is used as a decimal string, or
		// "-1" when there is no saved state. It only selects something if it equals an entry of
		// R.array.periods.
		if (defaultPeriod == null) {
			defaultPeriod = Integer.toString(savedInstanceState != null ? savedInstanceState.getInt("sleepmeter.period", -1) : -1);
		}
		// The first equal entry wins. Comparison is exact and case-sensitive.
		for (int i = 0; i < periods.length; i++) {
			if (defaultPeriod.equals(periods[i])) {
				periodSpinner.setSelection(i);
				break;
			}
		}
		
		String[] sizes = F().getStringArray(R.array.screenshot_sizes);
		// "800x600" applies only when the preference is absent. A stored value outside
		// R.array.screenshot_sizes leaves the spinner unchanged.
		String defaultSize = prefs.sharedPreferences.getString("GraphDefaultScreenshotSize", "800x600");
		for (int i = 0; i < sizes.length; i++) {
			if (defaultSize.equals(sizes[i])) {
				sizeSpinner.setSelection(i);
				break;
			}
		}
		
		String[] orientations = F().getStringArray(R.array.screenshot_orientations);
		String defaultOrientation = prefs.sharedPreferences.getString("GraphDefaultScreenshotOrientation", "LANDSCAPE");
		for (int i = 0; i < orientations.length; i++) {
			if (defaultOrientation.equals(orientations[i])) {
				orientationSpinner.setSelection(i);
				break;
			}
		}
		
		String[] colors = F().getStringArray(R.array.screenshot_colors);
		String defaultColors = prefs.sharedPreferences.getString("GraphDefaultScreenshotColors", "DEFAULT");
		for (int i = 0; i < colors.length; i++) {
			if (defaultColors.equals(colors[i])) {
				colorSpinner.setSelection(i);
				break;
			}
		}

		String[] saveActions = F().getStringArray(R.array.save_actions);
		String defaultSaveAction = prefs.sharedPreferences.getString("GraphDefaultScreenshotAction", "SAVE");
		for (int i = 0; i < saveActions.length; i++) {
			if (defaultSaveAction.equals(saveActions[i])) {
				saveSpinner.setSelection(i);
				break;
			}
		}
		
		graphsButton.setOnClickListener(new ActionClickListener2(this, 0, view));
		cancelButton.setOnClickListener(new com.google.android.material.datepicker.l_2(this, 4));
	}
	
	public final void updateGraphLabel() {
		Button button = (Button)b0().findViewById(R.id.screenshot_graph);
		// Two or more selected graphs show a count label. Zero or one falls through to the single
		// type name.
		if (!selectedGraphs.isEmpty() && selectedGraphs.size() != 1) {
			button.setText(F().getString(R.string.plural_graphs, selectedGraphs.size()));
		} else {
			// With nothing selected, the type restored in X labels the button.
			ChartType useType = selectedGraphs.isEmpty() ? graphType : (ChartType)selectedGraphs.iterator().next();
			String[] values = F().getStringArray(R.array.graph_type_values);
			String[] labels = F().getStringArray(R.array.graph_types);
			// graph_type_values and graph_types are parallel arrays: values[i] is labelled by
			// labels[i]. There is no break, so the last match sets the text. No match leaves the
			// button text as it was.
			for (int i = 0; i < values.length; i++) {
				if (useType.name().equals(values[i])) {
					button.setText(labels[i]);
				}
			}
		}
	}
}
