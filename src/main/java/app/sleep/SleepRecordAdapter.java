/*
 * Binds each history cursor row to an item view: two lines with the wake and bed date-times, a
 * subtitle with the quality count and wake-up totals, a colored sleep duration and a strip of
 * icons. Column indices come from SleepListFragment, set in onLoadFinished before the cursor
 * arrives here. The parsers and the two Date objects are kept in fields and reused for every row,
 * so each bindView call overwrites them. Icons fill the row's slots in a fixed order: session
 * type, dream qualities, aid categories, hindrance categories, notes, tags, then holes.
 */
package app.sleep;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import labels.BedtimeLabelFormatter;
import util.StringBuilders;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;

public final class SleepRecordAdapter extends ResourceCursorAdapter {

    public final SleepListFragment fragment;
    /**
     * Enum values fetched once; the order of these arrays decides the order of the icons within
     * each group.
     */
    public final AidCategory[] aidCategories;
    public final Category[] hindranceCategories;
    public final DreamQuality[] dreamQualities;
    /**
     * Reused for every row; each bind sets their times from the cursor.
     */
    public final Date startDate;
    public final Date endDate;
    /**
     * Parser for the holes column, reused across rows.
     */
    public final RuleList intervalCache;
    public final DateFormat dateFormat;
    public final DateFormat timeFormat;

    /**
     * Each parser is created on the first row with a non-null value in its column, then reused.
     */
    public SelectionSet aidRules;
    public RuleList dreamRules;
    public BedtimeLabelFormatter hindranceRules;

    /**
     * The same row layout serves both the list and the drop-down.
     */
    public SleepRecordAdapter(SleepListFragment fragment, Context activity)
    {
        // There is no cursor at first; swapCursor supplies it, and flags 0 means the adapter
        // neither requeries nor registers a content observer by itself.
        super(activity, R.layout.item_sleep_record, null, 0);
        this.fragment = fragment;

        aidCategories = AidCategory.values();
        hindranceCategories = Category.values();
        dreamQualities = DreamQuality.values();
        startDate = new Date();
        endDate = new Date();
        dateFormat = android.text.format.DateFormat.getDateFormat(fragment.getActivity());
        timeFormat = android.text.format.DateFormat.getTimeFormat(fragment.getActivity());
        intervalCache = new RuleList(1);
    }

    @Override
    public final void bindView(View view, Context context, Cursor cursor)
    {
        RecordViewHolder holder;
        // A recycled view carries its holder in its tag, so the view lookups below happen once per
        // view.
        if (view.getTag() == null) {
            holder = new RecordViewHolder();
            holder.dateText = (TextView) view.findViewById(R.id.item_date);
            holder.durationText = (TextView) view.findViewById(R.id.item_duration);
            holder.detailText = (TextView) view.findViewById(R.id.item_subtitle);
            holder.actionsView = (ViewGroup) view.findViewById(R.id.item_actions);

            ArrayList<ImageStubHolder> icons = new ArrayList<>(20);
            holder.iconHolders = icons;

            // List order decides where icons land: the first icon goes into stub_5, the second
            // into stub_16, and so on through the twenty slots.
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_5)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_16)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_18)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_19)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_20)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_21)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_22)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_23)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_24)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_6)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_7)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_8)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_9)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_10)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_11)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_12)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_13)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_14)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_15)));
            icons.add(new ImageStubHolder(view.findViewById(R.id.stub_17)));

            view.setTag(holder);
        } else {
            holder = (RecordViewHolder) view.getTag();
        }

        Date start = startDate;
        Date end = endDate;
        SleepListFragment f = fragment;
        // The columns hold Unix seconds, and Date takes milliseconds, hence the factor of 1000.
        start.setTime(cursor.getLong(f.sleepColumn) * 1000);
        end.setTime(cursor.getLong(f.wakeColumn) * 1000);

        // The wake time forms the first line and the bedtime the second, each as weekday, date,
        // then time.
        holder.dateText.setText(android.text.format.DateFormat.format("E", end) + " " +
                dateFormat.format(end) + " " +
                timeFormat.format(end) +
                "\n" +
                android.text.format.DateFormat.format("E", start) + " " +
                dateFormat.format(start) + " " +
                timeFormat.format(start));

        int type = 0;
        if (!cursor.isNull(f.typeColumn)) {
            // An index outside the lookup array leaves type at 0, so the duration stays white.
            try {
                // The raw type value indexes the array from StringBuilders.values(2).
                type = StringBuilders.values(2)[cursor.getInt(f.typeColumn)];
            } catch (ArrayIndexOutOfBoundsException ignored) {
                // ignore
            }
        }

        StringBuilder text = new StringBuilder(
                context.getResources().getString(R.string.sleep_record_sleep_count, cursor.getInt(f.qualityColumn)));

        // Bed at 23:00 and waking at 07:00 gives 480 minutes.
        long duration = (end.getTime() - start.getTime()) / 60000;  // Minutes.
        if (!cursor.isNull(f.holesColumn)) {
            String in = cursor.getString(f.holesColumn);
            int wake = 0;
            RuleList intervals = intervalCache;
            intervals.parse(in);
            // Each interval's second minus first counts as time awake: one interval from 120 to
            // 150 takes 30 off 480, leaving 450, and the subtitle gets a count of 1 with 0 hours
            // 30 minutes.
            for (int i = 0; i < intervals.items.size(); i++) {
                IntPair v = intervals.getItem(i);
                int sub = v.second - v.first;
                duration -= sub;
                wake += sub;
            }
            text.append(' ');
            text.append(context.getResources().getString(
                    R.string.sleep_record_wake, intervals.items.size(), wake / 60, wake % 60));
        }
        holder.detailText.setText(text.toString());

        TextView durationView = holder.durationText;

        // Wake before bed, holes longer than the span or a span of a full day or more all show
        // "?".
        if (duration < 0 || duration >= 24 * 60)
        {
            durationView.setText("?");
            durationView.setTextColor(Color.WHITE);
        } else {
            // 450 minutes prints as "7:30".
            durationView.setText(String.format(Locale.US, "%d:%02d", duration / 60, duration % 60));

            SettingsStore settingsStore = fragment.settings;
            // The target defaults to 480 minutes. Only type 1 (a night) gets colored: green when duration
            // ≥ target, yellow within 30 minutes below it (450–479 for 480), and red below that.
            int target = settingsStore.prefs.getInt("TargetMinutes", 480);
            int color = Color.WHITE;
            if (type == 1) {
                if (duration >= target) {
                    color = 0xff00ff00;
                } else if (duration >= target - 30) {
                    color = 0xffffff00;
                } else {
                    color = 0xffff0000;
                }
            }
            durationView.setTextColor(color);
        }

        // Reset images.
        ArrayList<ImageStubHolder> icons = holder.iconHolders;
        // The view may be recycled, so icons left from an earlier row are cleared and hidden;
        // stubs never inflated stay as they are.
        for (ImageStubHolder ih : icons) {
            if (ih.image != null) {
                ih.image.setImageBitmap(null);
                ih.image.setVisibility(View.GONE);
            }
        }

        // A fresh iterator makes this row's icons start again at the first slot.
        holder.pendingIcons = icons.iterator();

        int icon = 0;

        int b = StringBuilders.ordinal(type);
        // Ordinal 0 gets the music icon and 1 the alarm icon; any other leaves icon at 0, and
        // showIcon still uses up a slot for it.
        icon = b == 0 ? R.drawable.ic_music : (b == 1 ? R.drawable.ic_alarm_white_24dp : icon);
        holder.showIcon(icon);

        if (!cursor.isNull(f.dreamsColumn)) {
            if (dreamRules == null) {
                context.getApplicationContext();
                dreamRules = new RuleList(0);
            }
            dreamRules.parse(cursor.getString(f.dreamsColumn));

            DreamQuality[] t = dreamQualities;
            // The outer loop runs over qualities, so each quality gets at most one icon in enum
            // order, however many rules share it.
            for (DreamQuality state : t) {
                for (DebtSchedule rule : (ArrayList<DebtSchedule>) dreamRules.items) {
                    if (rule.state == state) {
                        holder.showIcon(IconResolver.getDreamIcon(state));
                        break;
                    }
                }
            }
        }

        if (!cursor.isNull(f.aidsColumn)) {
            if (aidRules == null) {
                aidRules = new SelectionSet(context.getApplicationContext(), 0);
            }
            aidRules.load(cursor.getString(f.aidsColumn));

            AidCategory[] a = aidCategories;
            for (AidCategory category : a) {
                for (Sound rule : (TreeSet<Sound>) aidRules.items) {
                    // A rule takes its category from its built-in entry, else from its custom
                    // entry's type; a rule with neither gets null and matches no category.
                    AidCategory cat = null;
                    if (rule.builtin != null) {
                        cat = rule.builtin.category;
                    } else if (rule.custom != null) {
                        cat = (AidCategory) rule.custom.type;
                    }
                    if (cat == category) {
                        holder.showIcon(IconResolver.getAidIcon(category));
                        break;
                    }
                }
            }
        }

        if (!cursor.isNull(f.hindrancesColumn)) {
            if (hindranceRules == null) {
                hindranceRules = new BedtimeLabelFormatter(context.getApplicationContext(), 14);
            }
            hindranceRules.parse(cursor.getString(f.hindrancesColumn));

            Category[] m = hindranceCategories;
            for (Category hindranceCategory : m) {
                for (PresetItem spec : (TreeSet<PresetItem>) hindranceRules.items) {
                    Category cat = null;
                    if (spec.builtin != null) {
                        cat = spec.builtin.category;
                    } else if (spec.custom != null) {
                        cat = (Category) spec.custom.type;
                    }
                    if (cat == hindranceCategory) {
                        holder.showIcon(IconResolver.getHindranceIcon(hindranceCategory));
                        break;
                    }
                }
            }
        }

        // Null and empty notes both leave the notes icon off.
        if (!cursor.isNull(f.notesColumn)) {
            String notes = cursor.getString(f.notesColumn);
            if (!notes.isEmpty()) {
                holder.showIcon(R.drawable.ic_events_white_24dp);
            }
        }

        if (!cursor.isNull(f.tagsColumn)) {
            String c = cursor.getString(f.tagsColumn);
            if (!c.isEmpty()) {
                holder.showIcon(R.drawable.ic_chat_white_24dp);
            }
        }

        if (!cursor.isNull(f.holesColumn)) {
            String i = cursor.getString(f.holesColumn);
            // Only a non-empty holes string adds the clock icon, which comes last after notes and
            // tags.
            if (!i.isEmpty()) {
                holder.showIcon(R.drawable.ic_time);
            }
        }
    }
}
