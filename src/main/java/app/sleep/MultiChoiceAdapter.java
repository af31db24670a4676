/*
 * Supplies checkable rows for a multiple-choice dialog, taking each row's checked state from a
 * selection object passed in as source. The mode decides both how source is cast and how a row
 * gets its label. Mode 0 reads the dream-type name and id string arrays, modes 1 and 3 test a
 * SelectionSet, and mode 2 tests a BedtimeLabelFormatter. Any other mode, including the 4 set by
 * the WeekendPreference constructor, tests day numbers. Every constructor uses the platform
 * multichoice row layout, and getView reuses convertView when one is given.
 */
package app.sleep;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import labels.BedtimeLabelFormatter;

import com.rennotec.android.applications.sleepmeter.preferences.WeekendPreference;

import java.util.ArrayList;
import java.util.TreeSet;

public final class MultiChoiceAdapter extends ArrayAdapter {
	/**
	 * The selection object, whose type must match mode. getView casts it without checking, so a
	 * mismatch throws ClassCastException.
	 */
	public final Object source;
	public final int layout;
	public final int mode;

	public MultiChoiceAdapter(final WeekendPreference parent, final Context context, final String[] items) {
		super(context, android.R.layout.select_dialog_multichoice, items);
		mode = 4;
		source = parent;
		layout = android.R.layout.select_dialog_multichoice;
	}

	public MultiChoiceAdapter(final Context context, final ArrayList items, final Object source, final int mode) {
		super(context, android.R.layout.select_dialog_multichoice, items);
		this.mode = mode;
		layout = android.R.layout.select_dialog_multichoice;
		this.source = source;
	}

	/**
	 * Mode 0: the row labels come from the list_dream_types array, and source is the set of
	 * DreamType values already chosen.
	 */
	public MultiChoiceAdapter(final Context context, final TreeSet<DreamType> source) {
		super(context, android.R.layout.select_dialog_multichoice, context.getResources().getStringArray(R.array.list_dream_types));
		mode = 0;
		layout = android.R.layout.select_dialog_multichoice;
		this.source = source;
	}

	public MultiChoiceAdapter(final Context context, final Object[] items, final Object source, final int mode) {
		super(context, android.R.layout.select_dialog_multichoice, items);
		this.mode = mode;
		layout = android.R.layout.select_dialog_multichoice;
		this.source = source;
	}

	@Override
	public final View getView(final int position, final View convertView, final ViewGroup parent) {
		switch (mode) {
			default -> {
				var v = convertView != null ? (CheckedTextView) convertView
						: (CheckedTextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
				// Days are counted from 1, so row 0 is checked when selectedDays holds 1, and row
				// 6 when it holds 7.
				v.setChecked(((WeekendPreference) source).selectedDays.contains(position + 1));
				v.setText((CharSequence) this.getItem(position));
				return v;
			}
			case 3 -> {
				var aid = (Aid) this.getItem(position);
				var v = convertView != null ? (CheckedTextView) convertView
						: (CheckedTextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
				if (aid != null) {
					v.setText(aid.getName());
					v.setChecked(((SelectionSet) source).items.contains(aid));
				}
				return v;
			}
			case 2 -> {
				var item = (PresetItem) this.getItem(position);
				var v = convertView != null ? (CheckedTextView) convertView
						: (CheckedTextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
				if (item != null) {
					v.setText(item.getLabel());
					v.setChecked(((BedtimeLabelFormatter) source).items.contains(item));
				}
				return v;
			}
			case 1 -> {
				var aid = (Sound) this.getItem(position);
				var v = convertView != null ? (CheckedTextView) convertView
						: (CheckedTextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
				if (aid != null) {
					v.setText(aid.getLabel());
					v.setChecked(((SelectionSet) source).items.contains(aid));
				}
				return v;
			}
			case 0 -> {
				var v = convertView != null ? (CheckedTextView) convertView
						: (CheckedTextView) LayoutInflater.from(getContext()).inflate(layout, parent, false);
				// The ids array is read in parallel with the names, so both arrays must list their
				// entries in the same order. For example, position 2 takes the name and the id at
				// index 2.
				var resourceIds = getContext().getResources().getStringArray(R.array.list_dream_type_ids);
				v.setText(getContext().getResources().getStringArray(R.array.list_dream_types)[position]);

				try {
					v.setChecked(((TreeSet<DreamType>) source).contains(DreamType.valueOf(resourceIds[position])));
				} catch (IllegalArgumentException ignored) {
					v.setChecked(false);
				}

				return v;
			}
		}
	}
}
