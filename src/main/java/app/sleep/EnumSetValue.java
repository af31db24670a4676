package app.sleep;

import android.util.Log;

import util.ItemComparator;

import java.util.Comparator;
import java.util.TreeSet;

/**
 * A sorted set of ChartType values which can be stored and retrieved as a pipe separated list of
 * the value names.
 */
public final class EnumSetValue extends TreeSet {
	/**
	 * Null gives an empty set. Unknown names are logged with the whole input and skipped, so one
	 * bad entry does not discard the rest.
	 */
	public EnumSetValue(final String value) {
		super(new ItemComparator(2));

		this.clear();

		if (value != null) {
			var items = value.split("\\|");

			for (String item : items) {
				try {
					// An empty entry, such as one from "" or from "A||B", also fails here and is
					// logged.
					this.add(Enum.valueOf(ChartType.class, item));
				} catch (final IllegalArgumentException ignored) {
					Log.w("SLS_SM", "Invalid " + ChartType.class.getName() + " enumerated value of '" + item + "' encountered in: ");

					// Log the complete value being parsed
					Log.w("SLS_SM", value);
				}
			}
		}
	}

	/**
	 * <p>Creates a text field containing a pipe separated list of the enumerated type values
	 * present in the set.</p>
	 *
	 * @return String from the list, or null
	 */
	public final String serialize() {
		// An empty set gives null, which the String constructor reads back as an empty set.
		if (!isEmpty()) {
			var buffer = new StringBuilder();

			for (var item : this) {
				if (buffer.length() > 0) {
					buffer.append('|');
				}

				buffer.append(((Enum) item).name());
			}

			return buffer.toString();
		}
		else {
			return null;
		}
	}

	/**
	 * Starts empty and orders by the given comparator, not ItemComparator(2).
	 */
	public EnumSetValue(final Comparator comparator) {
		super(comparator);
	}
}
