package app.sleep;

import util.ItemComparator;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * A list of rules (type 0) or of integer pairs (type 1), which can be saved to and restored from
 * a string.
 */
public final class RuleList {
	/**
	 * Type 1 and any type other than 0 hold IntPair items, but the constructors give the capacity
	 * of 3 only to type 1. Type 0 holds DebtSchedule rules.
	 */
	public final int type;

	/**
	 * The items glommed into a nice List (internally).
	 */
	public final ArrayList items;

	/**
	 * <p>Allocates an empty list.</p>
	 */
	public RuleList(final int type) {
		this.type = type;

		switch (type) {
			case 1 -> items = new ArrayList<>(3);
			default -> items = new ArrayList<>();
		}
	}

	/**
	 * <p>Allocates a list and fills it by parsing the given string.</p>
	 *
	 * @param input The string to parse
	 */
	public RuleList(final String input, final int type) {
		this.type = type;

		switch (type) {
			case 1 -> {
				items = new ArrayList<>(3);
				parse(input);
			}
			default -> {
				items = new ArrayList<>();
				parse(input);
			}
		}
	}

	/**
	 * Compose the pairs into a string, such as "1-2|3-4", after sorting them.
	 *
	 * @return The string
	 */
	@Override
	public String toString() {
		// Sorts items in place as a side effect. For example, pairs (3,4) and (1,2) become
		// "1-2|3-4". Types other than 1 fall back to Object's toString.
		switch (type) {
			case 1 -> {
				if (!items.isEmpty()) {
					var sb = new StringBuilder();
					items.sort(new ItemComparator(4));
					for (var pair : ((ArrayList<IntPair>) items)) {
						if (sb.length() > 0) {
							sb.append('|');
						}
						sb.append(pair.first).append('-').append(pair.second);
					}
					return sb.toString();
				}
				else {
					return "";
				}
			}
			default -> {
				return super.toString();
			}
		}
	}

	/**
	 * <p>Returns a string describing the rules that make up this list, using the ordinal values of
	 * the state and the times, separated by '.', with the rules separated by '|'.</p>
	 *
	 * @return String representation of the rules, via their ordinal values, or null if there are none.
	 */
	public String toOrdinalString() {
		if (!items.isEmpty()) {
			var sb = new StringBuilder();

			for (var entry : ((ArrayList<DebtSchedule>) items)) {
				if (sb.length() > 0) {
					sb.append('|');
				}

				sb.append(entry.state.ordinal()).append('.').append(entry.offset);

				for (DreamType time : (TreeSet<DreamType>) entry.times) {
					sb.append('.').append(time.ordinal());
				}
			}

			return sb.toString();
		}
		else {
			return null;
		}
	}

	/**
	 * <p>Returns a string describing the rules that make up this list, using the names of the state
	 * and the times, separated by ':', with the rules separated by '|'. This string reflects the
	 * format that parse() expects.</p>
	 *
	 * @return String representation of the rules, or "NONE" if there are none
	 */
	public String serialize() {
		if (!items.isEmpty()) {
			var sb = new StringBuilder();

			for (var entry : ((ArrayList<DebtSchedule>) items)) {
				if (sb.length() > 0) {
					sb.append('|');
				}

				var subBuilder = new StringBuilder();
				subBuilder
						.append(entry.state.name())
						.append(':').append(entry.offset);

				for (DreamType time : (TreeSet<DreamType>) entry.times) {
					subBuilder.append(':').append(time.name());
				}

				sb.append(subBuilder.toString());
			}

			return sb.toString();
		}
		else {
			return "NONE";
		}
	}

	/**
	 * <p>Parses a string representation of a list of entries and replaces the contents of this list
	 * with them.</p>
	 *
	 * @param data Data to parse
	 */
	public final void parse(final String data) {
		// Each entry picks its own form by its first character, so ordinal and named entries can
		// be mixed in one string. Entries with fewer than two fields are dropped. Out-of-range
		// ordinals, unknown names and bad numbers in rule entries are not caught here.
		switch (type) {
			case 0 -> {
				this.items.clear();

				// "NONE" is what serialize writes for an empty list, so it reads back as empty.
				if ((data != null) && !data.equals("NONE")) {
					var entries = data.split("\\|");

					for (String entry : entries) {
						DebtSchedule item = null;

						if ((entry != null) && !entry.isEmpty()) {
							// Entries starting with a digit use ordinal values separated by '.', others use names separated by ':'
							if (Character.isDigit(entry.charAt(0))) {
								var subItems = entry.split("\\.");

								if (subItems.length >= 2) {
									item = new DebtSchedule();

									item.state = DreamQuality.values()[Integer.parseInt(subItems[0])];
									item.offset = Integer.parseInt(subItems[1]);

									for (var i = 2; i < subItems.length; i++) {
										if ((subItems[i] != null) && !subItems[i].isEmpty()) {
											item.times.add(DreamType.values()[Integer.parseInt(subItems[i])]);
										}
									}
								}
							}
							else {
								var subItems = entry.split("\\:");

								if (subItems.length >= 2) {
									item = new DebtSchedule();

									item.state = DreamQuality.valueOf(subItems[0]);
									item.offset = Integer.parseInt(subItems[1]);

									for (var i = 2; i < subItems.length; i++) {
										if ((subItems[i] != null) && !subItems[i].isEmpty()) {
											item.times.add(DreamType.valueOf(subItems[i]));
										}
									}
								}
							}
						}

						if (item != null) {
							this.items.add(item);
						}
					}
				}
			}
			default -> {
				this.items.clear();

				if ((data != null) && !data.isEmpty()) {
					var entries = data.split("\\|");

					for (String entry : entries) {
						// Splitting on '-' means a negative number gives the wrong part count:
						// "-1-2" splits into "", "1", "2", and the entry is dropped. Entries that
						// are not numbers are dropped too.
						var part = entry.split("\\-");

						if (part.length == 2) {
							try {
								items.add(new IntPair(Integer.parseInt(part[0]), Integer.parseInt(part[1])));
							} catch (NumberFormatException ignored) {
							}
						}
					}

					// Sort the items
					items.sort(new ItemComparator(4));
				}
			}
		}
	}

	/**
	 * value becomes first and index becomes second. The list stays unsorted until toString or
	 * parse runs.
	 */
	public void add(final int value, final int index) {
		var ref = new IntPair(value, index);
		items.add(ref);
	}

	public void addRule(final DebtSchedule rule) {
		// Rules whose state is NONE are never stored through this method.
		if (rule.state != DreamQuality.NONE) {
			items.add(rule);
		}
	}

	/**
	 * Returns the pair at the given position.
	 *
	 * @param index The index of the element to return
	 * @return The specified item
	 */
	public IntPair getItem(final int index) {
		// Only valid for pair lists. On a rule list the cast throws.
		return (IntPair) items.get(index);
	}
}
