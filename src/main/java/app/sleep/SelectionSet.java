package app.sleep;

import android.content.Context;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A sorted set of Sound (type 0) or Aid (type 1) instances which can be serialized to and loaded
 * from a string, and whose user-defined entries can be refreshed from the database.
 */
public final class SelectionSet {
	/**
	 * Type 1 holds Aid and any other type holds Sound. toString and load branch on this, but each
	 * refresh method casts to one class only.
	 */
	public final int type;
	/**
	 * <p>Reference to the local set of items.</p>
	 */
	public final TreeSet items;

	/**
	 * <p>Context used to access the content resolver when loading and refreshing items.</p>
	 */
	public final Context context;

	public SelectionSet(final Context context, final int type) {
		this.type = type;
		switch (type) {
			case 1 -> {
				items = new TreeSet<Aid>(Aid.NAME_ORDER);
				this.context = context;
			}
			default -> {
				items = new TreeSet<Sound>(Sound.comparator);
				this.context = context;
			}
		}
	}

	/**
	 * Creates the set and loads the serialized contents into it.
	 *
	 * @param context
	 * 		The application context to load resources
	 * @param input A pipe separated list of item identifiers
	 * @param type
	 */
	public SelectionSet(final int type, final Context context, final String input) {
		// load runs last because it needs both items and context.
		this.type = type;
		switch (type) {
			case 1 -> {
				items = new TreeSet<Aid>(Aid.NAME_ORDER);
				this.context = context;
				load(input);
			}
			default -> {
				items = new TreeSet<Sound>(Sound.comparator);
				this.context = context;
				load(input);
			}
		}
	}

	/**
	 * Adds the provided sound to the list of items if it is not already present.
	 *
	 * @param aid The sound to add
	 */
	public void add(final Sound aid) {
		// Because this is a TreeSet, membership is decided by Sound.comparator, not equals. The
		// NONE built-in is never stored.
		if (!aid.matches(SleepAid.NONE) && !items.contains(aid)) {
			items.add(aid);
		}
	}

	/**
	 * <p>Removes the user-defined sounds which no longer exist in the database, and reloads the
	 * name and category of the remaining ones.</p>
	 */
	@SuppressWarnings("unchecked")
	public void refreshCustomSounds() {
		var keepers = new ArrayList<Sound>();
		var deleme = new ArrayList<Sound>(1);

		// Removals are collected first, because removing from a TreeSet while iterating it throws
		// ConcurrentModificationException. A null from parse means the database row is gone.
		for (var entry : items) {
			var value = (Sound) entry;
			if ((value.builtin == null) && (value.custom != null)) {
				var result = Sound.parse(context, value.getId());
				if (result == null) {
					deleme.add(value);
				}
				else {
					keepers.add(value);
				}
			}
		}

		for (var result : deleme) {
			items.remove(result);
		}

		// The keepers are to be updated so their fields match the content of items in the database
		for (var record : keepers) {
			// A TreeSet does not reposition an element whose fields change. Each keeper is
			// therefore taken out before its fields are reloaded and added back afterwards, which
			// keeps the order right if the comparator reads those fields.
			items.remove(record);

			if (record.custom != null) {
				var cursor = context.getContentResolver().query(SleepContract.getCustomAidsUri(context), SleepContract.aidColumns, BaseColumns._ID + "=" + record.custom.timestamp, null, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						record.custom.label = cursor.getString(cursor.getColumnIndex("name"));
						record.custom.type = AidCategory.valueOf(cursor.getString(cursor.getColumnIndex("class")));
					}

					cursor.close();
				}
			}

			items.add(record);
		}
	}

	/**
	 * <p>Removes the user-defined aids which no longer exist in the database, and reloads the
	 * name of the remaining ones.</p>
	 */
	@SuppressWarnings("unchecked")
	public void refreshCustomAids() {
		var keepers = new ArrayList<Aid>();
		var deleme = new ArrayList<Aid>(1);

		for (var entry : items) {
			var value = (Aid) entry;
			// A resourceId of 0 together with a non-null customEntry is treated as user-defined.
			if ((value.resourceId == 0) && (value.customEntry != null)) {
				var result = Aid.parse(context, value.toStorageKey());
				if (result == null) {
					deleme.add(value);
				}
				else {
					keepers.add(value);
				}
			}
		}

		for (var result : deleme) {
			items.remove(result);
		}

		// The keepers are to be updated so their names match the content of items in the database
		for (var record : keepers) {
			// Removed and re-added for the same ordering reason as in refreshCustomSounds.
			items.remove(record);

			TimedRecord custom = record.customEntry;
			if (custom != null) {
				var cursor = context.getContentResolver().query(SleepContract.getCustomTagsUri(context), SleepContract.nameColumns, BaseColumns._ID + "=" + custom.timestamp, null, null);

				if (cursor != null) {
					if (cursor.moveToFirst()) {
						custom.label = cursor.getString(cursor.getColumnIndex("name"));
					}

					cursor.close();
				}
			}

			items.add(record);
		}
	}

	/**
	 * Returns the identifiers of the items contained in this collection, separated by a vertical
	 * pipe bar.
	 *
	 * @return String representation of the collection
	 */
	@Override
	public final String toString() {
		// An empty set gives "", not null. load reads "" back as an empty set.
		switch (type) {
			case 0 -> {
				if (!items.isEmpty()) {
					var sb = new StringBuilder();

					for (var aid : ((TreeSet<Sound>) items)) {
						if (sb.length() > 0) {
							sb.append('|');
						}

						sb.append(aid.getId());
					}

					return sb.toString();
				}
				else {
					return "";
				}
			}
			default -> {
				if (!items.isEmpty()) {
					var sb = new StringBuilder();

					for (var aid : ((TreeSet<Aid>) items)) {
						if (sb.length() > 0) {
							sb.append('|');
						}

						sb.append(aid.toStorageKey());
					}

					return sb.toString();
				}
				else {
					return "";
				}
			}
		}
	}

	/**
	 * Replaces the contents of this collection with the items identified in the input string,
	 * skipping identifiers that cannot be resolved.
	 *
	 * @param input A pipe separated list of item identifiers
	 */
	public final void load(final String input) {
		// The set is cleared before parsing, so unresolvable identifiers are simply lost. Null
		// input leaves it empty. "" splits into one empty entry, which parse turns into null.
		switch (type) {
			case 0 -> {
				var items = this.items;

				items.clear();

				if (input != null) {
					var entries = input.split("\\|");

					for (String entry : entries) {
						var result = Sound.parse(context, entry);

						if (result != null) {
							items.add(result);
						}
					}
				}
			}
			default -> {
				var items = this.items;

				items.clear();

				if (input != null) {
					var entries = input.split("\\|");

					for (String entry : entries) {
						var result = Aid.parse(context, entry);

						if (result != null) {
							items.add(result);
						}
					}
				}
			}
		}
	}
}
