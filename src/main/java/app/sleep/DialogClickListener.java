/*
 * Click listener that opens a date or time picker for a record fragment and passes it the stored
 * calendar, fragment and view id.
 */
package app.sleep;

import android.content.Context;
import android.view.View;

public final class DialogClickListener implements View.OnClickListener {

	public final TruncatedCalendar dialog_factory;
	public final int action;
	public final RecordFragment fragment;
	public final int viewId;

	/**
	 * The last argument, type, is stored as action and picks the dialog; 0 means the date picker.
	 */
	public DialogClickListener(TruncatedCalendar dialogFactory, RecordFragment fragment, int viewId, int type) {
		action = type;
		dialog_factory = dialogFactory;
		this.fragment = fragment;
		this.viewId = viewId;
	}

	@Override
	public void onClick(View v) {
		// Action 0 opens a TitledDatePickerDialog, and every other value opens a
		// TimePickerDialog2. Both get the same calendar, fragment and view id.
		switch (action) {
			case 0: {
				Context context = v.getContext();
				final RecordFragment fragment = this.fragment;
				final int viewId = this.viewId;
				final TruncatedCalendar dialogFactory = this.dialog_factory;
				new TitledDatePickerDialog(context, dialogFactory, fragment, viewId).show();
				break;
			}

			default: {
				Context context = v.getContext();
				final RecordFragment recordFragment = this.fragment;
				final int resId = this.viewId;
				final TruncatedCalendar calendar = this.dialog_factory;
				new TimePickerDialog2(context, calendar, recordFragment, resId).show();
				break;
			}
		}
	}
}
