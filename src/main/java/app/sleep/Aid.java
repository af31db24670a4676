/*
 * Represents a sleep aid that is either a built-in type, marked by a nonzero resourceId, or a
 * user-defined entry loaded from the custom tags content provider into customEntry. loadAll builds
 * the full list from every built-in id returned by StringBuilders.values(14) plus each custom row,
 * then sorts it by NAME_ORDER. Each aid has a display key and a storage key, and parse turns these
 * string forms back into an aid, querying the provider for custom entries.
 */
package app.sleep;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Arrays;

import util.ItemComparator;
import util.StringBuilders;

public final class Aid
{
    /**
     * Sort order that loadAll applies to the combined list of built-in and custom aids.
     */
    public static final ItemComparator NAME_ORDER = new ItemComparator(5);

    /**
     * Nonzero marks a built-in aid; every method checks it before customEntry, so a built-in aid
     * ignores any customEntry it also holds.
     */
    public int resourceId;
    public TimedRecord customEntry;

    public String getName()
    {
        if (resourceId != 0)
        {
            // Look up the localized name of the built-in type.
            if ((SleepUtils.values != null) && (SleepUtils.labels != null))
            {
                // values and labels are parallel arrays, so the label at the index where the tag
                // name matches is returned; no match, or either array still null, gives null.
                String key = SleepUtils.sleepTagName(resourceId);

                for (int i = 0; i < SleepUtils.values.length; ++i)
                    if (key.equals(SleepUtils.values[i]))
                        return SleepUtils.labels[i];
            }

            return null;
        }

        else return (customEntry != null) ? customEntry.label : null;
    }

    /**
     * Built-in aids use their tag name; custom ones use "CUSTOM_" plus the timestamp zero-padded
     * to at least four digits, so timestamp 7 gives "CUSTOM_0007" and 12345 gives "CUSTOM_12345".
     */
    public String toDisplayKey()
    {
        if (resourceId != 0)
            return SleepUtils.sleepTagName(resourceId);

        else return (customEntry != null) ?
            String.format("%s%04d", "CUSTOM_", Long.valueOf(customEntry.timestamp)) : null;
    }

    /**
     * Built-ins store the ordinal of their resource id as a decimal string; custom aids go through
     * formatId, so timestamp 7 becomes "c0007". Returns null when neither field is set.
     */
    public String toStorageKey()
    {
        if (resourceId != 0)
            return Integer.toString(StringBuilders.ordinal(resourceId));

        return (customEntry != null) ?
            formatId(customEntry.timestamp) : null;
    }

    public static String formatId(long id)
    {
        return String.format("%s%04d", "c", Long.valueOf(id));
    }

    public Aid()
    {

    }

    public Aid(int resourceId)
    {
        this.resourceId = resourceId;
    }

    /**
     * Loads the custom tag with this _ID. customEntry stays null when the cursor is null or has no
     * row, and parse treats that as an unknown aid.
     */
    public Aid(Context context, long id)
    {
    	Uri uri = SleepContract.getCustomTagsUri(context);

        Cursor cursor = context.getContentResolver().query(uri,
            SleepContract.nameColumns, BaseColumns._ID + '=' + id, null, "name ASC");

        if (cursor != null)
        {
            if (cursor.moveToFirst())
                customEntry = new TimedRecord(id,
                    cursor.getString(cursor.getColumnIndex("name")), null);

            cursor.close();
        }
    }

    public static Aid[] loadAll(Context context)
    {
        int[] typeIds = StringBuilders.values(14);
        int typeCount = typeIds.length;

    	Uri uri = SleepContract.getCustomTagsUri(context);

        Cursor cursor = context.getContentResolver().query(uri,
            SleepContract.nameColumns, null, null, "name ASC");

        // The cursor count is added only when a first row exists, so a null or empty cursor gives
        // an array holding just the built-ins.
        boolean canReadCursor = (cursor != null) && cursor.moveToFirst();

        Aid[] list = new Aid[canReadCursor ?
            typeCount + cursor.getCount() : typeCount];

        int i = 0;
        int length = typeIds.length;

        while (i < length)
        {
            // Built-ins fill indices 0 to typeCount-1 in the order returned by values.
            list[i] = new Aid(typeIds[i]);
            ++i;
        }

        if (cursor != null)
        {
            if (cursor.moveToFirst())
            {
                int idColumn = cursor.getColumnIndex(BaseColumns._ID);
                int nameColumn = cursor.getColumnIndex("name");

                do
                {
                    // Custom rows go after the built-ins at typeCount plus the cursor position;
                    // with 10 built-ins, the third row (position 2) lands at index 12.
                    i = typeCount + cursor.getPosition();

                    long id = cursor.getInt(idColumn);
                    String title = cursor.getString(nameColumn);

                    list[i] = new Aid();
                    list[i].customEntry = new TimedRecord(id, title, null);
                }
                while (cursor.moveToNext());
            }

            cursor.close();
        }

        // Sorting runs after both parts are filled, so the caller gets NAME_ORDER's order, not
        // insertion order.
        Arrays.sort(list, NAME_ORDER);
        return list;
    }
    
    /**
     * Returns null for null, empty or unrecognised input instead of throwing; the first character
     * picks the branch.
     */
    public static Aid parse(Context context, String type)
    {
        if ((type == null) || type.isEmpty())
            return null;

        // A leading digit is an index into the built-in ids, so "3" gives the fourth id. An index
        // past the end, or one too large for an int, falls through to null.
        if (Character.isDigit(type.charAt(0)))
            try
            {
                int[] typeIds = StringBuilders.values(14);
                int pos = Integer.parseInt(type);

                if (pos < typeIds.length)
                    return new Aid(typeIds[pos]);
            }
            catch (NumberFormatException e)
            {

            }

        else if (Character.isLowerCase(type.charAt(0)))
            try
            {
            	// Lowercase prefix, as produced by formatId: the first character is dropped and
            	// the rest is read as the custom row id.
            	Aid aid = new Aid(context, Long.parseLong(type.substring(1)));

                // If the type is unusable, return null.
                return (aid.resourceId != 0 || aid.customEntry != null)
                    ? aid : null;
            }
            catch (NumberFormatException e)
            {

            }

        else if (type.startsWith("CUSTOM_"))
            try
            {
            	// This test must come before the uppercase branch because "CUSTOM_" itself starts
            	// with an uppercase letter; the seven-character prefix is skipped to reach the id.
            	Aid aid = new Aid(context, Long.parseLong(type.substring(7)));

                // If the type is unusable, return null.
                return (aid.resourceId != 0 || aid.customEntry != null)
                    ? aid : null;
            }
            catch (NumberFormatException e)
            {

            }

        else if (Character.isUpperCase(type.charAt(0)))
            try
            {
                // Any other uppercase string is treated as a tag name. The catch maps
                // parseSleepTag's IllegalArgumentException to null, and that catch also covers
                // NumberFormatException.
                return new Aid(SleepUtils.parseSleepTag(type));
            }
            catch (IllegalArgumentException e)
            {

            }

        return null;
    }
}
