/*
 * Dialog that loads one sleep record by id through the content resolver and fills a read-only
 * detail layout with its period type, fall-asleep time, date, sleep segments between holes,
 * quality, dreams, aids, hindrances, tags and notes. The constructor reads one cursor row in a
 * single pass and then closes the cursor. addHoleRow adds a time-range row per segment and returns
 * its minutes, so the constructor can sum a total. Edit and delete are wired only when the record
 * is found; close is always wired.
 */
package app.sleep;

import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.format.DateUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import labels.BedtimeLabelFormatter;
import util.StringBuilders;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.TreeSet;

public final class SleepDetailDialog extends Dialog {
    public final long sessionId;
    public final SleepListFragment listListener;
    public final SleepListFragment listListener2;
    public final DateFormat timeFormat;

    /**
     * Stores the id and the two list fragments as public fields, and captures the device time
     * format that addHoleRow needs before any rows are built.
     */
    public SleepDetailDialog(Context context, long sessionId, SleepListFragment listListener, SleepListFragment listListener2) {
        super(context);
        this.sessionId = sessionId;
        this.listListener = listListener;
        this.listListener2 = listListener2;
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(context.getApplicationContext());
        setTitle(R.string.sleep_detail_title);
        setCancelable(true);
        setContentView(R.layout.dialog_view_record);
        ContentResolver contentResolver = context.getContentResolver();
        // The row is addressed by appending sessionId to the history URI; if the query returns
        // null or no row, every section keeps its layout defaults and only the close button gets a
        // listener.
        Uri sessionUri = ContentUris.withAppendedId(SleepContract.getHistoryUri(context), sessionId);
        Cursor sessionCursor =
                contentResolver.query(sessionUri, SleepContract.historyColumns, null, null, null);
        if (sessionCursor != null && sessionCursor.moveToFirst()) {
            int bedtimeColumn = sessionCursor.getColumnIndex("bedtime");
            int sleepColumn = sessionCursor.getColumnIndex("sleep");
            int wakeColumn = sessionCursor.getColumnIndex("wake");
            int holesColumn = sessionCursor.getColumnIndex("holes");
            int typeColumn = sessionCursor.getColumnIndex("type");
            int qualityColumn = sessionCursor.getColumnIndex("quality");
            int dreamsColumn = sessionCursor.getColumnIndex("dreams");
            int aidsColumn = sessionCursor.getColumnIndex("aid");
            int hindrancesColumn = sessionCursor.getColumnIndex("hindrances");
            int tagsColumn = sessionCursor.getColumnIndex("tags");
            int notesColumn = sessionCursor.getColumnIndex("notes");
            // A periodType of 2 selects the nap icon and label. Any other value shows the
            // long-sleep ones.
            final int periodType = StringBuilders.values(2)[sessionCursor.getInt(typeColumn)];

            LayoutInflater inflater = LayoutInflater.from(getContext());

            // Nap/long sleep icon.
            ((ImageView) findViewById(R.id.time_period_icon))
                .setImageResource(periodType == 2 ? R.drawable.ic_sleep_nap : R.drawable.ic_sleep_night);
            ((TextView) findViewById(R.id.time_period_text))
                .setText(periodType == 2 ? R.string.periodType_nap : R.string.periodType_long);
            TextView durationTextView = (TextView) findViewById(R.id.record_duration_text);
            if (!sessionCursor.isNull(bedtimeColumn)) {
                // Stored times are in seconds.
                long fallAsleepMinutes = (sessionCursor.getLong(sleepColumn) - sessionCursor.getLong(bedtimeColumn)) / 60L;
                durationTextView.setText(String.format(Locale.US, "%d:%02d", fallAsleepMinutes / 60L, fallAsleepMinutes % 60L));
            } else {
                durationTextView.setText("?");
            }

            DateFormat dateFormat = android.text.format.DateFormat.getMediumDateFormat(getContext().getApplicationContext());

            Calendar sleepCal = Calendar.getInstance();
            Calendar wakeCal = Calendar.getInstance();

            // Sleep start in milliseconds, also kept in lastTime as the start of the first
            // segment.
            long t = sessionCursor.getLong(sleepColumn) * DateUtils.SECOND_IN_MILLIS;
            long lastTime = t;

            // Add holes.
            RuleList rules = new RuleList(1);
            // Each parsed hole is an IntPair of minute offsets: first marks where the hole begins
            // and second where sleep resumes.
            rules.parse(sessionCursor.getString(holesColumn));
            ViewGroup groupView = (ViewGroup) findViewById(R.id.holes);
            // Both calendars hold the sleep and wake instants so the date line can compare them:
            // the same day of year prints one date, otherwise "start - end".
            sleepCal.setTimeInMillis(t);
            t = sessionCursor.getLong(wakeColumn) * DateUtils.SECOND_IN_MILLIS;
            wakeCal.setTimeInMillis(t);
            ((TextView) findViewById(R.id.date_text)).setText(
                sleepCal.get(Calendar.DAY_OF_YEAR) == wakeCal.get(Calendar.DAY_OF_YEAR) ?
                    dateFormat.format(sleepCal.getTime()) :
                    dateFormat.format(sleepCal.getTime()) + " - " + dateFormat.format(wakeCal.getTime()));
            // t is reset to the sleep start and stays fixed through the loop, so every hole offset
            // is counted from falling asleep, not from the previous hole.
            t = lastTime;
            int totalSleepDurationMinutes = 0;
            // Each pass adds the segment from lastTime to the hole start, then moves lastTime to
            // where sleep resumes. With sleep at 23:00 and holes (60,75) and (180,200), the rows
            // are 23:00-00:00 and 00:15-02:00, and lastTime ends at 02:20.
            for (int i = 0; i < rules.items.size(); i++) {
                IntPair hole = rules.getItem(i);
                sleepCal.setTimeInMillis(lastTime);
                wakeCal.setTimeInMillis(t);
                wakeCal.add(Calendar.MINUTE, hole.first);
                totalSleepDurationMinutes += addHoleRow(inflater, groupView, sleepCal.getTime(), wakeCal.getTime());
                sleepCal.setTimeInMillis(t);
                sleepCal.add(Calendar.MINUTE, hole.second);
                lastTime = sleepCal.getTimeInMillis();
            }

            // The last segment runs from the final resume time to the wake time, so a record with
            // no holes gets exactly one row covering the whole sleep.
            sleepCal.setTimeInMillis(lastTime);
            wakeCal.setTimeInMillis(sessionCursor.getLong(wakeColumn) * DateUtils.SECOND_IN_MILLIS);
            totalSleepDurationMinutes += addHoleRow(inflater, groupView, sleepCal.getTime(), wakeCal.getTime());

            // If there were sleep "holes", add a summary line at the end.
            if ((rules.items.size() + 1) > 1) {
                // The summary reuses the period row layout, putting a right-aligned label in the
                // end-time slot and the summed segment minutes in the duration slot, so hole time
                // is not counted.
                View holeView = inflater.inflate(R.layout.record_time_period_row, null);
                ((TextView) holeView.findViewById(R.id.end_time_text)).setGravity(Gravity.RIGHT);
                ((TextView) holeView.findViewById(R.id.end_time_text)).setText(R.string.sleep_total_hours_label);
                ((TextView) holeView.findViewById(R.id.duration_text)).setText(
                    String.format(Locale.US, "%d:%02d", totalSleepDurationMinutes / 60, totalSleepDurationMinutes % 60));
                groupView.addView(holeView);
            }

            ((TextView) findViewById(R.id.quality_text)).setText(String.format(Locale.getDefault(),
                "%d", sessionCursor.getInt(qualityColumn)));

            // An empty dream list leaves the "none" view visible and the dream layout hidden.
            List<DebtSchedule> dreams = new RuleList(sessionCursor.getString(dreamsColumn), 0).items;
            if (!dreams.isEmpty()) {
                findViewById(R.id.dreams_none).setVisibility(View.GONE);

                groupView = (ViewGroup) findViewById(R.id.dream_layout);
                groupView.setVisibility(View.VISIBLE);
                Iterator<DebtSchedule> dreamIt = dreams.iterator();
                String[] dreamTypeItems = context.getResources().getStringArray(R.array.dream_type_array);
                String[] dreamTypeLabels = context.getResources().getStringArray(R.array.dream_type_labels_array);
                String[] dreamQualityItems = context.getResources().getStringArray(R.array.dream_quality_labels_array);
                String[] dreamRecallItems = context.getResources().getStringArray(R.array.dream_recall_array);
                String[] dreamRecallLabels = context.getResources().getStringArray(R.array.dream_recall_labels_array);

                List<String> dreamTypeList = new ArrayList<>();
                while (dreamIt.hasNext()) {
                    DebtSchedule dream = dreamIt.next();
                    View dreamRow = inflater.inflate(R.layout.record_dream_row, groupView, false);

                    {
                        // The dream's state picks the icon, and its enum name is matched against
                        // dream_type_array to find the label at the same index in
                        // dream_type_labels_array; with no match, the type text keeps its layout
                        // default.
                        final DreamQuality dreamQuality = dream.state;
                        final int dreamQualityIcon = IconResolver.getDreamIcon(dreamQuality);
                        IconResolver.setIconOrHide(dreamQualityIcon, (ImageView) dreamRow.findViewById(R.id.dream_icon));
                        for (int i = 0; i < dreamTypeItems.length; i++) {
                            if (dreamQuality.name().equals(dreamTypeItems[i])) {
                                ((TextView) dreamRow.findViewById(R.id.dream_type_text)).setText(dreamTypeLabels[i]);
                            }
                        }
                        ((TextView) dreamRow.findViewById(R.id.dream_recall_text)).setText(
                            "(" + dream.offset + ") " + dreamQualityItems[Math.min(10, Math.max(0, dream.offset + 5))]);

                        // The recall text above shows the raw offset and the label at index
                        // offset+5, clamped to 0..10: offset -2 uses index 3, and offset 8 clamps
                        // to 10. The type list is cleared here because it is reused for each
                        // dream.
                        dreamTypeList.clear();
                        // Each of the dream's types is mapped by name through dream_recall_array
                        // to the label at the same index in dream_recall_labels_array; a type with
                        // no match is skipped.
                        for (DreamType dreamType : (TreeSet<DreamType>) dream.times) {
                            for (int i = 0; i < dreamRecallItems.length; i++) {
                                if (dreamType.name().equals(dreamRecallItems[i])) {
                                    dreamTypeList.add(dreamRecallLabels[i]);
                                    break;
                                }
                            }
                        }
                        if (!dreamTypeList.isEmpty()) {
                            // Sort types alphabetically, case-insensitive.
                            Collections.sort(dreamTypeList, String.CASE_INSENSITIVE_ORDER);
                            StringBuilder details = new StringBuilder();
                            for (String typeLabel : dreamTypeList) {
                                if (details.length() > 0) {
                                    details.append(", ");
                                }
                                details.append(typeLabel);
                            }
                            ((TextView) dreamRow.findViewById(R.id.dream_details_text)).setText(details.toString());
                        } else {
                            ((TextView) dreamRow.findViewById(R.id.dream_details_text)).setText(R.string.dream_details_summary_none);
                        }

                        groupView.addView(dreamRow);
                    }
                }
            }

            // Aids come from SelectionSet with kind 0, and tags further down use kind 1; a
            // non-empty set hides the "none" view and adds one labelled row per entry, in the
            // set's iteration order.
            TreeSet<Sound> aids = new SelectionSet(0, context, sessionCursor.getString(aidsColumn)).items;
            if (!aids.isEmpty()) {
                findViewById(R.id.aid_none).setVisibility(View.GONE);

                groupView = (ViewGroup) findViewById(R.id.aid_layout);
                groupView.setVisibility(View.VISIBLE);
                for (Sound aid : aids) {
                    View aidRow = inflater.inflate(R.layout.record_aid_row, groupView, false);
                    ((TextView) aidRow.findViewById(R.id.aid_text)).setText(aid.getLabel());
                    // The icon category comes from the built-in entry when there is one, otherwise
                    // from the custom entry's type; with neither, the icon view is cleared and
                    // hidden.
                    final AidCategory iconGroup;
                    if (aid.builtin != null) {
                        iconGroup = aid.builtin.category;
                    } else if (aid.custom != null) {
                        iconGroup = (AidCategory) aid.custom.type;
                    } else {
                        iconGroup = null;
                    }
                    ImageView aidIconView = (ImageView) aidRow.findViewById(R.id.aid_icon);
                    if (iconGroup != null) {
                        IconResolver.setIconOrHide(IconResolver.getAidIcon(iconGroup), aidIconView);
                    } else {
                        aidIconView.setImageBitmap(null);
                        aidIconView.setVisibility(View.GONE);
                    }
                    groupView.addView(aidRow);
                }
            }

            // Hindrances follow the same pattern as aids, but resolve their icons through
            // getHindranceIcon.
            TreeSet<PresetItem> hindrances = (TreeSet<PresetItem>) new BedtimeLabelFormatter(context,
                sessionCursor.getString(hindrancesColumn)).items;
            if (!hindrances.isEmpty()) {
                findViewById(R.id.hindrances_none).setVisibility(View.GONE);

                groupView = (ViewGroup) findViewById(R.id.hindrance_layout);
                groupView.setVisibility(View.VISIBLE);
                for (PresetItem h : hindrances) {
                    View hindranceRow = inflater.inflate(R.layout.record_hindrance_row, groupView, false);
                    ((TextView) hindranceRow.findViewById(R.id.hindrance_text)).setText(h.getLabel());
                    final Category iconGroup;
                    if (h.builtin != null) {
                        iconGroup = h.builtin.category;
                    } else if (h.custom != null) {
                        iconGroup = (Category) h.custom.type;
                    } else {
                        iconGroup = null;
                    }
                    ImageView hindranceIconView = (ImageView) hindranceRow.findViewById(R.id.hindrance_icon);
                    if (iconGroup != null) {
                        IconResolver.setIconOrHide(IconResolver.getHindranceIcon(iconGroup), hindranceIconView);
                    } else {
                        hindranceIconView.setImageBitmap(null);
                        hindranceIconView.setVisibility(View.GONE);
                    }
                    groupView.addView(hindranceRow);
                }
            }

            // Every tag row uses the same tag icon and takes its text from getName.
            TreeSet<Aid> tags = new SelectionSet(1, context, sessionCursor.getString(tagsColumn)).items;
            if (!tags.isEmpty()) {
                findViewById(R.id.tags_none).setVisibility(View.GONE);

                groupView = (ViewGroup) findViewById(R.id.tag_layout);
                groupView.setVisibility(View.VISIBLE);
                for (Aid tag : tags) {
                    View tagRow = inflater.inflate(R.layout.record_tag_row, groupView, false);
                    ((TextView) tagRow.findViewById(R.id.tag_text)).setText(tag.getName());
                    ImageView tagIconView = (ImageView) tagRow.findViewById(R.id.tag_icon);
                    tagIconView.setImageResource(R.drawable.ic_tag);
                    tagIconView.setVisibility(View.VISIBLE);
                    groupView.addView(tagRow);
                }
            }

            ((TextView) findViewById(R.id.record_notes_text)).setText(
                sessionCursor.isNull(notesColumn) ? context.getResources().getString(R.string.no_notes) : sessionCursor.getString(notesColumn));

            // Edit and delete get listener codes 0 and 1 and are wired only when the record
            // loaded.
            findViewById(R.id.dialog_edit_button).setOnClickListener(new DialogButtonListener(this, 0));
            findViewById(R.id.dialog_delete_button).setOnClickListener(new DialogButtonListener(this, 1));
        }
        // Close uses code 2 and is wired whatever the query returned.
        findViewById(R.id.dialog_close_button).setOnClickListener(new DialogButtonListener(this, 2));

        // The cursor is closed only after every column has been read; a null cursor is skipped.
        if (sessionCursor != null) {
            sessionCursor.close();
        }
    }

    /**
     * Adds one row for a segment and returns its length in whole minutes, truncated by integer
     * division: 23:00 to 00:35 gives 95 minutes, shown as "1:35". The row is inflated without a
     * parent and then appended to groupView.
     */
    public final int addHoleRow(LayoutInflater inflater, ViewGroup groupView, Date sleepTime, Date wakeTime) {
        View holeView = inflater.inflate(R.layout.record_time_period_row, null);
        ((TextView) holeView.findViewById(R.id.start_time_text)).setText(timeFormat.format(sleepTime));
        ((TextView) holeView.findViewById(R.id.end_time_text)).setText(timeFormat.format(wakeTime));
        int totalSleepDurationMinutes = (int) ((wakeTime.getTime() - sleepTime.getTime()) /
            DateUtils.MINUTE_IN_MILLIS);
        ((TextView) holeView.findViewById(R.id.duration_text)).setText(
            String.format(Locale.US, "%d:%02d", totalSleepDurationMinutes / 60, totalSleepDurationMinutes % 60));
        groupView.addView(holeView);
        return totalSleepDurationMinutes;
    }
}
