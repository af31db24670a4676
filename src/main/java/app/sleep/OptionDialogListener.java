/*
 * Opens one of four dialogs from the record screen, picked by the action code fixed at
 * construction: a multi-choice list of aids, a list of preset time ranges, a multi-choice list of
 * hindrances, or a multi-choice list of tags. The three list dialogs share one pattern. Each has a
 * MultiChoiceAdapter filled from a RecordFragment list method and the fragment's matching
 * selection field, plus select-all, select-none and close or edit buttons whose listeners get this
 * object and an action code. The time-range dialog turns typical times from the fragment's
 * preferences into millisecond timestamps and hands all of them to a TimeChoiceListener.
 */
package app.sleep;

import android.app.AlertDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

public final class OptionDialogListener implements View.OnClickListener {
	public final int action;
	public final RecordFragment parent;
	
	public OptionDialogListener(RecordFragment parent, int action) {
		this.action = action;
		this.parent = parent;
	}
	
	@Override
	public final void onClick(View v) {
		// Codes 0, 1 and 2 pick the aids, time-range and hindrances dialogs; any other code opens
		// the tags dialog.
		switch (action) {
			case 0: {
				final Dialog dialog = new Dialog(parent.requireActivity());
				dialog.setTitle(R.string.aids);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.record_filter);
				ListView list = (ListView)dialog.findViewById(R.id.listview);
				// Items come from RecordFragment.listAids and the selection from the fragment's
				// aids field.
				final MultiChoiceAdapter adapter = new MultiChoiceAdapter(parent.requireActivity(), RecordFragment.listAids(parent, false), parent.aids, 1);
				list.setAdapter(adapter);
				list.setTextFilterEnabled(true);
				list.setSmoothScrollbarEnabled(true);
				list.setOnItemClickListener(new ItemClickHandler(this, 2));
				
				Button all = (Button)dialog.findViewById(R.id.select_all);
				all.setOnClickListener(new FilterClickListener(this, adapter, 0));
				Button none = (Button)dialog.findViewById(R.id.select_none);
				none.setOnClickListener(new FilterClickListener(this, adapter, 1));
				Button close = (Button)dialog.findViewById(R.id.close);
				close.setOnClickListener(new ActionClickListener2(this, 3, dialog));
				
				dialog.show();
				break;
			}
			case 1: {
				TruncatedCalendar od = new TruncatedCalendar();
				TruncatedCalendar ot = new TruncatedCalendar();
				TruncatedCalendar oh = new TruncatedCalendar();
				// Stored times are minutes after midnight: the default bedtime 1370 splits into
				// hour 22 and minute 50, and the default wake time 420 into 7:00.
				int typicalBedtimeMinutes = parent.preferences.prefs.getInt("RecordTypicalBedtimeMinutes", 1370);
				int fallAsleepMinutes = parent.preferences.prefs.getInt("RecordTypicalFallAsleepMinutes", 10);
				int waketimeMinutes = parent.preferences.prefs.getInt("RecordTypicalWaketimeMinutes", 420);
				// This holds the hour, not minutes: division by 60 gives the hour and the
				// remainder gives the minute.
				int bedtimeOffsetMinutes = typicalBedtimeMinutes / 60;
				int realBedtimeMinutes = typicalBedtimeMinutes % 60;
				od.set(Calendar.HOUR_OF_DAY, bedtimeOffsetMinutes);
				od.set(Calendar.MINUTE, realBedtimeMinutes);
				// Wraps the sum into one day, 0 to 1439, so the hour set below is valid: 1435 plus
				// 10 gives 1445, wrapped to 5, which is 00:05; a negative sum gains 1440.
				int realfallAsleepMinutes = typicalBedtimeMinutes + fallAsleepMinutes >= 24 * 60 ?
						typicalBedtimeMinutes + fallAsleepMinutes - 24 * 60 :
						typicalBedtimeMinutes + fallAsleepMinutes < 0 ?
						typicalBedtimeMinutes + fallAsleepMinutes + 24 * 60 :
						typicalBedtimeMinutes + fallAsleepMinutes;
				int fallAsleepTimeOffsetMinutes = realfallAsleepMinutes / 60;
				int realfallAsleepTimeMinutes = realfallAsleepMinutes % 60;
				ot.set(Calendar.HOUR_OF_DAY, fallAsleepTimeOffsetMinutes);
				ot.set(Calendar.MINUTE, realfallAsleepTimeMinutes);
				int waketimeOffsetMinutes = waketimeMinutes / 60;
				int realWaketimeMinutes = waketimeMinutes % 60;
				oh.set(Calendar.HOUR_OF_DAY, waketimeOffsetMinutes);
				oh.set(Calendar.MINUTE, realWaketimeMinutes);
				
				// A time later in the day than the wake time belongs to the day before, so that
				// calendar steps back a day: with the defaults 1370 > 420, so bedtime is 22:50 of
				// the previous day. The fall-asleep time is tested separately because wrapping
				// past midnight can put it on the wake day.
				if (typicalBedtimeMinutes > waketimeMinutes) {
					od.add(Calendar.DAY_OF_MONTH, -1);
				}
				if (realfallAsleepMinutes > waketimeMinutes) {
					ot.add(Calendar.DAY_OF_MONTH, -1);
				}
				
				// The night-sleep option is read out before the calendars are reset and reused.
				long optionNightSleepSleepTime = ot.getTimeInMillis();
				long optionNightSleepHomeTime = od.getTimeInMillis();
				long optionNightSleepWakeTime = oh.getTimeInMillis();
				ot.reset();
				od.reset();
				oh.reset();
				
				// The wake-up option counts back from the reset calendars: wake is
				// RecordWakeUpOffsetMinutes earlier, sleep is TargetMinutes before that, and bed
				// is a fall-asleep interval before sleep. With defaults 0, 480 and 10 that puts
				// sleep 480 and bed 490 minutes back.
				oh.add(Calendar.MINUTE, -parent.preferences.prefs.getInt("RecordWakeUpOffsetMinutes", 0));
				ot.add(Calendar.MINUTE, -parent.preferences.prefs.getInt("TargetMinutes", 8 * 60) - parent.preferences.prefs.getInt("RecordWakeUpOffsetMinutes", 0));
				od.add(Calendar.MINUTE, -parent.preferences.prefs.getInt("TargetMinutes", 8 * 60) - parent.preferences.prefs.getInt("RecordWakeUpOffsetMinutes", 0) - parent.preferences.prefs.getInt("RecordTypicalFallAsleepMinutes", 10));
				
				long optionWakeUpOptionSleepTime = ot.getTimeInMillis();
				long optionWakeUpOptionHomeTime = od.getTimeInMillis();
				long optionWakeUpOptionWakeTime = oh.getTimeInMillis();
				ot.reset();
				od.reset();
				oh.reset();
				
				// The nap option leaves oh at its reset value and puts sleep
				// RecordTypicalNapDurationMinutes before it, 90 by default, and bed a fall-asleep
				// interval earlier still, 100 by default.
				ot.add(Calendar.MINUTE, -parent.preferences.prefs.getInt("RecordTypicalNapDurationMinutes", 90));
				od.add(Calendar.MINUTE, -parent.preferences.prefs.getInt("RecordTypicalNapDurationMinutes", 90) - parent.preferences.prefs.getInt("RecordTypicalFallAsleepMinutes", 10));
				
				long optionNapSleepTime = ot.getTimeInMillis();
				long optionNapHomeTime = od.getTimeInMillis();
				long optionNapWakeTime = oh.getTimeInMillis();
				od.reset();
				oh.reset();
				
				// The same-time option is the wake-up option without the target duration: wake
				// less the offset, with bed a further fall-asleep interval earlier.
				oh.add(Calendar.MINUTE, -parent.preferences.prefs.getInt("RecordWakeUpOffsetMinutes", 0));
				od.add(Calendar.MINUTE, -parent.preferences.prefs.getInt("RecordWakeUpOffsetMinutes", 0) - parent.preferences.prefs.getInt("RecordTypicalFallAsleepMinutes", 10));
				
				long optionNapSameTimeHomeTime = od.getTimeInMillis();
				long optionNapSameTimeWakeTime = oh.getTimeInMillis();
				long optionNapSameTimeSleepTime = oh.getTimeInMillis();
				
				// getTimeFormat follows the device's 12 or 24-hour setting.
				DateFormat df = android.text.format.DateFormat.getTimeFormat(parent.requireActivity().getApplicationContext());
				CharSequence[] options = {
						df.format(new Date(optionNightSleepSleepTime)) + " - " + df.format(new Date(optionNightSleepWakeTime)),
						df.format(new Date(optionWakeUpOptionSleepTime)) + " - " + df.format(new Date(optionWakeUpOptionWakeTime)),
						df.format(new Date(optionNapSleepTime)) + " - " + df.format(new Date(optionNapWakeTime)) + " (" + parent.getResources().getString(R.string.nap) + ")",
						parent.getResources().getString(R.string.unknown_sleep_time),
					};
				// With -1 no option starts checked. Timestamps go to the listener per option as
				// home, wake, sleep, except the last group, which is given as home, sleep, wake.
				AlertDialog.Builder builder = new AlertDialog.Builder(parent.getActivity())
					.setTitle(R.string.record_options)
					.setCancelable(true)
					.setSingleChoiceItems(options, -1, new TimeChoiceListener(this,
							optionNightSleepHomeTime, optionNightSleepWakeTime, optionNightSleepSleepTime,
							optionWakeUpOptionHomeTime, optionWakeUpOptionWakeTime, optionWakeUpOptionSleepTime,
							optionNapHomeTime, optionNapWakeTime, optionNapSleepTime,
							optionNapSameTimeHomeTime, optionNapSameTimeSleepTime, optionNapSameTimeWakeTime))
					.setNegativeButton(R.string.cancel, new DismissClickListener(10));
				builder.create().show();
				break;
			}
			case 2: {
				final Dialog dialog = new Dialog(parent.requireActivity());
				dialog.setTitle(R.string.hindrances);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.record_filter_no_embedded_button);
				ListView list = (ListView)dialog.findViewById(R.id.hindrances_listview);
				// Same pattern as the aids dialog, with its own layout and ids, ListClickListener
				// for the select buttons, and codes 2, 3 and 4.
				final MultiChoiceAdapter adapter = new MultiChoiceAdapter(parent.requireActivity(), RecordFragment.listHindrances(parent, false), parent.hindrances, 2);
				list.setAdapter(adapter);
				list.setTextFilterEnabled(true);
				list.setSmoothScrollbarEnabled(true);
				list.setOnItemClickListener(new ItemClickHandler(this, 3));
				
				Button all = (Button)dialog.findViewById(R.id.hindrances_select_all);
				all.setOnClickListener(new ListClickListener(this, adapter, 0));
				Button none = (Button)dialog.findViewById(R.id.hindrances_select_none);
				none.setOnClickListener(new ListClickListener(this, adapter, 1));
				Button close = (Button)dialog.findViewById(R.id.hindrances_close);
				close.setOnClickListener(new ActionClickListener2(this, 4, dialog));
				
				dialog.show();
				break;
			}
			default: {
				final Dialog dialog = new Dialog(parent.requireActivity());
				dialog.setTitle(R.string.tags);
				dialog.setCancelable(true);
				dialog.setContentView(R.layout.record_filter_with_other_buttons);
				ListView list = (ListView)dialog.findViewById(R.id.tags_listview);
				final MultiChoiceAdapter adapter = new MultiChoiceAdapter(parent.requireActivity(), RecordFragment.listTags(parent, false), parent.tags, 3);
				list.setAdapter(adapter);
				list.setTextFilterEnabled(true);
				list.setSmoothScrollbarEnabled(true);
				list.setOnItemClickListener(new ItemClickHandler(this, 4));
				
				Button all = (Button)dialog.findViewById(R.id.tags_select_all);
				all.setOnClickListener(new FilterClickListener2(this, adapter, 0));
				Button none = (Button)dialog.findViewById(R.id.tags_select_none);
				none.setOnClickListener(new FilterClickListener2(this, adapter, 1));
				Button edit = (Button)dialog.findViewById(R.id.tags_edit);
				// The tags dialog has an edit button in place of close; its listener also gets the
				// dialog.
				edit.setOnClickListener(new ActionClickListener2(this, 5, dialog));
				
				dialog.show();
				break;
			}
		}
	}
}
