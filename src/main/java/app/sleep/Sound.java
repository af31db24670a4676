package app.sleep;

import android.content.Context;
import android.provider.BaseColumns;

import util.FileSortComparator;

import java.util.Arrays;

// Represents any of the supplied sounds (defined through the SleepAid enumerated values) or a
// user-defined custom sound.
public final class Sound {
	/**
	 * The built-in sound, or null for a user-defined one.
	 */
	public SleepAid builtin;
	/**
	 * A user-defined sound which has been added to the database.
	 */
	public TimedRecord custom;
	// Used for sorting lists and sets of sounds.
	public static final FileSortComparator comparator = new FileSortComparator(2);

	public Sound(final SleepAid value) {
		builtin = value;
	}

	/**
	 * Resolves all of the built-in sounds (except the first, SleepAid.NONE) and the user-defined
	 * sounds stored in the database, sorted.
	 *
	 * @param context
	 * @return
	 */
	public static Sound[] loadAll(final Context context) {
		final var builtinList = SleepAid.values();

		var cursor = context.getContentResolver().query(SleepContract.getCustomAidsUri(context), SleepContract.aidColumns, null, null, "name ASC");

		// One slot for each built-in except NONE, plus one for each cursor row. With 5 SleepAid
		// values and 3 rows this gives 4 + 3 = 7. A cursor that is null or empty leaves built-ins
		// only.
		Sound[] list = new Sound[((cursor != null) && cursor.moveToFirst()) ? builtinList.length - 1 + cursor.getCount() : builtinList.length - 1];

		// Visit each built-in sound except the first
		for (var i = 1; i < builtinList.length; i++) {
			list[i - 1] = new Sound(builtinList[i]);
		}

		// Then the user-defined sounds, placed after the built-in ones
		if ((cursor != null) && cursor.moveToFirst()) {
			var columnId = cursor.getColumnIndex(BaseColumns._ID);
			var columnName = cursor.getColumnIndex("name");
			var columnClass = cursor.getColumnIndex("class");

			do {
				// getPosition is 0-based, so the first row lands at index length - 1, straight
				// after the built-ins.
				list[builtinList.length - 1 + cursor.getPosition()] = new Sound(cursor.getInt(columnId), cursor.getString(columnName), AidCategory.valueOf(cursor.getString(columnClass)));
			} while (cursor.moveToNext());
		}

		if (cursor != null) {
			cursor.close();
		}

		// Sort the list and presto
		Arrays.sort(list, comparator);

		return list;
	}

	/**
	 * The identifier for a user-defined sound: its database number, prefixed with a lower case
	 * character so it can be told apart from the code of a built-in sound.
	 */
	public static String formatCustomId(final long id) {
		//"%04d" - pads with leading 0's out to 4 total spaces
		return String.format("%s%04d", "c", id);
	}

	/**
	 * Converts a text value representation of a sound, as written by getId() or getKey(), to an
	 * instance of this class, or null if an invalid value was specified.
	 *
	 * @param text
	 * 		The text value to convert
	 * @return The sound
	 */
	public static Sound parse(final Context context, final String text) {
		// Null or empty text yields null, so an empty entry in a stored list is skipped.
		if ((text == null) || text.isEmpty())
			return null;

		Sound key = null;

		// Figure out which form we are dealing with:
		if (Character.isDigit(text.charAt(0))) {
			// Addressing a builtin by its ordinal value
			var ordinals = SleepAid.values();

			try {
				var value = Integer.parseInt(text);

				// The first character is a digit, so the value cannot be negative and only the
				// upper bound needs checking. Numbers too large for an int end in the
				// NumberFormatException below.
				if (value < ordinals.length) {
					var unwrapped = ordinals[value];
					if (unwrapped != SleepAid.NONE) {
						key = new Sound(unwrapped);
					}
				}
			} catch (final NumberFormatException ignored) {
			}
		} else if (Character.isLowerCase(text.charAt(0))) {
			try {
				// Addressing user-defined sound by number added to the database
				var value = Long.parseLong(text.substring(1));
				// Any lower case first letter is accepted, not only 'c'. For example, "c0042"
				// loads database id 42. An instance is accepted only if a row was found.
				var temp = new Sound(context, value);

				// If the value was accepted as valid, consider it a valid option
				if ((temp.builtin != null) || (temp.custom != null)) {
					key = temp;
				}
			} catch (final NumberFormatException ignored) {
			}
		} else if (text.startsWith("CUSTOM_")) {
			// Addressing user-defined sound by number added to the database
			try {
				// This branch must stay ahead of the upper case one, since "CUSTOM_0042" also
				// starts with an upper case letter. Its 7 skipped characters are the length of
				// "CUSTOM_".
				var temp = new Sound(context, Long.parseLong(text.substring(7)));
				if ((temp.builtin != null) || (temp.custom != null)) {
					key = temp;
				}
			} catch (final NumberFormatException ignored) {
			}
		} else if (Character.isUpperCase(text.charAt(0))) {
			// Addressing built-in sound by enumerated name
			try {
				var unwrapped = SleepAid.valueOf(text);
				if (unwrapped != SleepAid.NONE) {
					key = new Sound(unwrapped);
				}
			} catch (final IllegalArgumentException ignored) {
			}
		}

		return key;
	}

	/**
	 * Uniquely identifies the custom or pre-packaged sound: the code of a built-in sound, or the
	 * formatted database number of a custom sound.
	 *
	 * @return A string for storing in the preferences, similar to getKey().
	 */
	public final String getId() {
		// A custom timestamp of 42 gives "c0042". Values over 9999 just get more digits.
		if (builtin != null)
			return Integer.toString(builtin.code);

		if (custom != null)
			return formatCustomId(custom.timestamp);

		return null;
	}

	/**
	 * Indicates whether this instance is the given built-in sound.
	 *
	 * @param other The sound identifier to compare against
	 * @return True if this is the same, false otherwise.
	 */
	public final boolean matches(final SleepAid other) {
		return (builtin == other);
	}

	/**
	 * The enum name for a built-in, or for example "CUSTOM_0042" for a custom sound. parse accepts
	 * both forms.
	 */
	public final String getKey() {
		if (builtin != null)
			return builtin.name();

		if (custom != null)
			//"%04d" - pads with leading 0's out to 4 total spaces
			return String.format("%s%04d", "CUSTOM_", custom.timestamp);

		return null;
	}

	/**
	 * Returns a human-readable label for this sound to be shown in the user interface.
	 *
	 * @return
	 */
	public final String getLabel() {
		if (builtin != null)
			return builtin.label;

		if (custom != null)
			return custom.label;

		return null;
	}

	/**
	 * Creates a user-defined sound from values read from the database.
	 *
	 * @param id
	 */
	public Sound(final long id,
			final String name,
			final AidCategory type) {
		// builtin stays null, which marks this instance as user-defined.
		custom = new TimedRecord(id, name, type);
	}

	/**
	 * Loads a user-defined sound from the database.
	 *
	 * @param context
	 * 		The context for a content resolver to load the requested sound information
	 * @param id
	 * 		The sound to load
	 */
	public Sound(final Context context, final long id) {
		// When the cursor is null or no row matches, both builtin and custom stay null, and parse
		// rejects the instance.
		var cursor = context.getContentResolver().query(SleepContract.getCustomAidsUri(context), SleepContract.aidColumns, BaseColumns._ID + "=" + id, null, "name ASC");

		if (cursor != null) {
			if (cursor.moveToFirst()) {
				custom = new TimedRecord(id, cursor.getString(cursor.getColumnIndex("name")), AidCategory.valueOf(cursor.getString(cursor.getColumnIndex("class"))));
			}

			cursor.close();
		}
	}
}
