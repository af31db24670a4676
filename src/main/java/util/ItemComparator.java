package util;

import app.sleep.Aid;
import app.sleep.ChartType;
import app.sleep.IntPair;
import app.sleep.PresetItem;
import app.sleep.Sound;

import chart.PieWedge;

import java.util.Comparator;

/**
 * The orderings of the app's sorted lists and sets; the kind picks one.
 * 1: file names, last first, 2: chart types by ordinal, 3: hindrances by label, 4: integer pairs
 * by first then second, 5: tags by name, 6: aids (Sound) as Sound.comparator orders them, 8: pie
 * wedges, largest share first.
 */
public final class ItemComparator implements Comparator<Object> {

    public final int kind;

    public ItemComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Object a, Object b) {
        switch (kind) {
            case 1:
                return ((String) b).compareTo((String) a);
            case 2:
                return ((ChartType) a).compareTo((ChartType) b);
            case 3:
                return byLabel(((PresetItem) a).getLabel(), ((PresetItem) a).getKey(),
                        ((PresetItem) b).getLabel(), ((PresetItem) b).getKey());
            case 4: {
                IntPair x = (IntPair) a, y = (IntPair) b;
                return x.first != y.first ? Integer.compare(x.first, y.first) : Integer.compare(x.second, y.second);
            }
            case 5:
                return byLabel(((Aid) a).getName(), ((Aid) a).toStorageKey(),
                        ((Aid) b).getName(), ((Aid) b).toStorageKey());
            case 6:
                return Sound.comparator.compare((Sound) a, (Sound) b);
            default:
                return Float.compare(((PieWedge) b).fraction, ((PieWedge) a).fraction);
        }
    }

    /**
     * Orders by label, ignoring case, then by the stored key, so that two entries are the same
     * only when their keys are.
     */
    public static int byLabel(String labelA, String keyA, String labelB, String keyB) {
        int result = String.CASE_INSENSITIVE_ORDER.compare(labelA == null ? "" : labelA, labelB == null ? "" : labelB);
        if (result == 0) {
            result = (keyA == null ? "" : keyA).compareTo(keyB == null ? "" : keyB);
        }
        return result;
    }
}
