/*
 * Lets the user choose graph types, a period, a size, an orientation, a color scheme and an
 * action, then hands them to a ScreenshotTask. onCreate restores each spinner from
 * PreferenceStore. It does this by finding the saved string in a string-array resource and
 * selecting that index. startScreenshot reads the positions back through the same arrays,
 * optionally saves them, and starts the task with this activity's Handler. The selectedGraphs
 * field drives both the graphs button label and the task input. When it is empty, the graph type
 * passed in the launching intent's extras is used instead.
 */
package com.rennotec.android.applications.sleepmeter;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;

public class CreateGraphScreenshotsActivity extends android.support.v7.app.e {
	/**
	 * Created in onCreate, so it is bound to the thread that runs onCreate; ScreenshotTask
	 * receives it in startScreenshot.
	 */
	private Handler handler;
	private PreferenceStore settings;

	/**
	 * Graph types to capture, restored from the serialized preference. An empty selection means
	 * fall back to the intent's "sleepmeter.graph_type" extra.
	 */
	EnumSelection selectedGraphs;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(LayoutResources.graphs_screenshot_dialog);

		settings = new PreferenceStore(this);
		handler = new Handler();
		Bundle extras = getIntent().getExtras();

		Button graphsButton = (Button) findViewById(IdResources.graphs_screenshot_graphs_button);
		Spinner periodSpinner = (Spinner) findViewById(IdResources.graphs_screenshot_period_spinner);
		Spinner sizeSpinner = (Spinner) findViewById(IdResources.graphs_screenshot_size_spinner);
		Spinner orientationSpinner = (Spinner) findViewById(IdResources.graphs_screenshot_orientation_spinner);
		Spinner colorSchemeSpinner = (Spinner) findViewById(IdResources.graphs_screenshot_color_scheme_spinner);
		Spinner actionSpinner = (Spinner) findViewById(IdResources.graphs_screenshot_action_spinner);

		// Must be assigned before updateGraphsButton runs, since the label is computed from it.
		selectedGraphs = new EnumSelection(GraphType.class, settings.getString(PreferenceKeys.GRAPH_SCREENSHOT_GRAPHS));
		updateGraphsButton();

		// Initialize and set the period value based on the last used settings
		// or the requested period
		String[] periodValues = getResources().getStringArray(ArrayResources.preferences_statistics_relative_period_values);
		String periodValue = settings.getString(PreferenceKeys.GRAPH_SCREENSHOT_PERIOD);
		// With no saved period, the intent's "sleepmeter.period" extra is turned into a string so
		// it can be matched against the string values. For example, 7 becomes "7". A missing extra
		// gives "-1", which selects nothing unless the array holds that value, so the spinner
		// keeps its first entry.
		if (periodValue == null) {
			periodValue = Integer.toString(extras.getInt("sleepmeter.period", -1));
		}
		// The matched index becomes the spinner position because startScreenshot reads
		// periodValues at the spinner's position, so the entries and values arrays must stay
		// parallel.
		for (int i = 0; i < periodValues.length; i++) {
			if (periodValue.equals(periodValues[i])) {
				periodSpinner.setSelection(i);
				break;
			}
		}

		// Initialize and set the size value based on the last used setting
		String[] sizeValues = getResources().getStringArray(ArrayResources.graphs_screenshot_sizes);
		// Size is matched against the displayed sizes array itself, because startScreenshot reads
		// the selected item text rather than a separate values array.
		String sizeValue = settings.getString(PreferenceKeys.GRAPH_SCREENSHOT_SIZE);
		for (int i = 0; i < sizeValues.length; i++) {
			if (sizeValue.equals(sizeValues[i])) {
				sizeSpinner.setSelection(i);
				break;
			}
		}

		// Initialize and set the orientation value based on the last used
		// setting
		String[] orientationValues = getResources().getStringArray(ArrayResources.graphs_screenshot_orientation_values);
		String orientationValue = settings.getString(PreferenceKeys.GRAPH_SCREENSHOT_ORIENTATION);
		for (int i = 0; i < orientationValues.length; i++) {
			if (orientationValue.equals(orientationValues[i])) {
				orientationSpinner.setSelection(i);
				break;
			}
		}

		// Initialize and set the color scheme value based on the last used
		// setting
		String[] colorSchemeValues = getResources().getStringArray(ArrayResources.graphs_screenshot_color_scheme_values);
		String colorSchemeValue = settings.getString(PreferenceKeys.GRAPH_SCREENSHOT_COLORS);
		for (int i = 0; i < colorSchemeValues.length; i++) {
			if (colorSchemeValue.equals(colorSchemeValues[i])) {
				colorSchemeSpinner.setSelection(i);
				break;
			}
		}

		// Initialize and set the action value based on the last used setting
		String[] actionValues = getResources().getStringArray(ArrayResources.graphs_screenshot_action_values);
		String actionValue = settings.getString(PreferenceKeys.GRAPH_SCREENSHOT_ACTION);
		for (int i = 0; i < actionValues.length; i++) {
			if (actionValue.equals(actionValues[i])) {
				actionSpinner.setSelection(i);
				break;
			}
		}

		// Only allow graph selection where the platform supports sending multiple items
		boolean hasSendMultipleAction = false;
		// Looks up the ACTION_SEND_MULTIPLE field on Intent by reflection; if the platform lacks
		// it, the button is disabled and the graph selection cannot be changed here.
		try {
			Intent.class.getDeclaredField("ACTION_SEND_MULTIPLE");
			hasSendMultipleAction = true;
		} catch (NoSuchFieldException e) {
		}
		if (hasSendMultipleAction) {
			graphsButton.setOnClickListener(new ScreenshotClickListener(this));
		} else {
			graphsButton.setEnabled(false);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(MenuResources.graphs_screenshot_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Stays false unless one of this menu's three items matched, in which case the base class
		// handles the item.
		boolean result = false;
		int itemId = item.getItemId();

		if (itemId == IdResources.graphs_screenshot_menu_item_do_it) {
			startScreenshot();
			result = true;
		} else if (itemId == IdResources.graphs_screenshot_menu_item_help) {
			showHelpDialog();
			result = true;
		} else if (itemId == IdResources.graphs_screenshot_menu_item_cancel) {
			finish();
			result = true;
		}

		if (!result) {
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	final void updateGraphsButton() {
		Button graphsButton = (Button) findViewById(IdResources.graphs_screenshot_graphs_button);
		// Zero or one graph shows that graph's description. An empty selection uses the intent's
		// ordinal, where 0 means the first GraphType constant. The enum name is looked up in the
		// values array and the parallel descriptions array gives the text. There is no break, so a
		// duplicated name uses the last match. No match leaves the label unchanged.
		if (selectedGraphs.isEmpty() || selectedGraphs.size() == 1) {
			GraphType currentGraphType = selectedGraphs.isEmpty()
					? GraphType.values()[getIntent().getExtras().getInt("sleepmeter.graph_type", 0)]
					: (GraphType)selectedGraphs.iterator().next();
			String[] graphEnumValues = getResources().getStringArray(ArrayResources.preferences_graph_type_values);
			String[] graphDescriptions = getResources().getStringArray(ArrayResources.preferences_graph_type_descriptions);
			for (int i = 0; i < graphEnumValues.length; i++) {
				if (currentGraphType.name().equals(graphEnumValues[i])) {
					graphsButton.setText(graphDescriptions[i]);
				}
			}
		} else {
			// Two or more graphs show a formatted label with the count as its argument, for
			// example 3 for three selected graphs.
			graphsButton.setText(getResources().getString(
					StringResources.graphs_screenshot_multiple_graphs_selected_button_label,
					selectedGraphs.size()));
		}
	}

	private void startScreenshot() {
		Spinner periodSpinner = (Spinner) findViewById(IdResources.graphs_screenshot_period_spinner);
		Spinner sizeSpinner = (Spinner) findViewById(IdResources.graphs_screenshot_size_spinner);
		Spinner orientationSpinner = (Spinner) findViewById(IdResources.graphs_screenshot_orientation_spinner);
		Spinner colorSchemeSpinner = (Spinner) findViewById(IdResources.graphs_screenshot_color_scheme_spinner);
		Spinner actionSpinner = (Spinner) findViewById(IdResources.graphs_screenshot_action_spinner);
		CheckBox rememberSettings = (CheckBox) findViewById(IdResources.graphs_screenshot_remember_settings_checkbox);

		String[] periodValues = getResources().getStringArray(ArrayResources.preferences_statistics_relative_period_values);
		String[] orientationValues = getResources().getStringArray(ArrayResources.graphs_screenshot_orientation_values);
		String[] colorSchemeValues = getResources().getStringArray(ArrayResources.graphs_screenshot_color_scheme_values);
		String[] actionValues = getResources().getStringArray(ArrayResources.graphs_screenshot_action_values);
		try {
			// The displayed text is cast to String, so a non-String item throws
			// ClassCastException, which is caught below.
			String size = (String) sizeSpinner.getSelectedItem();
			// getSelectedItemPosition returns -1 when nothing is selected, which throws
			// ArrayIndexOutOfBoundsException and ends the activity through the catch.
			String period = periodValues[periodSpinner.getSelectedItemPosition()];
			String orientation = orientationValues[orientationSpinner.getSelectedItemPosition()];
			String colorScheme = colorSchemeValues[colorSchemeSpinner.getSelectedItemPosition()];
			String action = actionValues[actionSpinner.getSelectedItemPosition()];

			// Everything is saved, including the graph selection, only when the box is checked;
			// the next onCreate restores these values.
			if (rememberSettings.isChecked()) {
				settings.setString(PreferenceKeys.GRAPH_SCREENSHOT_GRAPHS, selectedGraphs.serialize());
				settings.setString(PreferenceKeys.GRAPH_SCREENSHOT_PERIOD, period);
				settings.setString(PreferenceKeys.GRAPH_SCREENSHOT_SIZE, size);
				settings.setString(PreferenceKeys.GRAPH_SCREENSHOT_ORIENTATION, orientation);
				settings.setString(PreferenceKeys.GRAPH_SCREENSHOT_COLORS, colorScheme);
				settings.setString(PreferenceKeys.GRAPH_SCREENSHOT_ACTION, action);
			}

			EnumSelection graphsToProcess = selectedGraphs;
			// The fallback selection is built separately, so an empty selectedGraphs, and any
			// empty value saved above, stays empty and keeps deferring to the intent.
			if (selectedGraphs.isEmpty()) {
				graphsToProcess = new EnumSelection(GraphType.class);
				graphsToProcess.add(GraphType.values()[getIntent().getExtras().getInt("sleepmeter.graph_type", 0)]);
			}
			ScreenshotTask screenshotTask = new ScreenshotTask(graphsToProcess, period, size,
					orientation, colorScheme, action, settings, this, handler);
			// The activity stays open after the task starts; the task receives this activity and
			// the handler.
			screenshotTask.start();
		} catch (ArrayIndexOutOfBoundsException e1) {
			finish();
		} catch (ClassCastException e2) {
			finish();
		}
	}

	/**
	 * Shows a cancelable help dialog whose OK button is handled by HelpClickListener.
	 */
	private void showHelpDialog() {
		new AlertDialog.Builder(this)
		.setTitle(StringResources.graphs_screenshot_help_dialog_title)
		.setCancelable(true)
		.setMessage(StringResources.help_graphs_screenshot)
		.setPositiveButton(StringResources.atk_general_okay_dialog_button_label, new HelpClickListener(this))
		.create().show();
	}
}
