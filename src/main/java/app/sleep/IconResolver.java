/*
 * Static helpers for sleep-session screens. They split a session, given by two Calendars, into
 * per-day records, time slots or calendar ranges, and subtract interruption rules whose IntPair
 * values are minute offsets from the session start. Other helpers map enum values to drawable
 * resource ids that setIconOrHide shows or hides, build chart views by reflection, read weekend
 * days from settings to find the first workday, and escape SQL literals. Only date parsing needs
 * an instance: its dateOrder tells setDateField which Calendar field each two-digit group of the
 * string fills.
 */
package app.sleep;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import app.sleep.chart.ChartView;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashSet;

public final class IconResolver
{

    /**
     * Cached result of getProviderPackage, shared by all callers; it stays null until a context
     * with a non-null package name has been seen.
     */
    public static String providerPackage;
    /**
     * Selects the layout used by setDateField: 0 is dd/mm/yy, 1 is mm/dd/yy, and any other value
     * is yy/mm/dd.
     */
    public final int dateOrder;

    public IconResolver(int dateOrder)
    {
        this.dateOrder = dateOrder;
    }

    public static String getProviderPackage(Context context)
    {
        // The value is computed once and then reused. If getPackageName returns null, nothing is
        // cached and the next call tries again.
        if (providerPackage == null) {
            String p = context.getPackageName();
            if (p != null) {
                // Only the matching prefix is rewritten. A package name without that prefix is
                // cached unchanged.
                providerPackage = p.replace("com.rennotec.android.applications", "com.rennotec.android.providers");
            }
        }
        return providerPackage;
    }

    public static ChartView instantiateWidget(ChartType chartType, Context context, SettingsStore settings, ChartView oldView)
    {
        // The old view is reused only when its class is exactly the requested one; a subclass
        // instance does not count.
        if (oldView != null && oldView.getClass() == chartType.classDefinition) {
            return oldView;
        } else {
            ChartView newView = null;
            try {
                Constructor<?>[] constructors = chartType.classDefinition.getDeclaredConstructors();
                // The first declared constructor taking exactly (Context, SettingsStore) is used.
                // If there is none, or if it throws or cannot be accessed, the exception is
                // swallowed and null is returned.
                for (Constructor<?> constructor : constructors) {
                    Class<?>[] parameters = constructor.getParameterTypes();
                    if (parameters.length == 2 && parameters[0] == Context.class
                            && parameters[1] == SettingsStore.class) {
                        newView = (ChartView) constructor.newInstance(context, settings);
                        break;
                    }
                }
            } catch (InstantiationException | InvocationTargetException | IllegalAccessException e) {
            }
            return newView;
        }
    }

    public static void setIconOrHide(int res, ImageView imageView)
    {
        // A resource id of 0 means "no icon", which is what the get*Icon methods return for
        // unmapped values. GONE also removes the view's space from the layout.
        if (res != 0) {
            imageView.setImageResource(res);
            imageView.setVisibility(View.VISIBLE);
        } else {
            imageView.setImageBitmap(null);
            imageView.setVisibility(View.GONE);
        }
    }

    public static ArrayList splitIntoDays(final Calendar start, final Calendar end, RuleList activeRules)
    {
        ArrayList<DayRecord> result = new ArrayList<>(2);
        // Same calendar day: one record holds the elapsed whole minutes minus the length of every
        // interruption.
        if (start.get(Calendar.YEAR) == end.get(Calendar.YEAR) && start.get(Calendar.DAY_OF_YEAR) == end.get(Calendar.DAY_OF_YEAR)) {
            int total = (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / 60000L);
            if (activeRules != null) {
                for (int i = 0; i < activeRules.items.size(); i++) {
                    IntPair rule = activeRules.getItem(i);
                    total -= rule.second - rule.first;
                }
            }
            result.add(new DayRecord(start.get(Calendar.YEAR), start.get(Calendar.DAY_OF_YEAR),
                    start.get(Calendar.DAY_OF_WEEK), total));
        } else {
            // Partial first day
            result.add(new DayRecord(start.get(Calendar.YEAR), start.get(Calendar.DAY_OF_YEAR),
                    start.get(Calendar.DAY_OF_WEEK), 60 - start.get(Calendar.MINUTE) + (23 - start.get(Calendar.HOUR_OF_DAY)) * 60));

            // Add all the full days in between
            final int daysBetween = (int) ((end.getTimeInMillis() - start.getTimeInMillis()) / 86400000L);
            if (daysBetween > 0) {
                Calendar x = (Calendar) start.clone();
                for (int i = 0; i < daysBetween; i++) {
                    x.add(Calendar.DAY_OF_YEAR, 1);
                    result.add(new DayRecord(x.get(Calendar.YEAR), x.get(Calendar.DAY_OF_YEAR),
                            x.get(Calendar.DAY_OF_WEEK), 24 * 60));
                }
            }
            // Partial last day
            result.add(new DayRecord(end.get(Calendar.YEAR), end.get(Calendar.DAY_OF_YEAR),
                    end.get(Calendar.DAY_OF_WEEK), end.get(Calendar.MINUTE) + end.get(Calendar.HOUR_OF_DAY) * 60));

            // Adjust for interruptions into days
            if (activeRules != null) {
                // Minute of day at the start. Adding a rule offset to it and dividing by 1440
                // gives the index in result of the day that offset falls on.
                final int startHoursMins = start.get(Calendar.MINUTE) + start.get(Calendar.HOUR_OF_DAY) * 60;
                Calendar x = (Calendar) start.clone();

                for (int i = 0; i < activeRules.items.size(); i++) {
                    IntPair o = activeRules.getItem(i);
                    // For a start of 22:30 (1350) and a rule (60, 120): 1410/1440 = 0 and
                    // 1470/1440 = 1, so the rule spans days 0 and 1.
                    int rstart = (o.first + startHoursMins) / (24 * 60);
                    int rend = (o.second + startHoursMins) / (24 * 60);
                    if (rstart != rend) {
                        // Rule spans multiple days
                        for (int j = rstart; j <= rend; j++) {
                            if (j == rstart) {
                                x.setTimeInMillis(start.getTimeInMillis());
                                x.add(Calendar.MINUTE, o.first);
                                final DayRecord day = result.get(j);
                                // On the rule's first day, the time from the rule start to
                                // midnight is removed. In the example that is 23:30 to midnight,
                                // 30 minutes.
                                day.minutes -= 60 - x.get(Calendar.MINUTE) + (23 - x.get(Calendar.HOUR_OF_DAY)) * 60;
                            } else if (j == rend) {
                                x.setTimeInMillis(start.getTimeInMillis());
                                x.add(Calendar.MINUTE, o.second);
                                final DayRecord day = result.get(j);
                                // On the rule's last day, the time from midnight to the rule end
                                // is removed. In the example that is 00:30, 30 minutes.
                                day.minutes -= x.get(Calendar.MINUTE) + x.get(Calendar.HOUR_OF_DAY) * 60;
                            } else {
                                // Days wholly inside the rule lose all 1440 minutes.
                                result.get(j).minutes -= 24 * 60;
                            }
                        }
                    } else {
                        DayRecord day = result.get(rstart);
                        // A rule within one day simply subtracts its length. A rule (20, 60) from
                        // a 22:30 start removes 40 minutes from day 0.
                        day.minutes -= o.second - o.first;
                    }

                }
            }
        }
        return result;
    }

    /**
     * The '!' characters are doubled before '_' and '%' get their '!' prefix, so the added
     * prefixes are not doubled again. Single quotes are doubled.
     */
    public static String escapeSqlLiteral(String value) {
        return value.replace("'", "''").replace("!", "!!").replace("_", "!_").replace("%", "!%");
    }

    /**
     * Days use Calendar numbering, where 1 is Sunday and 7 is Saturday.
     */
    public static int getFirstWorkday(SettingsStore settings)
    {
        HashSet<Integer> res = new HashSet<>();
        loadWeekendDays(settings, res);
        // When Saturday is a weekend day, the first day from Sunday to Friday not in the set is
        // returned. The default "7,1" skips Sunday (1) and returns Monday (2).
        if (res.contains(Calendar.SATURDAY)) {
            for (int i = 1; i < 7; i++) {
                if (!res.contains(i)) {
                    return i;
                }
            }
            return 1; // If the week is entire weekend days
        }
        int result = 1;
        if (!res.isEmpty()) {
            // Without Saturday, the day after the latest weekend day is returned. A weekend of
            // "5,6" returns 7, and an empty set returns 1.
            Integer maxDow = Collections.max(res) + 1;
            result = maxDow;
        }
        return result;
    }

    /**
     * Get the effective minutes for a sleep session.
     *
     * @param from Starting date
     * @param to Ending date
     * @param activeRules active rules applied to the dates range; may be null
     * @return Number of minutes rounded down.
     */
    public static int getEffectiveMinutes(final Calendar from, final Calendar to, final RuleList activeRules)
    {
        // Whole minutes of the session, truncated toward zero.
        int minutes = (int) ((to.getTimeInMillis() - from.getTimeInMillis()) / 60000L);
        if (activeRules != null && !activeRules.items.isEmpty()) {
            // Rules are read in list order. Each gap is measured from the previous rule's end (0
            // at first) to the next rule's start, and the largest gap is kept.
            int prevStop = 0;
            int bestRangeSize = 0;
            for (int i = 0; i < activeRules.items.size(); i++) {
                IntPair o = activeRules.getItem(i);
                int rangeSize = o.first - prevStop;
                if (rangeSize > bestRangeSize) {
                    bestRangeSize = rangeSize;
                }

                prevStop = o.second;
            }

            // Removing the last rule's end offset leaves the tail after the final interruption.
            // The larger of that tail and the best gap is returned. For 480 minutes with rules
            // (100, 130) and (300, 320), the gaps are 100 and 170 and the tail is 160, so the
            // result is 170.
            minutes -= prevStop;
            if (minutes <= bestRangeSize) {
                minutes = bestRangeSize;
            }
        }

        return minutes;
    }

    public static ArrayList<SleepInterval> buildTimeSlots(Calendar from, Calendar toCal, RuleList activeRules)
    {
        final ArrayList<SleepInterval> timeSlots = new ArrayList<>(4);
        // Slot bounds are minutes of the day. A whole day runs from 0 to 1439 (23:59).
        if ((from.get(Calendar.YEAR) == toCal.get(Calendar.YEAR))
                && (from.get(Calendar.DAY_OF_YEAR) == toCal.get(Calendar.DAY_OF_YEAR))) {
            if (activeRules == null) {
                timeSlots.add(new SleepInterval(from.get(Calendar.YEAR),
                        from.get(Calendar.DAY_OF_YEAR),
                        from.get(Calendar.DAY_OF_WEEK),
                        from.get(Calendar.MINUTE) + from.get(Calendar.HOUR_OF_DAY) * 60,
                        toCal.get(Calendar.MINUTE) + toCal.get(Calendar.HOUR_OF_DAY) * 60));
            } else {
                final int startHoursMins = from.get(Calendar.MINUTE) + from.get(Calendar.HOUR_OF_DAY) * 60;
                // Each rule closes the current slot at its start and opens the next one at its
                // end. From 01:00 (60) to 06:00 with a rule (30, 45), the slots are 60–90 and
                // 105–360.
                int curStart = startHoursMins;
                for (int i = 0; i < activeRules.items.size(); i++) {
                    IntPair o = activeRules.getItem(i);
                    timeSlots.add(new SleepInterval(from.get(Calendar.YEAR),
                            from.get(Calendar.DAY_OF_YEAR),
                            from.get(Calendar.DAY_OF_WEEK),
                            curStart, startHoursMins + o.first));
                    curStart = startHoursMins + o.second;
                }
                timeSlots.add(new SleepInterval(from.get(Calendar.YEAR),
                        from.get(Calendar.DAY_OF_YEAR),
                        from.get(Calendar.DAY_OF_WEEK),
                        curStart,
                        toCal.get(Calendar.MINUTE) + toCal.get(Calendar.HOUR_OF_DAY) * 60));
            }
        } else {
            // Did not start and stop on the same day
            if (activeRules == null) {
                timeSlots.add(new SleepInterval(from.get(Calendar.YEAR),
                        from.get(Calendar.DAY_OF_YEAR),
                        from.get(Calendar.DAY_OF_WEEK),
                        from.get(Calendar.MINUTE) + from.get(Calendar.HOUR_OF_DAY) * 60,
                        23 * 60 + 59));

                // Add all the full days in between
                final int daysBetween = (int) ((toCal.getTimeInMillis() - from.getTimeInMillis()) / 86400000L);
                if (daysBetween > 0) {
                    Calendar x = (Calendar) from.clone();
                    for (int i = 0; i < daysBetween; i++) {
                        x.add(Calendar.DAY_OF_YEAR, 1);
                        timeSlots.add(new SleepInterval(x.get(Calendar.YEAR),
                                x.get(Calendar.DAY_OF_YEAR),
                                x.get(Calendar.DAY_OF_WEEK),
                                0, 23 * 60 + 59));
                    }
                }
                // Partial last day
                timeSlots.add(new SleepInterval(toCal.get(Calendar.YEAR),
                        toCal.get(Calendar.DAY_OF_YEAR),
                        toCal.get(Calendar.DAY_OF_WEEK),
                        0, toCal.get(Calendar.MINUTE) + toCal.get(Calendar.HOUR_OF_DAY) * 60));
            } else {
                int startHoursMins = from.get(Calendar.MINUTE) + from.get(Calendar.HOUR_OF_DAY) * 60;
                int curDay = from.get(Calendar.YEAR);
                int curDOY = from.get(Calendar.DAY_OF_YEAR);
                int curDOW = from.get(Calendar.DAY_OF_WEEK);
                int curStart = startHoursMins;

                // tmpCal is reset to the session start before each offset is added. This turns
                // rule offsets into real dates, so crossing midnight can be detected.
                Calendar tmpCal = (Calendar) from.clone();
                for (int i = 0; i < activeRules.items.size(); i++) {
                    IntPair o = activeRules.getItem(i);
                    tmpCal.setTimeInMillis(from.getTimeInMillis());
                    tmpCal.add(Calendar.MINUTE, o.first);
                    // When a rule begins on a later date than the current slot, that slot is
                    // closed at 23:59 and a new one opens at 0 on the rule's date. Dates skipped
                    // in between get no slot.
                    if (curDay != tmpCal.get(Calendar.YEAR)
                            || curDOY != tmpCal.get(Calendar.DAY_OF_YEAR)) {
                        // Crossed over a new day. Finish the current day up to 23:59
                        timeSlots.add(new SleepInterval(curDay,
                                curDOY,
                                curDOW,
                                curStart, 23 * 60 + 59));

                        curDay = tmpCal.get(Calendar.YEAR);
                        curDOY = tmpCal.get(Calendar.DAY_OF_YEAR);
                        curDOW = tmpCal.get(Calendar.DAY_OF_WEEK);
                        curStart = 0;
                    }
                    timeSlots.add(new SleepInterval(curDay,
                            curDOY,
                            curDOW,
                            curStart, tmpCal.get(Calendar.MINUTE) + tmpCal.get(Calendar.HOUR_OF_DAY) * 60));
                    // After a rule, the next slot starts on the date and minute where the rule
                    // ends.
                    tmpCal.setTimeInMillis(from.getTimeInMillis());
                    tmpCal.add(Calendar.MINUTE, o.second);
                    curDay = tmpCal.get(Calendar.YEAR);
                    curDOY = tmpCal.get(Calendar.DAY_OF_YEAR);
                    curDOW = tmpCal.get(Calendar.DAY_OF_WEEK);
                    curStart = tmpCal.get(Calendar.MINUTE) + tmpCal.get(Calendar.HOUR_OF_DAY) * 60;
                }
                // If the last rule ended before the end date, its day is closed at 23:59. The
                // final slot then starts at midnight of the end day.
                if (curDay != toCal.get(Calendar.YEAR) || curDOY != toCal.get(Calendar.DAY_OF_YEAR)) {
                    // Crossed over a new day. Finish the current day up to 23:59
                    timeSlots.add(new SleepInterval(curDay,
                            curDOY,
                            curDOW,
                            curStart, 23 * 60 + 59));
                    curStart = 0;
                }
                timeSlots.add(new SleepInterval(toCal.get(Calendar.YEAR),
                        toCal.get(Calendar.DAY_OF_YEAR),
                        toCal.get(Calendar.DAY_OF_WEEK),
                        curStart, toCal.get(Calendar.MINUTE) + toCal.get(Calendar.HOUR_OF_DAY) * 60));
            }
        }

        return timeSlots;
    }

    public static ArrayList<TimeRange2> buildCalendarRanges(final Calendar from, final Calendar toCal, RuleList activeRules)
    {
        ArrayList<TimeRange2> result = new ArrayList<>(4);
        // The ranges run from the start to the first rule's start, then from each rule's end to
        // the next rule's start, and finally to toCal. Without rules, the whole session is one
        // range.
        if (activeRules != null && !activeRules.items.isEmpty()) {
            Calendar curFrom = (Calendar) from.clone();
            Calendar curTo = (Calendar) from.clone();
            for (int i = 0; i < activeRules.items.size(); i++) {
                IntPair o = activeRules.getItem(i);
                // Both working calendars are reset to the session start before each offset is
                // added, so offsets are never accumulated.
                curTo.setTimeInMillis(from.getTimeInMillis());
                curTo.add(Calendar.MINUTE, o.first);
                result.add(new TimeRange2(curFrom, curTo));
                curFrom.setTimeInMillis(from.getTimeInMillis());
                curFrom.add(Calendar.MINUTE, o.second);
            }
            result.add(new TimeRange2(curFrom, toCal));
        } else {
            result.add(new TimeRange2(from, toCal));
        }
        return result;
    }

    /**
     * Parse a date in one of the following formats:
     * dd/mm/yy, mm/dd/yy, yy/mm/dd or underscore in place of slash.
     *
     * @param value String to parse
     */
    public void parseDateInto(String value, Calendar targetCalendar)
    {
        // Only an 8-character value with digit pairs separated by '_' or '/' is accepted. Any
        // other value leaves the calendar untouched.
        if (value.length() == 8 && Character.isDigit(value.charAt(0))
                && Character.isDigit(value.charAt(1))
                && (value.charAt(2) == '_' || value.charAt(2) == '/')
                && Character.isDigit(value.charAt(3)) && Character.isDigit(value.charAt(4))
                && (value.charAt(5) == '_' || value.charAt(5) == '/')
                && Character.isDigit(value.charAt(6)) && Character.isDigit(value.charAt(7))) {
            // Each two-digit group is passed with its position, and setDateField maps that
            // position to a field according to dateOrder.
            setDateField(0, Integer.parseInt(value.substring(0, 2)), targetCalendar);
            setDateField(1, Integer.parseInt(value.substring(3, 5)), targetCalendar);
            setDateField(2, Integer.parseInt(value.substring(6, 8)), targetCalendar);
        }
    }

    /**
     * Set field on a calendar based on the specified realPos in the string 
     * and the format configured.
     *
     * @param realPos String position (0, 1, or 2)
     * @param value Parsed integer value
     * @param cal Calendar to update
     */
    public final void setDateField(int realPos, int value, Calendar cal)
    {
        int field = -1;
        switch (dateOrder) {
            case 1:
                // mm/dd/yy
                switch (realPos) {
                    case 0:
                        field = Calendar.MONTH;
                        // Calendar.MONTH is zero-based, so "03" is stored as 2.
                        value -= 1;
                        break;
                    case 1:
                        field = Calendar.DAY_OF_MONTH;
                        break;
                    case 2:
                        field = Calendar.YEAR;
                        // Two-digit years are stored with 2000 added.
                        value += 2000;
                        break;
                }
                break;
            case 0:
                // dd/mm/yy
                switch (realPos) {
                    case 0:
                        field = Calendar.DAY_OF_MONTH;
                        break;
                    case 1:
                        field = Calendar.MONTH;
                        value -= 1;
                        break;
                    case 2:
                        field = Calendar.YEAR;
                        value += 2000;
                        break;
                }
                break;
            default:
                // yy/mm/dd
                switch (realPos) {
                    case 0:
                        field = Calendar.YEAR;
                        value += 2000;
                        break;
                    case 1:
                        field = Calendar.MONTH;
                        value -= 1;
                        break;
                    case 2:
                        field = Calendar.DAY_OF_MONTH;
                        break;
                }
                break;
        }

        // A position outside 0–2 leaves field at -1, and the calendar is not changed.
        if (field != -1) {
            cal.set(field, value);
        }
    }

    public static int getAidIcon(AidCategory category)
    {
        // The mapping goes by ordinal position, so reordering the enum's constants changes which
        // icon is returned. Any ordinal past 8 gives 0.
        switch (category.ordinal()) {
            case 0:
                return 2131230893;
            case 1:
                return 2131230886;
            case 2:
                return 2131230884;
            case 3:
                return 2131231008;
            case 4:
                return 2131231006;
            case 5:
                return 2131230844;
            case 6:
                return 2131231005;
            case 7:
                return 2131230847;
            case 8:
                return 2131231004;
            default:
                return 0;
        }
    }

    public static int getDreamIcon(DreamQuality category)
    {
        // Ordinal 0 and any ordinal past 8 return 0, so setIconOrHide hides the icon for them.
        switch (category.ordinal()) {
            case 1:
                return 2131230889;
            case 2:
                return 2131230986;
            case 3:
                return 2131230984;
            case 4:
                return 2131231010;
            case 5:
                return 2131230875;
            case 6:
                return 2131231016;
            case 7:
                return 2131230885;
            case 8:
                return 2131231015;
            default:
                return 0;
        }
    }

    public static int getHindranceIcon(Category category)
    {
        switch (category) {
            case ENVIRONMENTAL:
                return 2131230894;

            case MENTAL:
                return 2131230895;

            case NOISE:
                return 2131230896;

            case OBLIGATION:
                return 2131230897;

            case PHYSICAL:
                return 2131230898;

            case STIMULANT:
                return 2131230899;
        }
        // The switch covers all six constants. The compiler still requires a return after a switch
        // on an enum.
        return 0;
    }

    public static void loadWeekendDays(SettingsStore settings, HashSet<Integer> result)
    {
        // The value is a comma-separated list of Calendar day numbers. The default "7,1" is
        // Saturday and Sunday.
        String raw = settings.prefs.getString("Weekend", "7,1");
        if (raw != null) {
            String[] dayStrs = raw.split("\\,");
            for (String d : dayStrs) {
                try {
                    // Entries that fail to parse are skipped. Days are added to the caller's set,
                    // which is not cleared first.
                    result.add(Integer.parseInt(d));
                } catch (NumberFormatException ex) {
                    // NO-OP
                }
            }
        }
    }

}
