package app.sleep;

import android.content.Context;
import android.database.Cursor;

import util.ItemComparator;

import java.util.Arrays;

/**
 * Storage/retrieval for combo box selections: a built-in or user-defined hindrance.
 */
public final class PresetItem {

    /**
     * @param mContext context used to query the provider
     * @return array of built-in and custom hindrances, sorted
     */
    public static PresetItem[] loadAll(Context mContext) {
        // The array holds every built-in plus one slot per custom row.
        Hindrance[] builtinArray = Hindrance.values();
        int len = builtinArray.length;

        final Cursor cursor = mContext.getContentResolver().query(
                SleepContract.getCustomHindrancesUri(mContext),
                SleepContract.hindranceColumns,
                null, null, "name ASC");
        // Rows are only counted when the cursor has a first row, so a null or empty cursor adds no
        // slots.
        if (cursor != null && cursor.moveToFirst()) {
            len += cursor.getCount();
        }
        PresetItem[] arr = new PresetItem[len];
        for (int i = 0; i < builtinArray.length; i++) {
            arr[i] = new PresetItem(builtinArray[i]);
        }
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int idCol = cursor.getColumnIndex("_id");
                int nameCol = cursor.getColumnIndex("name");
                int classCol = cursor.getColumnIndex("class");
                do {
                    // Custom rows go after the built-ins in cursor order. With 5 built-ins, the
                    // row at cursor position 2 lands at index 7.
                    int position = builtinArray.length + cursor.getPosition();
                    long id = cursor.getInt(idCol);
                    String name = cursor.getString(nameCol);
                    Category category = Category.valueOf(cursor.getString(classCol));
                    PresetItem item = new PresetItem();
                    item.custom = new TimedRecord(id, name, category);
                    arr[position] = item;
                }
                while (cursor.moveToNext());
            }
            cursor.close();
        }
        // The query's name order only sets the fill order. This sort mixes built-in and custom
        // items by NAME_ORDER.
        Arrays.sort(arr, NAME_ORDER);
        return arr;
    }

    /**
     * expected format:
     *  built-in: the enum ordinal as a decimal string
     *  user-defined: "c" followed by the id, zero-padded to four digits
     * @return String that identifies the item
     */
    public final String getKey() {
        // Null when neither builtin nor custom is set.
        String key = null;
        if (builtin != null) {
            key = Integer.toString(builtin.ordinal());
        } else if (custom != null) {
            // Id 42 gives "c0042". Ids above 9999 just get more digits, which parse still reads
            // after the "c".
            key = formatId(custom.timestamp);
        }
        return key;
    }

    /**
     * expected format: format of what is going to appear in the UI (not what is stored in the Provider)
     * @return String for display in the UI
     */
    public final String getLabel() {
        // A built-in with no matching label key also yields null.
        String label = null;
        if (builtin != null) {
            // look up the display label by enum name
            if (Hindrance.values != null && Hindrance.displayNames != null) {
                String key = builtin.name();
                for (int i = 0; i < Hindrance.values.length; i++) {
                    if (key.equals(Hindrance.values[i])) {
                        return Hindrance.displayNames[i];
                    }
                }
            }
        } else if (custom != null) {
            label = custom.label;
        }
        return label;
    }

    /**
     * expected format: format of what is stored in the Provider (not what appears in the UI)
     * @return String as it is stored in the Provider
     */
    public final String getStorageName() {
        String storageName = null;
        if (builtin != null) {
            storageName = builtin.name();
        } else if (custom != null) {
            // Id 7 gives "CUSTOM_0007". parse strips the seven-character prefix to get the id
            // back.
            storageName = String.format("%s%04d", "CUSTOM_", custom.timestamp);
        }
        return storageName;
    }

    /**
     * @param name describing value stored in Schedule
     * @return the preset described by the stored value, or null
     */
    public static PresetItem parse(Context mContext, String name) {
        PresetItem item = null;
        // The order of checks matters. "CUSTOM_" must be tried before the uppercase branch, or it
        // would reach Hindrance.valueOf and fail.
        if (name == null || name.isEmpty()) {
            // do nothing (selection is uninitialized)
        } else if (Character.isDigit(name.charAt(0))) {
            // built-in tags
            Hindrance[] arr = Hindrance.values();
            try {
                int index = Integer.parseInt(name);
                // A leading digit rules out a negative index, so only the upper bound is checked.
                // Out-of-range values give null.
                if (index < arr.length) {
                    item = new PresetItem(arr[index]);
                }
            } catch (NumberFormatException e) {
                // stored value is corrupt
            }
        } else if (Character.isLowerCase(name.charAt(0))) {
            // user-defined tag "c0123" given its id
            try {
                PresetItem found = new PresetItem(mContext, Long.parseLong(name.substring(1)));
                // The lookup constructor leaves both fields null when no row has that id. Such a
                // result is dropped and parse returns null.
                if (found.builtin != null || found.custom != null) {
                    item = found;
                }
            } catch (NumberFormatException e) {
                // stored value is corrupt
            }
        } else if (name.startsWith("CUSTOM_")) {
            // user-defined tag "CUSTOM_0123" given its id
            try {
                PresetItem found = new PresetItem(mContext, Long.parseLong(name.substring(7)));
                if (found.builtin != null || found.custom != null) {
                    item = found;
                }
            } catch (NumberFormatException e) {
                // stored value is corrupt
            }
        } else if (Character.isUpperCase(name.charAt(0))) {
            // built-in tag by enum name
            try {
                item = new PresetItem(Hindrance.valueOf(name));
            } catch (IllegalArgumentException e) {
                // stored value is corrupt
            }
        }
        return item;
    }

    public static final ItemComparator NAME_ORDER = new ItemComparator(3);

    /**
     * description of item at this position
     */
    public Hindrance builtin = null;
    public TimedRecord custom = null;

    public PresetItem() {}
    public PresetItem(Hindrance hindrance) {
        builtin = hindrance;
    }
    /**
     * The id comes from the argument, not the row, and only the first matching row is used. A null
     * cursor or no match leaves custom null.
     */
    public PresetItem(Context mContext, long timestamp) {
        final Cursor cursor = mContext.getContentResolver().query(
                SleepContract.getCustomHindrancesUri(mContext),
                SleepContract.hindranceColumns,
                "_id=" + timestamp,
                null,
                "name ASC");
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                long id = timestamp;
                String name = cursor.getString(cursor.getColumnIndex("name"));
                Category category = Category.valueOf(cursor.getString(cursor.getColumnIndex("class")));
                custom = new TimedRecord(id, name, category);
            }
            cursor.close();
        }
    }
    public static String formatId(long id) {
        return String.format("%s%04d", "c", id);
    }
}
