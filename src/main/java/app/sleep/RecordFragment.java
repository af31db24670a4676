/*
 * A screen for entering or editing one sleep record. The record holds a bedtime, an asleep time
 * and an awake time, wake-up holes within the sleep, a 0–10 quality, dreams, aid, hindrance and
 * tag selections, and notes. onAttach builds the preferences and selections and picks a record
 * mode. onCreateView binds the widgets, and onViewCreated fills the fields from saved state,
 * launch arguments, defaults or the content provider. Picker callbacks funnel into onTimesChanged,
 * which reconciles the three times and refreshes every view; canSave, through holesValid, gates
 * the save item. Saving turns the fields into ContentValues with fillValues and then inserts a new
 * row or updates recordUri.
 */
package app.sleep;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;
import com.rennotec.android.applications.sleepmeter.free.Sleepmeter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.TreeSet;

import dialogs.HelpDialog;
import labels.BedtimeLabelFormatter;
import util.FileSortComparator;
import util.ItemComparator;
import util.StringBuilders;

/**
 * Date and time pickers report back through the two callback interfaces, so every picked value
 * ends in onDateChosen or onTimeSelected and from there in onTimesChanged.
 */
public class RecordFragment extends Fragment implements DateChosenCallback, TimeCallback {
    /**
     * The three times are final and changed in place, because picker dialogs and click listeners
     * are handed these very objects. onTimeSelected tells which time changed by comparing identity
     * (==) against these fields, so replacing them would break that routing.
     */
    public final TruncatedCalendar awakeTime = new TruncatedCalendar();
    public Button awakeTimeButton;
    public Button awakeDateButton;
    public final TruncatedCalendar asleepTime = new TruncatedCalendar();
    public Button asleepTimeButton;
    public Button asleepDateButton;
    public final TruncatedCalendar bedtime = new TruncatedCalendar();
    public Button bedtimeTimeButton;
    public Button bedtimeDateButton;
    public SelectionSet aids;
    public Button aidsButton;
    /**
     * Kept in step with qualityBar, whose range is 0 to 10. onPause copies the bar back into this
     * field, and every reset sets it to 5 again.
     */
    public int quality = 5;
    public SeekBar qualityBar;
    public String notes;
    public EditText notesEdit;
    public BedtimeLabelFormatter hindrances;
    public Button hindrancesButton;
    public SelectionSet tags;
    public Button tagsButton;
    public TextView inBedDurationView;
    public TextView sleepDurationView;
    public RuleList dreams;
    public RadioGroup modeGroup;
    /**
     * Stays null until the first onAttach. That null check is also what keeps a later re-attach
     * from resetting the mode and the times.
     */
    public SettingsStore preferences;
    /**
     * Holds 1 or 2. checkModeRadio treats 2 as nap and any other value as sleep, and fillValues
     * writes the radio state (0 for sleep, 1 for nap) rather than this field.
     */
    public int periodType = 1;
    /**
     * The data Uri of the host activity's intent. A non-null value makes determineRecordMode
     * choose RECORD_MODE_EDIT, and it is the target of update, delete and loadRecord.
     */
    public Uri recordUri;
    /**
     * Non-null only between onCreateOptionsMenu and onDestroyView, so updateMenuItemState and
     * onPrepareOptionsMenu check it before use.
     */
    public MenuItem saveMenuItem;
    public int recordMode;
    /**
     * The fragment arguments, kept only when they carry the launcher's sleepmeter.* keys.
     * determineRecordMode and resetTimes read it, and onTimesChanged checks it in entry mode.
     */
    public Bundle launchBundle;
    /**
     * Captured from the bedtime date button before any red colouring, so each update method can
     * restore the normal colour after a failed check.
     */
    public int defaultTextColor;
    /**
     * Written by updateHolesView and read by canSave. It therefore reflects only the most recent
     * holes refresh, which is why updateHolesView runs before updateMenuItemState wherever both
     * are called.
     */
    public boolean holesValid;
    /**
     * Parsed from RecordDefaultMode in resetTimes, falling back to 1. resetTimes acts on 1 and 2,
     * and onTimesChanged has a special path for 4.
     */
    public int entryMode;
    /**
     * HoleEntry items whose start and end are minutes of the day (hour * 60 + minute) with no
     * date. Each is placed in time by its relation to asleepTime, and an end below the start means
     * the hole crosses midnight.
     */
    public final ArrayList holes = new ArrayList<>(3);
    private static final int RECORD_MODE_DEFAULT = 1;
    private static final int RECORD_MODE_ENTRY = 2;
    private static final int RECORD_MODE_EDIT = 3;

    /**
     * With a bedtime set, the dialog edits bedtime directly and reports to this fragment. Without
     * one, the dialog opens on a suggested date and reports through a DateTimeSetter given that
     * suggestion.
     */
    public static void showBedtimeDatePicker(RecordFragment fragment, View view) {
        TruncatedCalendar bedtime = fragment.bedtime;
        final Dialog dialog;
        if (bedtime.hasTime()) {
            AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
            dialog = new TitledDatePickerDialog(activity, bedtime, fragment, R.string.select_bedtime_date);
        } else {
            // suggest a bedtime the typical fall-asleep time before the asleep time
            final Calendar suggestion = (Calendar) fragment.asleepTime.clone();
            // Example: asleep at 00:05 on the 12th with a typical latency of 10 minutes gives
            // 23:55 on the 11th, so the picker opens on the 11th.
            suggestion.add(Calendar.MINUTE, -fragment.preferences.prefs.getInt("RecordTypicalFallAsleepMinutes", 10));
            dialog = new TitledDatePickerDialog(view.getContext(),
                    fragment.bedtime, new DateTimeSetter(fragment, suggestion), suggestion.get(Calendar.YEAR), suggestion.get(Calendar.MONTH), suggestion.get(Calendar.DAY_OF_MONTH));
        }

        dialog.show();
    }

    /**
     * Follows the same branching as the date picker, but passes the suggestion's hour and minute
     * instead of its date.
     */
    public static void showBedtimeTimePicker(RecordFragment fragment, View view) {
        TruncatedCalendar bedtime = fragment.bedtime;
        final Dialog dialog;
        if (bedtime.hasTime()) {
            AppCompatActivity activity = (AppCompatActivity) fragment.getActivity();
            dialog = new TimePickerDialog2(activity, bedtime, fragment, R.string.select_bedtime_time);
        } else {
            final Calendar suggestion = (Calendar) fragment.asleepTime.clone();
            suggestion.add(Calendar.MINUTE, -fragment.preferences.prefs.getInt("RecordTypicalFallAsleepMinutes", 10));
            dialog = new TimePickerDialog2(view.getContext(),
                    fragment.bedtime, new DateTimeSetter(fragment, suggestion), suggestion.get(Calendar.HOUR_OF_DAY), suggestion.get(Calendar.MINUTE));
        }

        dialog.show();
    }

    /**
     * With showAll, every sound is returned unfiltered. Otherwise the NONE type is skipped and
     * duplicates by Sound.comparator collapse, with the set keeping the first. Hidden entries drop
     * out unless currently selected, and the list follows comparator order.
     */
    public static ArrayList listAids(RecordFragment fragment, boolean showAll) {
        // showAll returns this array as is, in load order, including the NONE entry and any
        // duplicates.
        Sound[] sounds = Sound.loadAll(fragment.requireActivity().getApplicationContext());
        ArrayList list = new ArrayList<>();
        if (!showAll) {
            FileSortComparator comparator = Sound.comparator;
            TreeSet set = new TreeSet<>(comparator);
            for (Sound sound : sounds) {
                // The contains check keeps the first of any sounds that the comparator treats as
                // equal, because later equal ones are never added.
                if (!sound.matches(SleepAid.NONE) && !set.contains(sound)) {
                    set.add(sound);
                }
            }
            // hidden entries are left out unless they are selected
            Context context = fragment.requireActivity().getApplicationContext();
            String hidden = fragment.preferences.prefs.getString("RecordHiddenAids", null);
            // The hidden list is parsed from the RecordHiddenAids preference string. A hidden
            // sound is removed from the offered list unless the current record already selects it,
            // so an existing selection can still be seen and cleared.
            for (Sound sound : (TreeSet<Sound>) new SelectionSet(0, context, hidden).items) {
                if (!fragment.aids.items.contains(sound)) {
                    set.remove(sound);
                }
            }
            // Iterating the TreeSet yields comparator order, so the returned list is sorted.
            for (Sound sound : (TreeSet<Sound>) set) {
                list.add(sound);
            }
        } else {
            list.addAll(Arrays.asList(sounds));
        }
        return list;
    }

    /**
     * Same filtering as listAids without the type check, using RecordHiddenHindrances and
     * PresetItem.NAME_ORDER.
     */
    public static ArrayList listHindrances(RecordFragment fragment, boolean showAll) {
        PresetItem[] all = PresetItem.loadAll(fragment.requireActivity().getApplicationContext());
        ArrayList list = new ArrayList<>();
        if (!showAll) {
            ItemComparator comparator = PresetItem.NAME_ORDER;
            TreeSet set = new TreeSet<>(comparator);
            for (PresetItem hindrance : all) {
                // There is no NONE filter here, unlike listAids; only equality under
                // PresetItem.NAME_ORDER removes entries.
                if (!set.contains(hindrance)) {
                    set.add(hindrance);
                }
            }
            Context context = fragment.requireActivity().getApplicationContext();
            String hidden = fragment.preferences.prefs.getString("RecordHiddenHindrances", null);
            for (PresetItem hindrance : new BedtimeLabelFormatter(context, hidden).items) {
                // The selection is checked against the record's current hindrances, so a hidden
                // hindrance that is already chosen stays in the list.
                if (!((TreeSet) fragment.hindrances.items).contains(hindrance)) {
                    set.remove(hindrance);
                }
            }
            for (PresetItem hindrance : (TreeSet<PresetItem>) set) {
                list.add(hindrance);
            }
        } else {
            list.addAll(Arrays.asList(all));
        }
        return list;
    }

    /**
     * Same filtering as listHindrances, using RecordHiddenTags and Aid.NAME_ORDER.
     */
    public static ArrayList listTags(RecordFragment fragment, boolean showAll) {
        Aid[] all = Aid.loadAll(fragment.requireActivity().getApplicationContext());
        ArrayList list = new ArrayList<>();
        if (!showAll) {
            ItemComparator comparator = Aid.NAME_ORDER;
            TreeSet set = new TreeSet<>(comparator);
            for (Aid tag : all) {
                if (!set.contains(tag)) {
                    set.add(tag);
                }
            }
            Context context = fragment.requireActivity().getApplicationContext();
            String hidden = fragment.preferences.prefs.getString("RecordHiddenTags", null);
            // Hidden tags come from RecordHiddenTags through a type-1 SelectionSet, the same type
            // used for the record's own tags in onAttach.
            for (Aid tag : (TreeSet<Aid>) new SelectionSet(1, context, hidden).items) {
                if (!fragment.tags.items.contains(tag)) {
                    set.remove(tag);
                }
            }
            for (Aid tag : (TreeSet<Aid>) set) {
                list.add(tag);
            }
        } else {
            list.addAll(Arrays.asList(all));
        }
        return list;
    }

    /**
     * recordUri must be read before determineRecordMode runs, because it decides edit mode.
     * launchBundle is still null here, so this first pass can only choose EDIT or DEFAULT.
     * onViewCreated may later switch to ENTRY.
     */
    @Override
    public final void onAttach(Context activity) {
        super.onAttach(activity);
        if ((activity instanceof Activity)) {
            recordUri = ((Activity) activity).getIntent().getData();
        }

        if (preferences == null) {
            preferences = new SettingsStore(activity.getApplicationContext());
            determineRecordMode();
            resetTimes();
        }

        // Each selection is created only when missing, and then seeded from its RecordDefault*
        // preference. A re-attached instance keeps the values it already has.
        if (dreams == null) {
            dreams = new RuleList(0);
        }
        if (aids == null) {
            aids = new SelectionSet(activity.getApplicationContext(), 0);
            aids.load(preferences.prefs.getString("RecordDefaultAids", null));
        }
        if (hindrances == null) {
            hindrances = new BedtimeLabelFormatter(activity.getApplicationContext(), 14);
            hindrances.parse(preferences.prefs.getString("RecordDefaultHindrances", null));
        }
        if (tags == null) {
            tags = new SelectionSet(activity.getApplicationContext(), 1);
            tags.load(preferences.prefs.getString("RecordDefaultTags", null));
        }
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onCreateOptionsMenu, onPrepareOptionsMenu and onOptionsItemSelected are
        // called for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Each selection is refreshed before its button text is rebuilt, so the label shows the
        // refreshed contents on every return to the screen.
        aids.refreshCustomSounds();
        updateAidsText();
        hindrances.removeInvalid();
        updateHindrancesText();
        tags.refreshCustomAids();
        updateTagsText();
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_record, container, false);

        modeGroup = v.findViewById(R.id.modes_group);
        // The radio is checked before the listener is attached, so setting the initial mode does
        // not trigger NapTypeChangeListener.
        checkModeRadio();
        modeGroup.setOnCheckedChangeListener(new NapTypeChangeListener(this));

        bedtimeDateButton = v.findViewById(R.id.bedtime_date_button);
        bedtimeTimeButton = v.findViewById(R.id.bedtime_time_button);
        // Read here, before updateBedtimeViews may turn the text red.
        defaultTextColor = bedtimeDateButton.getCurrentTextColor();
        updateBedtimeViews();
        bedtimeDateButton.setOnClickListener(new MenuClickListener(this, 4));
        bedtimeTimeButton.setOnClickListener(new MenuClickListener(this, 5));

        asleepDateButton = v.findViewById(R.id.asleep_time_button);
        asleepTimeButton = v.findViewById(R.id.asleep_time_time_button);
        updateAsleepViews();
        asleepDateButton.setOnClickListener(new DialogClickListener(asleepTime, this, R.string.select_sleep_date, 0));
        asleepTimeButton.setOnClickListener(new DialogClickListener(asleepTime, this, R.string.select_sleep_time, 1));

        awakeDateButton = v.findViewById(R.id.awake_time_button);
        awakeTimeButton = v.findViewById(R.id.awake_time_time_button);
        updateAwakeViews();
        awakeDateButton.setOnClickListener(new DialogClickListener(awakeTime, this, R.string.select_wake_date, 0));
        awakeTimeButton.setOnClickListener(new DialogClickListener(awakeTime, this, R.string.select_wake_time, 1));

        View modeButton = v.findViewById(R.id.mode_button);
        // In edit mode the mode button is removed from the layout, so the option dialog for
        // choosing the entry mode cannot be opened.
        if (recordMode != RECORD_MODE_EDIT) {
            modeButton.setOnClickListener(new OptionDialogListener(this, 1));
        } else {
            modeButton.setVisibility(View.GONE);
        }

        sleepDurationView = v.findViewById(R.id.sleep_duration_text);
        inBedDurationView = v.findViewById(R.id.in_bed_duration_text);

        Button addHole = v.findViewById(R.id.no_holes_hint);
        addHole.setOnClickListener(new MenuClickListener(this, 6));

        qualityBar = v.findViewById(R.id.quality_bar);
        // With max 10 and a key step of 1, quality takes the eleven values 0 to 10.
        qualityBar.setMax(10);
        qualityBar.setKeyProgressIncrement(1);
        final TextView qualityText = v.findViewById(R.id.quality_text);
        qualityBar.setOnSeekBarChangeListener(new SeekBarLabelListener(this, qualityText));
        // Applied after the listener is attached, so the label listener is in place when the
        // stored quality reaches the bar.
        qualityBar.setProgress(quality);

        View addDream = v.findViewById(R.id.no_dreams_hint);
        addDream.setOnClickListener(new MenuClickListener(this, 7));

        aidsButton = v.findViewById(R.id.aid_button);
        aidsButton.setOnClickListener(new OptionDialogListener(this, 0));
        updateAidsText();

        hindrancesButton = v.findViewById(R.id.hindrances_button);
        hindrancesButton.setOnClickListener(new OptionDialogListener(this, 2));
        updateHindrancesText();

        tagsButton = v.findViewById(R.id.tags_button);
        tagsButton.setOnClickListener(new OptionDialogListener(this, 3));
        updateTagsText();

        notesEdit = v.findViewById(R.id.notes_edit_text);

        return v;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        saveMenuItem = null;
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        // Arguments that carry all eleven saved-state keys are used as if they were saved state. A
        // fragment can therefore be opened pre-filled with a full record.
        if (savedInstanceState == null) {
            Bundle args = getArguments();
            if (args != null && args.containsKey("type") && args.containsKey("bedtime") && args.containsKey("asleep_time") && args.containsKey("awake_time") && args.containsKey("quality") && args.containsKey("dreams") && args.containsKey("aids") && args.containsKey("hindrances") && args.containsKey("tags") && args.containsKey("notes") && args.containsKey("holes")) {
                savedInstanceState = args;
            }
        }
        // In edit mode the record is read from the provider unless a restored bundle already holds
        // the user's unsaved times. A rotation therefore keeps edits instead of reloading the
        // database row.
        if (recordMode == RECORD_MODE_EDIT && (savedInstanceState == null || !savedInstanceState.containsKey("asleep_time"))) {
            loadRecord();
        } else if (savedInstanceState != null && savedInstanceState.containsKey("type") && savedInstanceState.containsKey("bedtime") && savedInstanceState.containsKey("asleep_time") && savedInstanceState.containsKey("awake_time") && savedInstanceState.containsKey("quality") && savedInstanceState.containsKey("dreams") && savedInstanceState.containsKey("aids") && savedInstanceState.containsKey("hindrances") && savedInstanceState.containsKey("tags") && savedInstanceState.containsKey("notes") && savedInstanceState.containsKey("holes")) {
            // periodType is restored through StringBuilders.values(2), the counterpart of the
            // StringBuilders.ordinal call in onSaveInstanceState.
            periodType = StringBuilders.values(2)[savedInstanceState.getInt("type", 0)];
            Date date = new Date(savedInstanceState.getLong("bedtime"));
            bedtime.setTime(date);
            date = new Date(savedInstanceState.getLong("asleep_time"));
            asleepTime.setTime(date);
            date = new Date(savedInstanceState.getLong("awake_time"));
            awakeTime.setTime(date);
            quality = savedInstanceState.getInt("quality", 5);
            dreams.parse(savedInstanceState.getString("dreams"));
            aids.load(savedInstanceState.getString("aids"));
            hindrances.parse(savedInstanceState.getString("hindrances"));
            tags.load(savedInstanceState.getString("tags"));
            notes = savedInstanceState.getString("notes");
            // The holes are restored after asleepTime, because the saved offsets are counted from
            // it. Restoring them in the other order would place every hole relative to the wrong
            // time.
            addHolesFrom(new RuleList(savedInstanceState.getString("holes"), 1));
            qualityBar.setProgress(quality);
        } else {
            Bundle args = getArguments();
            // Only a bundle with all five launcher keys counts as a launch. Mode and times are
            // then redone with it, because onAttach ran before launchBundle was known.
            if (args != null && args.containsKey("sleepmeter.bedtime") && args.containsKey("sleepmeter.asleep_time") && args.containsKey("sleepmeter.waketime") && args.containsKey("sleepmeter.holes") && args.containsKey("sleepmeter.period_type")) {
                launchBundle = args;
                determineRecordMode();
                resetTimes();
                quality = 5;
                qualityBar.setProgress(quality);
                dreams.items.clear();
                aids.load(preferences.prefs.getString("RecordDefaultAids", null));
                hindrances.parse(preferences.prefs.getString("RecordDefaultHindrances", null));
                tags.load(preferences.prefs.getString("RecordDefaultTags", null));
                notes = null;
            }
        }

        // Every view is refreshed from the fields here, whichever branch filled them. The same
        // holds when none did and the defaults from onAttach stay.
        checkModeRadio();

        updateBedtimeViews();
        updateAsleepViews();
        updateAwakeViews();
        updateHolesView();
        updateDurationTexts();
        updateDreamsView();
        updateAidsText();
        updateHindrancesText();
        updateTagsText();

        notesEdit.setText(notes);

        updateMenuItemState();

        // move the focus away from the first input
        if (getView() != null) {
            View q = getView().findViewById(R.id.quality_layout);
            q.setFocusableInTouchMode(true);
            q.requestFocus();
        }
    }

    @Override
    public final void onSaveInstanceState(Bundle outState) {
        // Each value is stored under the key that onViewCreated checks. A restore needs all eleven
        // keys, so none of these puts can be dropped without disabling restore.
        outState.putInt("type", StringBuilders.ordinal(periodType));
        Date date = bedtime.getTime();
        outState.putLong("bedtime", date.getTime());
        date = asleepTime.getTime();
        outState.putLong("asleep_time", date.getTime());
        date = awakeTime.getTime();
        outState.putLong("awake_time", date.getTime());
        outState.putInt("quality", quality);
        outState.putString("dreams", dreams.serialize());
        outState.putString("aids", aids.toString());
        outState.putString("hindrances", hindrances.toString());
        outState.putString("tags", tags.toString());
        outState.putString("notes", notes);

        // holes are saved as minute offsets from the asleep time
        RuleList holeString = new RuleList(1);
        int asleepMinutes = (asleepTime.get(Calendar.HOUR_OF_DAY) * 60) + asleepTime.get(Calendar.MINUTE);

        for (HoleEntry hole : (ArrayList<HoleEntry>) holes) {
            // Example: asleep at 23:30 (1410). A hole from 00:15 (15) to 00:45 (45) lies below
            // 1410, so it wraps to offsets 45 and 75. A hole at 23:45 (1425) gives offset 15.
            // addHolesFrom turns these offsets back into minutes of day.
            int startOffset = asleepMinutes <= hole.startMinutes ? hole.startMinutes - asleepMinutes : hole.startMinutes + (1440 - asleepMinutes);
            int endOffset = asleepMinutes <= hole.endMinutes ? hole.endMinutes - asleepMinutes : hole.endMinutes + (1440 - asleepMinutes);
            holeString.add(startOffset, endOffset);
        }
        outState.putString("holes", holeString.toString());
    }

    public final void determineRecordMode() {
        // Each recalculation starts from sleep (1). Only resetTimes, a restore or loadRecord can
        // then make the record a nap.
        periodType = 1;
        // Edit wins over launcher times. Entry mode needs only one of the three launcher time
        // keys, while resetTimes needs all three before it uses them.
        if (recordUri != null) {
            recordMode = RECORD_MODE_EDIT;
        } else if (launchBundle != null && (launchBundle.containsKey("sleepmeter.bedtime") || launchBundle.containsKey("sleepmeter.asleep_time") || launchBundle.containsKey("sleepmeter.waketime"))) {
            recordMode = RECORD_MODE_ENTRY;
        } else {
            recordMode = RECORD_MODE_DEFAULT;
        }
    }

    public final void resetTimes() {
        // All three times and the holes are cleared before anything is derived. This ensures each
        // mode below starts from the same reset base.
        bedtime.reset();
        asleepTime.reset();
        awakeTime.reset();
        holes.clear();

        long definedAsleepTime = 0L;
        long definedAwakeTime = 0L;
        long definedBedtime = 0L; // 0 = not given

        entryMode = 1;
        try {
            // An unknown mode string throws, and the catch keeps entryMode at 1.
            entryMode = SleepUtils.parseTimeMode(preferences.prefs.getString("RecordDefaultMode", "SCHEDULE_MODE"));
        } catch (IllegalArgumentException ex) {
            Log.d("SM_REC", "Invalid default data entry mode preference of " + preferences.prefs.getString("RecordDefaultMode", "SCHEDULE_MODE") + " encountered while defaulting times on the Record tab");
        }

        // getLong with a 0 default makes a missing key indistinguishable from "not given". Any
        // zero among the three times then sends the code to the preference defaults.
        if (launchBundle != null && launchBundle.containsKey("sleepmeter.bedtime") && launchBundle.containsKey("sleepmeter.asleep_time") && launchBundle.containsKey("sleepmeter.waketime")) {
            definedBedtime = launchBundle.getLong("sleepmeter.bedtime", 0L);
            definedAsleepTime = launchBundle.getLong("sleepmeter.asleep_time", 0L);
            definedAwakeTime = launchBundle.getLong("sleepmeter.waketime", 0L);
        }

        // times passed in by the launcher win over the defaults
        if (definedBedtime == 0 || definedAsleepTime == 0 || definedAwakeTime == 0) {
            if (entryMode == 1) {
                // typical bedtime, asleep and wake times, with bedtime and asleep on the previous day when needed
                int bedHourMinute = preferences.prefs.getInt("RecordTypicalBedtimeMinutes", 1370);
                int asleepDelta = preferences.prefs.getInt("RecordTypicalFallAsleepMinutes", 10);
                int awakeHourMinute = preferences.prefs.getInt("RecordTypicalWaketimeMinutes", 420);

                bedtime.set(Calendar.HOUR_OF_DAY, bedHourMinute / 60);
                bedtime.set(Calendar.MINUTE, bedHourMinute % 60);

                int asleepHourMinute = bedHourMinute + asleepDelta;
                // The wrap keeps asleepHourMinute within 0..1439 for a bedtime near midnight or a
                // negative latency. Example: 1435 + 10 = 1445 becomes 5 (00:05). Since 5 < 420,
                // asleep stays on the wake day while bedtime goes back one day.
                if (asleepHourMinute >= 1440) {
                    asleepHourMinute -= 1440;
                } else if (asleepHourMinute < 0) {
                    asleepHourMinute += 1440;
                }
                asleepTime.set(Calendar.HOUR_OF_DAY, asleepHourMinute / 60);
                asleepTime.set(Calendar.MINUTE, asleepHourMinute % 60);

                awakeTime.set(Calendar.HOUR_OF_DAY, awakeHourMinute / 60);
                awakeTime.set(Calendar.MINUTE, awakeHourMinute % 60);

                if (bedHourMinute > awakeHourMinute) {
                    bedtime.add(Calendar.DATE, -1);
                }
                if (asleepHourMinute > awakeHourMinute) {
                    asleepTime.add(Calendar.DATE, -1);
                }
            } else if (entryMode == 2) {
                // count back from now by the wake-up offset and the target sleep duration
                awakeTime.add(Calendar.MINUTE, -preferences.prefs.getInt("RecordWakeUpOffsetMinutes", 0));
                // All three times count back from the same reset base. Example: target 480, offset
                // 0 and latency 10 put asleep 8 hours and bedtime 8 hours 10 minutes before the
                // awake time.
                asleepTime.add(Calendar.MINUTE, -preferences.prefs.getInt("TargetMinutes", 480) - preferences.prefs.getInt("RecordWakeUpOffsetMinutes", 0));
                bedtime.add(Calendar.MINUTE, -preferences.prefs.getInt("TargetMinutes", 480) - preferences.prefs.getInt("RecordWakeUpOffsetMinutes", 0) - preferences.prefs.getInt("RecordTypicalFallAsleepMinutes", 10));
            }
        } else {
            String trainType = launchBundle.getString("sleepmeter.period_type");
            RuleList trainHoles = new RuleList(launchBundle.getString("sleepmeter.holes"), 1);
            // A period_type other than night_sleep or nap leaves periodType at the 1 set by
            // determineRecordMode.
            if (trainType != null) {
                if (trainType.equals("night_sleep")) {
                    periodType = 1;
                } else if (trainType.equals("nap")) {
                    periodType = 2;
                }
            } else if (trainHoles.items.isEmpty() && definedAwakeTime - definedAsleepTime < 3 * 60 * 60 * 1000) {
                periodType = 2;
            } else {
                periodType = 1;
            }
            bedtime.setTimeInMillis(definedBedtime);
            asleepTime.setTimeInMillis(definedAsleepTime);
            awakeTime.setTimeInMillis(definedAwakeTime);
            // Holes are added only after asleepTime has its final value, since their offsets are
            // counted from it.
            addHolesFrom(trainHoles);
        }
    }

    public final void checkModeRadio() {
        modeGroup.check(periodType == 2 ? R.id.nap_mode_group : R.id.sleep_mode_group);
    }

    public final void updateBedtimeViews() {
        if (bedtime.hasTime()) {
            bedtimeDateButton.setText(android.text.format.DateFormat.getMediumDateFormat(getActivity()).format(bedtime.getTime()));
            bedtimeTimeButton.setText(android.text.format.DateFormat.getTimeFormat(getActivity()).format(bedtime.getTime()));

            // the bedtime must be at most 10 hours before the asleep time
            if ((bedtime.before(asleepTime) && ((asleepTime.getTimeInMillis() - bedtime.getTimeInMillis()) / 60000) <= 10 * 60) || bedtime.equals(asleepTime)) {
                bedtimeDateButton.setTextColor(defaultTextColor);
                bedtimeTimeButton.setTextColor(defaultTextColor);
            } else {
                bedtimeDateButton.setTextColor(0xFFFF0000);
                bedtimeTimeButton.setTextColor(0xFFFF0000);
            }
        } else {
            bedtimeDateButton.setText(R.string.not_recording);
            bedtimeTimeButton.setText(R.string.not_recording_time);
            bedtimeDateButton.setTextColor(defaultTextColor);
            bedtimeTimeButton.setTextColor(defaultTextColor);
        }
    }

    public final void updateAsleepViews() {
        asleepDateButton.setText(android.text.format.DateFormat.getMediumDateFormat(getActivity()).format(asleepTime.getTime()));
        asleepTimeButton.setText(android.text.format.DateFormat.getTimeFormat(getActivity()).format(asleepTime.getTime()));

        // Red when asleep is after awake, or when a set bedtime fails the same 600-minute rule
        // used for the bedtime buttons. The early return is the only path that keeps the normal
        // colour.
        if (!asleepTime.after(awakeTime)) {
            if (!bedtime.hasTime() || (bedtime.before(asleepTime) && ((asleepTime.getTimeInMillis() - bedtime.getTimeInMillis()) / 60000 <= 10 * 60)) || bedtime.equals(asleepTime)) {
                asleepDateButton.setTextColor(defaultTextColor);
                asleepTimeButton.setTextColor(defaultTextColor);
                return;
            }
        }
        asleepDateButton.setTextColor(0xFFFF0000);
        asleepTimeButton.setTextColor(0xFFFF0000);
    }

    public final void updateAwakeViews() {
        awakeDateButton.setText(android.text.format.DateFormat.getMediumDateFormat(getActivity()).format(awakeTime.getTime()));
        awakeTimeButton.setText(android.text.format.DateFormat.getTimeFormat(getActivity()).format(awakeTime.getTime()));

        // Only the asleep/awake order matters here. The 24-hour duration limit is shown by
        // updateDurationTexts instead.
        if (asleepTime.after(awakeTime)) {
            awakeDateButton.setTextColor(0xFFFF0000);
            awakeTimeButton.setTextColor(0xFFFF0000);
        } else {
            awakeDateButton.setTextColor(defaultTextColor);
            awakeTimeButton.setTextColor(defaultTextColor);
        }
    }

    public final void updateAidsText() {
        final String title;
        // The empty case uses the literal "None", while the hindrance and tag labels use
        // SleepUtils.NONE_LABEL.
        if (aids.items.isEmpty()) {
            title = "None";
        } else {
            final StringBuilder aidList = new StringBuilder();
            for (Sound s : (TreeSet<Sound>) aids.items) {
                if (aidList.length() > 0) {
                    aidList.append(", ");
                }
                aidList.append(s.getLabel());
            }
            title = aidList.toString();
        }
        aidsButton.setText(title);
    }

    public final void updateDurationTexts() {
        final boolean hasBedtime = bedtime.hasTime();

        if (hasBedtime) {
            // Each timestamp is cut to whole minutes before subtracting, so seconds never produce
            // a partial minute. This is the sleep latency from bedtime to asleep.
            final int sleepLatencyMinutes = (int) ((asleepTime.getTimeInMillis() / 1000 / 60) - (bedtime.getTimeInMillis() / 1000 / 60));
            final int hours = sleepLatencyMinutes / 60;
            final int minutes = Math.abs(sleepLatencyMinutes % 60);
            // Integer division rounds toward zero, so -30 minutes gives hours 0 and loses the
            // sign. The explicit "-" covers that case. At -90, hours is -1 and carries the sign
            // itself, with minutes shown as 30.
            sleepDurationView.setText(getResources().getString(R.string.fell_asleep, (sleepLatencyMinutes < 0 && hours == 0 ? "-" : "") + getResources().getQuantityString(R.plurals.hour_counter, Math.abs(hours), hours), getResources().getQuantityString(R.plurals.minute_counter, minutes, minutes)));
            // Latency outside 0..600 minutes turns red, matching the bedtime check in canSave.
            if (sleepLatencyMinutes < 0 || sleepLatencyMinutes > 600) {
                sleepDurationView.setTextColor(0xFFFF0000);
            } else {
                sleepDurationView.setTextColor(0xFFFFFFFF);
            }
            sleepDurationView.setVisibility(View.VISIBLE);
        } else {
            sleepDurationView.setVisibility(View.GONE);
        }

        int durationMinutes = (int) ((awakeTime.getTimeInMillis() / 1000 / 60) - (asleepTime.getTimeInMillis() / 1000 / 60));
        // Holes are subtracted only in sleep mode, the same mode in which updateHolesView shows
        // them.
        if (modeGroup.getCheckedRadioButtonId() == R.id.sleep_mode_group) {
            for (HoleEntry hole : (ArrayList<HoleEntry>) holes) {
                if (hole.endMinutes > hole.startMinutes) {
                    durationMinutes -= hole.endMinutes - hole.startMinutes;
                } else {
                    // The else branch handles a hole that crosses midnight. Example: 23:50 (1430)
                    // to 00:20 (20) subtracts 1440 - 1430 + 20 = 30 minutes. A hole whose end
                    // equals its start also falls here and subtracts a full 1440.
                    durationMinutes -= 1440 - hole.startMinutes + hole.endMinutes;
                }
            }
        }

        final int hours = durationMinutes / 60;
        final int minutes = Math.abs(durationMinutes % 60);
        inBedDurationView.setText(getResources().getString(R.string.duration, (durationMinutes < 0 && hours == 0 ? "-" : "") + getResources().getQuantityString(R.plurals.hour_counter, Math.abs(hours), hours), getResources().getQuantityString(R.plurals.minute_counter, minutes, minutes)));
        // Red below zero or above a full day (1440 minutes), the same upper bound canSave
        // enforces.
        if (durationMinutes < 0 || durationMinutes > 1440) {
            inBedDurationView.setTextColor(0xFFFF0000);
        } else {
            inBedDurationView.setTextColor(0xFFFFFFFF);
        }
    }

    public final void updateDreamsView() {
        // Called from paths that can run before or after the view exists, such as onTimesChanged,
        // so it quits when there is no view.
        if (getView() == null) {
            return;
        }

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Button dreamHint = getView().findViewById(R.id.no_dreams_hint);
        TableLayout dreamsTable = getView().findViewById(R.id.table2);
        if (dreams.items.isEmpty()) {
            dreamHint.setVisibility(View.VISIBLE);
            dreamsTable.setVisibility(View.GONE);
            dreamsTable.removeAllViews();
        } else {
            dreamHint.setVisibility(View.GONE);
            dreamsTable.setVisibility(View.VISIBLE);

            // Existing rows are reused. Rows are inflated only up to the dream count and any
            // surplus is removed, so the table has exactly one row per dream before the rows are
            // filled in.
            while (dreamsTable.getChildCount() < dreams.items.size()) {
                TableRow newRow = (TableRow) inflater.inflate(R.layout.rule_row, null);
                newRow.findViewById(R.id.rule_text).setOnClickListener(new MenuClickListener(this, 8));
                newRow.findViewById(R.id.rule_add_button).setOnClickListener(new MenuClickListener(this, 9));
                newRow.findViewById(R.id.rule_del_button).setOnClickListener(new MenuClickListener(this, 10));
                dreamsTable.addView(newRow);
            }
            if (dreamsTable.getChildCount() > dreams.items.size()) {
                dreamsTable.removeViews(dreams.items.size(), dreamsTable.getChildCount() - dreams.items.size());
            }

            for (int i = 0; i < dreams.items.size(); i++) {
                DebtSchedule dream = (DebtSchedule) dreams.items.get(i);
                TableRow row = (TableRow) dreamsTable.getChildAt(i);
                // The tag stores the row's index in dreams.items for the row's click listeners,
                // and it is rewritten on every refresh as the list changes.
                row.setTag(i);
                TextView text = row.findViewById(R.id.rule_text);

                // the dream's type label, its detail and its sorted flag labels
                AppCompatActivity activity = (AppCompatActivity) requireActivity();
                String[] typeValues = activity.getResources().getStringArray(R.array.dream_type_values);
                String[] typeLabels = activity.getResources().getStringArray(R.array.dream_type_labels);
                String[] flagValues = activity.getResources().getStringArray(R.array.dream_flag_values);
                String[] flagLabels = activity.getResources().getStringArray(R.array.dream_flag_labels);
                StringBuilder description = new StringBuilder();
                // Types and flags are shown by matching their enum name against the values array
                // and taking the label at the same index. An unmatched type adds no label, so the
                // text then starts with ", ".
                for (int j = 0; j < typeValues.length; j++) {
                    if (dream.state.name().equals(typeValues[j])) {
                        description.append(typeLabels[j]);
                        break;
                    }
                }
                description.append(", ");
                description.append(dream.offset);
                ArrayList<String> flagNames = new ArrayList<>();
                for (DreamType flag : (TreeSet<DreamType>) dream.times) {
                    String name = flag.name();
                    for (int j = 0; j < flagValues.length; j++) {
                        if (name.equals(flagValues[j])) {
                            flagNames.add(flagLabels[j]);
                            break;
                        }
                    }
                }
                if (!flagNames.isEmpty()) {
                    flagNames.sort(String.CASE_INSENSITIVE_ORDER);
                    for (String flagName : flagNames) {
                        description.append(", ");
                        description.append(flagName);
                    }
                }
                text.setText(description.toString());
                // Only the last row shows its add button; earlier rows keep their space with
                // INVISIBLE, so the columns stay aligned.
                row.findViewById(R.id.rule_add_button).setVisibility(i == dreams.items.size() - 1 ? View.VISIBLE : View.INVISIBLE);
            }

        }

    }

    public final void addHole() {
        Calendar startHoleCalendar;
        Calendar endHoleCalendar;

        long startMillis = asleepTime.getTimeInMillis();
        int offset = 0;
        int lastHoleEndOffset;
        if (!holes.isEmpty()) {
            // The last hole in the list is treated as the latest. Its end becomes an offset from
            // asleepTime, and an end at or below asleep's minute wraps by one day.
            HoleEntry mostRecentHole = (HoleEntry) holes.get(holes.size() - 1);
            int asleepMinutes = (asleepTime.get(Calendar.HOUR_OF_DAY) * 60) + asleepTime.get(Calendar.MINUTE);
            int mostRecentHoleEnded = mostRecentHole.endMinutes;
            if (mostRecentHoleEnded > asleepMinutes) {
                lastHoleEndOffset = mostRecentHoleEnded - asleepMinutes;
            } else {
                lastHoleEndOffset = mostRecentHoleEnded + (1440 - asleepMinutes);
            }
            // The product stays within int range here, since an offset is at most 1440 and 1440 *
            // 60000 is 86,400,000.
            startMillis += (long) (lastHoleEndOffset * 60000);
        } else {
            lastHoleEndOffset = 0;
        }

        int holeDuration = preferences.prefs.getInt("RecordTypicalHoleDurationMinutes", 30);
        long awakeMillis = awakeTime.getTimeInMillis();
        // without room after the last hole, place the new one in the middle of the whole sleep
        if (holeDuration * 60000L + startMillis >= awakeMillis) {
            startMillis -= (long) (lastHoleEndOffset * 60000);
        } else {
            offset = lastHoleEndOffset;
        }

        // centre of the remaining span, in minutes from the asleep time
        int startOffset = offset + (int) ((awakeMillis - startMillis) / 120000L);

        startHoleCalendar = (Calendar) asleepTime.clone();
        endHoleCalendar = (Calendar) asleepTime.clone();
        startHoleCalendar.add(Calendar.MINUTE, startOffset - (holeDuration / 2));
        // The start uses the floor of half the duration and the end the rest, so an odd length is
        // not lost. With 25 minutes the hole spans centre - 12 to centre + 13. The next add after
        // a hole ending at offset 255 gives 255 + 112 = 367, i.e. 04:52 to 05:22.
        endHoleCalendar.add(Calendar.MINUTE, holeDuration - (holeDuration / 2) + startOffset);

        int startMinutes = (startHoleCalendar.get(Calendar.HOUR_OF_DAY) * 60) + startHoleCalendar.get(Calendar.MINUTE);
        int endMinutes = (endHoleCalendar.get(Calendar.HOUR_OF_DAY) * 60) + endHoleCalendar.get(Calendar.MINUTE);
        // Only the minute of day is kept. The date is implied by asleepTime, as toMillis
        // reconstructs it.
        holes.add(new HoleEntry(startMinutes, endMinutes));

        updateHolesView();
        updateDurationTexts();
        updateMenuItemState();
    }

    public final void updateHolesView() {
        View sleepViews = getView() == null ? null : getView().findViewById(R.id.hole_group);
        // Without a view the holes cannot be checked, so they count as valid and canSave is not
        // blocked before the layout exists.
        if (sleepViews == null) {
            holesValid = true;
            return;
        }

        if (modeGroup.getCheckedRadioButtonId() == R.id.sleep_mode_group) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            sleepViews.setVisibility(View.VISIBLE);
            Button absoluteHint = sleepViews.findViewById(R.id.no_holes_hint);
            TableLayout holesTable = sleepViews.findViewById(R.id.table1);
            if (holes.isEmpty()) {
                absoluteHint.setVisibility(View.VISIBLE);
                holesTable.setVisibility(View.GONE);
                holesTable.removeAllViews();
                holesValid = true;
            } else {
                absoluteHint.setVisibility(View.GONE);
                holesTable.setVisibility(View.VISIBLE);

                while (holesTable.getChildCount() < holes.size()) {
                    TableRow newRow = (TableRow) inflater.inflate(R.layout.hole_row, null);
                    newRow.findViewById(R.id.hole_add_button).setOnClickListener(new MenuClickListener(this, 0));
                    newRow.findViewById(R.id.hole_del_button).setOnClickListener(new MenuClickListener(this, 1));
                    newRow.findViewById(R.id.asleep_button).setOnClickListener(new MenuClickListener(this, 2));
                    newRow.findViewById(R.id.awake_button).setOnClickListener(new MenuClickListener(this, 3));
                    holesTable.addView(newRow);
                }
                if (holesTable.getChildCount() > holes.size()) {
                    holesTable.removeViews(holes.size(), holesTable.getChildCount() - holes.size());
                }

                // This Date serves only to carry an hour and minute into the time formatter, and
                // its other fields are never shown.
                Date date = new Date(0, 0, 0);
                holesValid = true;
                for (int i = 0; i < holes.size(); i++) {
                    HoleEntry hole = (HoleEntry) holes.get(i);
                    TableRow row = (TableRow) holesTable.getChildAt(i);
                    row.setTag(i);

                    TextView asleepButton = row.findViewById(R.id.asleep_button);
                    TextView awakeButton = row.findViewById(R.id.awake_button);

                    date.setHours(hole.startMinutes / 60);
                    date.setMinutes(hole.startMinutes % 60);
                    asleepButton.setText(android.text.format.DateFormat.getTimeFormat(requireActivity().getApplicationContext()).format(date));
                    date.setHours(hole.endMinutes / 60);
                    date.setMinutes(hole.endMinutes % 60);
                    awakeButton.setText(android.text.format.DateFormat.getTimeFormat(requireActivity().getApplicationContext()).format(date));

                    row.findViewById(R.id.hole_add_button).setVisibility(i == holes.size() - 1 ? View.VISIBLE : View.INVISIBLE);

                    // toMillis places every minute of day within the 24 hours after asleepTime.
                    // One calendar is reused as scratch, which is safe to share because each
                    // result is copied into a long first.
                    final long sleepTimeMilli = asleepTime.getTimeInMillis();
                    final long wakeTimeMilli = awakeTime.getTimeInMillis();
                    final Calendar cal = (Calendar) asleepTime.clone();
                    final long asleepMillis = toMillis(hole.startMinutes, cal);
                    final long awakeMillis = toMillis(hole.endMinutes, cal);
                    // a hole must end after it starts and lie within the sleep
                    boolean valid = asleepMillis < awakeMillis && asleepMillis > sleepTimeMilli && awakeMillis < wakeTimeMilli;
                    if (valid) {
                        // nor may it overlap another valid hole
                        for (int j = 0; j < holes.size(); j++) {
                            if (i != j) {
                                HoleEntry otherHole = (HoleEntry) holes.get(j);
                                final long otherAsleepMillis = toMillis(otherHole.startMinutes, cal);
                                final long otherAwakeMillis = toMillis(otherHole.endMinutes, cal);
                                // Only holes that pass the bounds themselves can cause an overlap.
                                // The inclusive comparisons make touching holes overlap, so
                                // 01:00–01:30 and 01:30–02:00 both turn red.
                                if (otherAsleepMillis < otherAwakeMillis
                                        && otherAsleepMillis > sleepTimeMilli && otherAwakeMillis < wakeTimeMilli
                                        && ((asleepMillis >= otherAsleepMillis && asleepMillis <= otherAwakeMillis)
                                        || (awakeMillis >= otherAsleepMillis && awakeMillis <= otherAwakeMillis)
                                        || (otherAsleepMillis >= asleepMillis && otherAsleepMillis <= awakeMillis)
                                        || (otherAwakeMillis >= asleepMillis && otherAwakeMillis <= awakeMillis))) {
                                    valid = false;
                                    break;
                                }
                            }
                        }
                    }

                    if (valid) {
                        awakeButton.setTextColor(defaultTextColor);
                        asleepButton.setTextColor(defaultTextColor);
                    } else {
                        // A single invalid row is enough to clear holesValid, which was set true
                        // before the loop.
                        holesValid = false;
                        awakeButton.setTextColor(0xFFFF0000);
                        asleepButton.setTextColor(0xFFFF0000);
                    }
                }
            }
        } else {
            // In nap mode the holes are hidden and never block saving, and fillValues does not
            // store them.
            sleepViews.setVisibility(View.GONE);
            holesValid = true;
        }
    }

    public final void updateHindrancesText() {
        final String title;

        if (((TreeSet) hindrances.items).isEmpty()) {
            title = SleepUtils.NONE_LABEL;
        } else {
            final StringBuilder hindranceList = new StringBuilder();
            for (PresetItem h : hindrances.items) {
                if (hindranceList.length() > 0) {
                    hindranceList.append(", ");
                }
                hindranceList.append(h.getLabel());
            }
            title = hindranceList.toString();
        }
        hindrancesButton.setText(title);
    }

    public final void updateTagsText() {
        final String title;
        if (tags.items.isEmpty()) {
            title = SleepUtils.NONE_LABEL;
        } else {
            final StringBuilder tagList = new StringBuilder();
            for (Aid a : (TreeSet<Aid>) tags.items) {
                if (tagList.length() > 0) {
                    tagList.append(", ");
                }
                tagList.append(a.getName());
            }
            title = tagList.toString();
        }
        tagsButton.setText(title);
    }

    @Override
    public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        if (recordMode == RECORD_MODE_EDIT) {
            inflater.inflate(R.menu.edit_record_options, menu);
        } else {
            inflater.inflate(R.menu.record_options, menu);
        }
        saveMenuItem = menu.findItem(R.id.save_item);
        // The save item is enabled from the current state as soon as the menu exists. Later
        // changes go through updateMenuItemState.
        saveMenuItem.setEnabled(canSave());
    }

    @Override
    public final void onPrepareOptionsMenu(Menu menu) {
        // All three items are hidden until Sleepmeter reports its navigation ready. findItem
        // returns null when the inflated menu lacks an item, so each one is checked first.
        boolean enabled = Sleepmeter.isNavigationReady((AppCompatActivity) getActivity());

        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(canSave());
            saveMenuItem.setVisible(enabled);
        }

        MenuItem defaultItem = menu.findItem(R.id.new_record);
        if (defaultItem != null) {
            defaultItem.setVisible(enabled);
        }
        defaultItem = menu.findItem(R.id.record_help);
        if (defaultItem != null) {
            defaultItem.setVisible(enabled);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.save_item) {
            if (recordMode == RECORD_MODE_EDIT) {
                // The keyboard is hidden before the update, and the activity finishes afterwards
                // whether one row or some other count was affected.
                InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getView();
                if (inputManager != null && view != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                ContentValues values = new ContentValues();
                fillValues(values);
                int rowsAffected = requireActivity().getContentResolver().update(recordUri, values, null, null);
                if (rowsAffected == 1) {
                    // -1 is Snackbar.LENGTH_SHORT.
                    Snackbar.make(requireActivity().findViewById(R.id.main_content), R.string.update_success, -1).show();
                } else {
                    Snackbar.make(requireActivity().findViewById(R.id.main_content), R.string.fail_update, -1).show();
                }
                requireActivity().finish();

            } else {
                InputMethodManager inputManager = (InputMethodManager) requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                View view = getView();
                if (inputManager != null && view != null) {
                    inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
                ContentValues values = new ContentValues();
                // _id is put as null so the inserted row carries no existing id from this form.
                values.putNull("_id");
                fillValues(values);
                try {
                    requireActivity().getContentResolver().insert(SleepContract.getHistoryUri(requireActivity().getApplicationContext()), values);
                    Snackbar.make(requireActivity().findViewById(R.id.main_content), R.string.save_success, -1).show();
                    int tabCode;
                    try {
                        // An unrecognised RecordSaveAction falls back to tab code 2.
                        tabCode = SleepUtils.parseSaveAction(preferences.prefs.getString("RecordSaveAction", "SHOW_HISTORY"));
                    } catch (IllegalArgumentException ex) {
                        tabCode = 2;
                        Log.d("sleepmeter", "Invalid record save action preference of " + preferences.prefs.getString("RecordSaveAction", "SHOW_HISTORY") + " encountered");
                    }

                    // what to show after saving
                    Section targetSection = null;
                    // Codes 1 to 3 pick a section to select, 4 closes the activity, and any other
                    // code leaves the screen as it is.
                    switch (StringBuilders.ordinal(tabCode)) {
                        case 1:
                            targetSection = Section.HISTORY;
                            break;
                        case 2:
                            targetSection = Section.STATISTICS;
                            break;
                        case 3:
                            targetSection = Section.GRAPHS;
                            break;
                        case 4:
                            requireActivity().finish();
                            break;
                    }
                    if (targetSection != null) {
                        AppCompatActivity activity = (AppCompatActivity) getActivity();
                        Sleepmeter sleepmeter = null;
                        try {
                            // A host that is not a Sleepmeter makes the cast throw. The catch
                            // leaves sleepmeter null, and no tab is selected.
                            sleepmeter = (Sleepmeter) activity;
                        } catch (ClassCastException e) {
                            // not hosted by Sleepmeter
                        }
                        if (sleepmeter != null) {
                            sleepmeter.navigationController.selectTab(targetSection);
                        }
                    }

                } catch (Exception e) {
                    Snackbar.make(requireActivity().findViewById(R.id.main_content), R.string.save_fail, -1).show();
                }
            }

        } else if (item.getItemId() == R.id.new_record) {
            // Outside edit mode this repeats the launch reset of onViewCreated with the stored
            // defaults. In edit mode it reloads the row from the provider, which discards unsaved
            // changes.
            if (recordMode != RECORD_MODE_EDIT) {
                periodType = 1;
                resetTimes();
                quality = 5;
                qualityBar.setProgress(quality);
                dreams.items.clear();
                aids.load(preferences.prefs.getString("RecordDefaultAids", null));
                hindrances.parse(preferences.prefs.getString("RecordDefaultHindrances", null));
                tags.load(preferences.prefs.getString("RecordDefaultTags", null));
                notes = null;

                checkModeRadio();
                updateBedtimeViews();
                updateAsleepViews();
                updateAwakeViews();
                updateHolesView();
                updateDurationTexts();
                updateDreamsView();
                updateAidsText();
                updateHindrancesText();
                updateTagsText();
                notesEdit.setText(notes);
                updateMenuItemState();
            } else {
                loadRecord();
            }

            if (getView() != null) {
                View q = getView().findViewById(R.id.quality_layout);
                q.setFocusableInTouchMode(true);
                q.requestFocus();
            }

        } else if (item.getItemId() == R.id.delete_item) {
            // The confirmation dialog is shown unless HistoryConfirmDeletion is turned off; it
            // defaults to on.
            if (preferences.prefs.getBoolean("HistoryConfirmDeletion", true)) {
                View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.delete_confirm, null);
                new AlertDialog.Builder(getActivity())
                        .setCancelable(true)
                        .setTitle(R.string.confirm_delete_title)
                        .setView(contentView)
                        .setPositiveButton(R.string.confirm_delete_button, new ConfirmClickListener(this, contentView, 0))
                        .setNegativeButton(R.string.cancel, new DismissClickListener(9))
                        .create()
                        .show();
            } else {
                deleteRecord();
            }
        } else if (item.getItemId() == R.id.record_help) {
            new HelpDialog(2, R.string.record_help_link, R.layout.record_help).show(getParentFragmentManager(), null);
        } else {
            // Returning false lets other handlers process items this fragment does not own.
            return false;
        }
        return true;
    }

    @Override
    public final void onPause() {
        super.onPause();
        // The bar and text field are copied into the fields here, because onSaveInstanceState and
        // the later notesEdit.setText read the fields, not the widgets.
        quality = qualityBar.getProgress();
        notes = notesEdit.getText().toString();
    }

    public final void deleteRecord() {
        int rowsAffected = requireActivity().getContentResolver().delete(recordUri, null, null);
        if (rowsAffected == 1) {
            Snackbar.make(requireActivity().findViewById(R.id.main_content), R.string.delete_success, -1).show();
        } else {
            Snackbar.make(requireActivity().findViewById(R.id.main_content), R.string.fail_delete, -1).show();
        }
        // The activity finishes whatever the delete result, after the snackbar is queued.
        requireActivity().finish();
    }

    public final void updateMenuItemState() {
        boolean canSave = canSave();
        if (saveMenuItem != null) {
            saveMenuItem.setEnabled(canSave);
        }
    }

    public final void loadRecord() {
        // Only the first row of the result is read. Times are stored in seconds, which is why they
        // are multiplied by 1000 below.
        Cursor query = requireActivity().getContentResolver().query(recordUri, SleepContract.historyColumns, null, null, "datetime(sleep, 'unixepoch') DESC");
        if (query == null) {
            return;
        }
        if (query.moveToFirst()) {
            periodType = StringBuilders.values(2)[query.getInt(query.getColumnIndexOrThrow("type"))];
            if (query.isNull(query.getColumnIndexOrThrow("bedtime"))) {
                // A null bedtime column becomes 0 milliseconds. fillValues writes null back when
                // bedtime.hasTime() is false.
                bedtime.setTimeInMillis(0);
            } else {
                bedtime.setTimeInMillis(query.getLong(query.getColumnIndexOrThrow("bedtime")) * 1000);
            }
            asleepTime.setTimeInMillis(query.getLong(query.getColumnIndexOrThrow("sleep")) * 1000);
            awakeTime.setTimeInMillis(query.getLong(query.getColumnIndexOrThrow("wake")) * 1000);
            // The old holes are cleared, and the new ones are added only after asleepTime is set,
            // because the stored offsets are counted from it.
            holes.clear();

            addHolesFrom(new RuleList(query.getString(query.getColumnIndexOrThrow("holes")), 1));
            quality = query.getInt(query.getColumnIndexOrThrow("quality"));

            qualityBar.setProgress(quality);
            dreams.parse(query.getString(query.getColumnIndexOrThrow("dreams")));
            aids.load(query.getString(query.getColumnIndexOrThrow("aid")));
            hindrances.parse(query.getString(query.getColumnIndexOrThrow("hindrances")));
            tags.load(query.getString(query.getColumnIndexOrThrow("tags")));
            notes = query.getString(query.getColumnIndexOrThrow("notes"));

            checkModeRadio();
            updateBedtimeViews();
            updateAsleepViews();
            updateAwakeViews();
            updateDurationTexts();
            // updateHolesView must run before updateMenuItemState, since canSave reads the
            // holesValid it sets.
            updateHolesView();
            updateDreamsView();
            updateAidsText();
            updateHindrancesText();
            updateTagsText();
            notesEdit.setText(notes);
            updateMenuItemState();
        }
        // The cursor is closed whether or not a row was found.
        query.close();
    }

    public final void fillValues(ContentValues values) {
        // Times are written in whole seconds, the unit loadRecord multiplies back to milliseconds.
        if (bedtime.hasTime()) {
            values.put("bedtime", bedtime.getTimeInMillis() / 1000);
        } else {
            values.putNull("bedtime");
        }
        values.put("sleep", asleepTime.getTimeInMillis() / 1000);
        values.put("wake", awakeTime.getTimeInMillis() / 1000);
        // Holes are stored only in sleep mode and only when there are some. Their conversion
        // matches onSaveInstanceState.
        if (modeGroup.getCheckedRadioButtonId() == R.id.sleep_mode_group && !holes.isEmpty()) {
            // holes are stored as minute offsets from the asleep time
            RuleList holeString = new RuleList(1);
            int asleepMinutes = (asleepTime.get(Calendar.HOUR_OF_DAY) * 60) + asleepTime.get(Calendar.MINUTE);

            for (HoleEntry hole : (ArrayList<HoleEntry>) holes) {
                int startOffset = asleepMinutes <= hole.startMinutes ? hole.startMinutes - asleepMinutes : hole.startMinutes + (1440 - asleepMinutes);
                int endOffset = asleepMinutes <= hole.endMinutes ? hole.endMinutes - asleepMinutes : hole.endMinutes + (1440 - asleepMinutes);
                holeString.add(startOffset, endOffset);
            }
            values.put("holes", holeString.toString());
        } else {
            values.putNull("holes");
        }
        // The stored type comes from the radio, 0 for sleep and 1 for nap, not from periodType.
        values.put("type", modeGroup.getCheckedRadioButtonId() == R.id.sleep_mode_group ? 0 : 1);

        values.put("quality", qualityBar.getProgress());
        // Empty selections are stored as null rather than as an empty serialized string.
        if (!aids.items.isEmpty()) {
            values.put("aid", aids.toString());
        } else {
            values.putNull("aid");
        }
        if (!((TreeSet) hindrances.items).isEmpty()) {
            values.put("hindrances", hindrances.toString());
        } else {
            values.putNull("hindrances");
        }
        if (!tags.items.isEmpty()) {
            values.put("tags", tags.toString());
        } else {
            values.putNull("tags");
        }
        values.put("dreams", dreams.serialize());

        // Notes are read from the text field at save time. Text that is present but empty is
        // stored as null.
        notes = notesEdit.getText().toString();
        if (!notes.isEmpty()) {
            values.put("notes", notes);
        } else {
            values.putNull("notes");
        }
    }

    public final long toMillis(int minuteOfDay, Calendar calendar) {
        // the first moment after the asleep time at the given minute of the day
        int asleepMinutes = (asleepTime.get(Calendar.HOUR_OF_DAY) * 60) + asleepTime.get(Calendar.MINUTE);
        calendar.setTimeInMillis(asleepTime.getTimeInMillis());
        // Example: asleep 23:00 (1380). Minute 30 adds 1440 - 1380 + 30 = 90, giving 00:30 the
        // next day. Minute 1400 adds 20, giving 23:20 the same day. Minute 1380 itself adds 1440.
        if (minuteOfDay > asleepMinutes) {
            calendar.add(Calendar.MINUTE, minuteOfDay - asleepMinutes);
        } else {
            calendar.add(Calendar.MINUTE, 1440 - asleepMinutes + minuteOfDay);
        }
        return calendar.getTimeInMillis();
    }

    public final boolean canSave() {
        final boolean hasBed = bedtime.hasTime();
        // Both values use whole-minute truncation, as updateDurationTexts does, so what is shown
        // and what is allowed agree.
        final long sleepLatencyMinutes = asleepTime.getTimeInMillis() / 1000 / 60 - bedtime.getTimeInMillis() / 1000 / 60;
        final long duration = awakeTime.getTimeInMillis() / 1000 / 60 - asleepTime.getTimeInMillis() / 1000 / 60;

        boolean canSave = true;
        canSave &= !asleepTime.after(awakeTime);
        // A duration of exactly 1440 minutes is allowed and 1441 is not.
        canSave &= duration <= 24 * 60;
        // holesValid reflects the last updateHolesView call, so that method must have run since
        // the holes or times last changed.
        canSave &= holesValid;
        // a bedtime, when given, may be at most 600 minutes before the asleep time
        canSave &= !hasBed || ((bedtime.before(asleepTime)
                && sleepLatencyMinutes <= 10 * 60)
                || bedtime.equals(asleepTime));

        return canSave;
    }

    public final void addHolesFrom(RuleList list) {
        Calendar start;
        Calendar end;
        // Offsets are expanded into minutes of day on a copy of asleepTime, and the day is
        // discarded. Example: asleep 23:30 with offset 45 gives 00:15, which is stored as 15.
        // Holes are appended, so callers clear the list first when needed.
        start = (Calendar) asleepTime.clone();
        end = (Calendar) asleepTime.clone();

        for (int i = 0; i < list.items.size(); i++) {
            IntPair hole = list.getItem(i);
            // Both calendars are reset to asleepTime on every pass, because add is cumulative and
            // would otherwise stack offsets.
            start.setTimeInMillis(asleepTime.getTimeInMillis());
            end.setTimeInMillis(asleepTime.getTimeInMillis());
            start.add(Calendar.MINUTE, hole.first);
            end.add(Calendar.MINUTE, hole.second);

            int startMinutes = (start.get(Calendar.HOUR_OF_DAY) * 60) + start.get(Calendar.MINUTE);
            int endMinutes = (end.get(Calendar.HOUR_OF_DAY) * 60) + end.get(Calendar.MINUTE);
            holes.add(new HoleEntry(startMinutes, endMinutes));
        }
    }

    @Override
    public final void onDateChosen(TruncatedCalendar newCalendar) {
        // A date choice needs no per-field correction and goes straight to the shared
        // reconciliation.
        onTimesChanged();
    }

    @Override
    public final void onTimeSelected(TruncatedCalendar newCalendar) {
        // Day correction runs only outside edit mode, and only when the user picked a time without
        // choosing a date (dirtyDate false).
        if (recordMode != RECORD_MODE_EDIT) {
            if (!newCalendar.dirtyDate) {
                if (newCalendar == bedtime && (asleepTime.isDirty() || awakeTime.isDirty())) {
                    // move the bedtime to the day that puts it just before the asleep or awake time
                    final TruncatedCalendar pivot;
                    final long crossoverMinutes;
                    // The asleep time is the reference if set, with a 600-minute window; otherwise
                    // the awake time is, with a 1440-minute window. Example: asleep Tue 00:20 and
                    // bedtime picked 23:50 Tue is after the reference. It becomes Tue 23:50, still
                    // after, so it moves to Mon 23:50 with a 30-minute gap and is applied.
                    if (!asleepTime.isDirty()) {
                        pivot = awakeTime;
                        crossoverMinutes = 1440L;
                    } else {
                        pivot = asleepTime;
                        crossoverMinutes = 600L;
                    }
                    final Calendar candidateTime = (Calendar) bedtime.clone();
                    final long gapTime = (pivot.getTimeInMillis() - newCalendar.getTimeInMillis()) / 60000;
                    if ((newCalendar.after(pivot)) || (newCalendar.before(pivot) && gapTime > crossoverMinutes)) {
                        candidateTime.set(Calendar.DAY_OF_YEAR, pivot.get(Calendar.DAY_OF_YEAR));
                        candidateTime.set(Calendar.YEAR, pivot.get(Calendar.YEAR));
                        if (candidateTime.after(pivot)) {
                            candidateTime.add(Calendar.DAY_OF_YEAR, -1);
                        }
                    }
                    final long newGapTime = (pivot.getTimeInMillis() - candidateTime.getTimeInMillis()) / 60000;
                    // The moved bedtime is kept only if it lands within the window before the
                    // reference; otherwise the picked value stays.
                    if (newGapTime >= 0 && newGapTime < crossoverMinutes) {
                        bedtime.setTimeInMillis(candidateTime.getTimeInMillis());
                    }
                } else if (newCalendar == asleepTime && (bedtime.isDirty() || awakeTime.isDirty())) {
                    boolean crossingMidnight;
                    final Calendar pivot;
                    final long crossoverMinutes;
                    // The awake time is the reference when set (window 1440); otherwise the
                    // bedtime is (window 600). crossingMidnight marks an order that is already
                    // wrong against the reference.
                    final boolean isAwakenTimeDirty = awakeTime.isDirty();
                    if (isAwakenTimeDirty) {
                        pivot = awakeTime;
                        crossoverMinutes = 1440L;
                        crossingMidnight = awakeTime.before(asleepTime);
                    } else {
                        pivot = bedtime;
                        crossoverMinutes = 600L;
                        crossingMidnight = bedtime.after(asleepTime);
                    }
                    final Calendar candidateTime = (Calendar) asleepTime.clone();

                    // newCalendar is asleepTime itself here, so the candidate starts as the picked
                    // value.
                    final long gapTime = Math.abs(pivot.getTimeInMillis() - newCalendar.getTimeInMillis()) / 60000;
                    if (crossingMidnight || gapTime > crossoverMinutes) {
                        candidateTime.set(Calendar.DAY_OF_YEAR, pivot.get(Calendar.DAY_OF_YEAR));
                        candidateTime.set(Calendar.YEAR, pivot.get(Calendar.YEAR));

                        // The shift direction compares the reference with the picked value, not
                        // the moved candidate. Example: bedtime Mon 23:40, asleep picked as Mon
                        // 00:10. It moves to Mon 00:10 and then, since bedtime is after it,
                        // forward to Tue 00:10, with a 30-minute gap.
                        if ((isAwakenTimeDirty && pivot.before(newCalendar))
                                || (!isAwakenTimeDirty && pivot.after(newCalendar))) {
                            candidateTime.add(Calendar.DAY_OF_YEAR, !isAwakenTimeDirty ? 1 : -1);
                        }
                    }
                    // Because the gap is an absolute value, the >= 0 test always holds, and only
                    // the upper bound can reject the candidate.
                    final long newGapTime = (Math.abs(pivot.getTimeInMillis() - candidateTime.getTimeInMillis())) / 60000;
                    if (newGapTime >= 0 && newGapTime < crossoverMinutes) {
                        asleepTime.setTimeInMillis(candidateTime.getTimeInMillis());
                    }
                } else if (newCalendar == awakeTime && (bedtime.isDirty() || asleepTime.isDirty())) {
                    // move the awake time to the day that puts it just after the asleep time or bedtime
                    final TruncatedCalendar pivot;
                    // The asleep time is the reference when set, otherwise the bedtime. Example:
                    // asleep Mon 23:00 and awake picked 07:00 Mon is before it. It becomes Mon
                    // 07:00 and then Tue 07:00, with a 480-minute gap, and is applied.
                    if (asleepTime.isDirty()) {
                        pivot = asleepTime;
                    } else {
                        pivot = bedtime;
                    }
                    final Calendar candidateTime = (Calendar) awakeTime.clone();
                    final long gapTime = (newCalendar.getTimeInMillis() - pivot.getTimeInMillis()) / 60000;
                    if ((newCalendar.before(pivot)) || (newCalendar.after(pivot) && gapTime > 1440L)) {
                        candidateTime.set(Calendar.DAY_OF_YEAR, pivot.get(Calendar.DAY_OF_YEAR));
                        candidateTime.set(Calendar.YEAR, pivot.get(Calendar.YEAR));
                        if (candidateTime.before(pivot)) {
                            candidateTime.add(Calendar.DAY_OF_YEAR, 1);
                        }
                    }

                    final long newGapTime = (candidateTime.getTimeInMillis() - pivot.getTimeInMillis()) / 60000;
                    if (newGapTime >= 0 && newGapTime < 1440L) {
                        awakeTime.setTimeInMillis(candidateTime.getTimeInMillis());
                    }
                }
            }
        }
        onTimesChanged();
    }

    public final void onTimesChanged() {
        if (recordMode == RECORD_MODE_ENTRY) {
            // In entry mode the bedtime follows asleep minus the typical latency only when the
            // launcher gave no bedtime and the user has not set one. In every other case this
            // branch leaves it alone.
            if (launchBundle == null || launchBundle.containsKey("sleepmeter.bedtime") || bedtime.isDirty()) {
            } else {
                bedtime.setTimeInMillis(asleepTime.getTimeInMillis());
                bedtime.add(Calendar.MINUTE, -preferences.prefs.getInt("RecordTypicalFallAsleepMinutes", 10));
            }
        } else if (recordMode == RECORD_MODE_DEFAULT) {
            // With entryMode 4 and times that differ, while at most one of them is set, the unset
            // time is copied from the other, so asleep and awake stay equal until both are picked.
            if (entryMode == 4 && asleepTime.getTimeInMillis() != awakeTime.getTimeInMillis() && (!asleepTime.isDirty() || !awakeTime.isDirty())) {
                if (!asleepTime.isDirty()) {
                    asleepTime.setTimeInMillis(awakeTime.getTimeInMillis());
                } else {
                    awakeTime.setTimeInMillis(asleepTime.getTimeInMillis());
                }
                if (!bedtime.isDirty() && bedtime.after(asleepTime)) {
                    bedtime.setTimeInMillis(asleepTime.getTimeInMillis());
                    bedtime.add(Calendar.MINUTE, -preferences.prefs.getInt("RecordTypicalFallAsleepMinutes", 10));
                }
            }

            // a time set without a date must not lie in the future
            if (bedtime.dirtyTime && !bedtime.dirtyDate && System.currentTimeMillis() < bedtime.getTimeInMillis()) {
                bedtime.add(Calendar.DAY_OF_YEAR, -1);
            }
            if (asleepTime.dirtyTime && !asleepTime.dirtyDate && System.currentTimeMillis() < asleepTime.getTimeInMillis()) {
                asleepTime.add(Calendar.DAY_OF_YEAR, -1);
            }
            if (awakeTime.dirtyTime && !awakeTime.dirtyDate && System.currentTimeMillis() < awakeTime.getTimeInMillis()) {
                awakeTime.add(Calendar.DAY_OF_YEAR, -1);
            }

            // When only the bedtime is set, asleep follows it by the typical latency, except in
            // entryMode 4. An unset awake time outside 0..1440 minutes after asleep then moves to
            // asleep's day, or to the next day if still earlier.
            if (bedtime.isDirty() && !asleepTime.isDirty()) {
                if (entryMode != 4) {
                    asleepTime.setTimeInMillis(bedtime.getTimeInMillis());
                    asleepTime.add(Calendar.MINUTE, preferences.prefs.getInt("RecordTypicalFallAsleepMinutes", 10));
                }
                if (!awakeTime.isDirty()) {
                    final long duration = (awakeTime.getTimeInMillis() - asleepTime.getTimeInMillis()) / 60000;
                    // a negative or longer than a day duration moves the awake time to the asleep day
                    if (duration < 0 || duration > 1440L) {
                        awakeTime.set(Calendar.YEAR, asleepTime.get(Calendar.YEAR));

                        awakeTime.set(Calendar.DAY_OF_YEAR, asleepTime.get(Calendar.DAY_OF_YEAR));
                        if (awakeTime.before(asleepTime)) {
                            awakeTime.add(Calendar.DAY_OF_YEAR, 1);
                        }
                    }
                }
            } else if (!bedtime.isDirty() && asleepTime.isDirty()) {
                if (bedtime.after(asleepTime)) {
                    bedtime.setTimeInMillis(asleepTime.getTimeInMillis());
                    bedtime.add(Calendar.MINUTE, -preferences.prefs.getInt("RecordTypicalFallAsleepMinutes", 10));
                }
            }

        }

        // Edit mode skips every adjustment above and only refreshes. updateHolesView runs before
        // updateMenuItemState so canSave sees current hole validity.
        updateBedtimeViews();
        updateAsleepViews();
        updateAwakeViews();
        updateHolesView();
        updateDurationTexts();
        updateMenuItemState();
    }
}
