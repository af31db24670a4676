package labels;

import android.content.Context;

import app.sleep.PresetItem;

import java.util.ArrayList;
import java.util.TreeSet;

/**
 * Kind 14: a sorted set of hindrances (PresetItem), stored as their keys separated by '|'. It is
 * to hindrances what SelectionSet is to aids and tags.
 */
public final class BedtimeLabelFormatter {

    public final int kind;
    public final Context context;
    public final TreeSet<PresetItem> items = new TreeSet<>(PresetItem.NAME_ORDER);

    public BedtimeLabelFormatter(Context context, int kind) {
        this.context = context;
        this.kind = kind;
    }

    /** A hindrance set holding the entries of the given stored string. */
    public BedtimeLabelFormatter(Context context, String stored) {
        this(context, 14);
        parse(stored);
    }

    /**
     * Replaces the contents with the hindrances named in the input, skipping those that can't be
     * resolved. Null leaves the set empty.
     */
    public void parse(String input) {
        items.clear();
        if (input != null) {
            for (String entry : input.split("\\|")) {
                PresetItem item = PresetItem.parse(context, entry);
                if (item != null) {
                    items.add(item);
                }
            }
        }
    }

    /**
     * Removes the custom hindrances whose rows are gone, and reloads the others from the database
     * (as SelectionSet.refreshCustomAids does for tags).
     */
    public void removeInvalid() {
        for (PresetItem item : new ArrayList<>(items)) {
            if (item.builtin == null && item.custom != null) {
                items.remove(item);
                PresetItem fresh = PresetItem.parse(context, item.getKey());
                if (fresh != null) {
                    items.add(fresh);
                }
            }
        }
    }

    /** The keys of the hindrances, separated by '|'; "" when there are none. */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (PresetItem item : items) {
            if (sb.length() > 0) {
                sb.append('|');
            }
            sb.append(item.getKey());
        }
        return sb.toString();
    }
}
