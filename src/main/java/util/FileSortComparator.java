package util;

import app.sleep.Sound;

import java.util.Comparator;

/** The ordering of aid lists and sets (kind 2): by label, ignoring case, then by stored key. */
public final class FileSortComparator implements Comparator<Sound> {

    public final int kind;

    public FileSortComparator(int kind) {
        this.kind = kind;
    }

    @Override
    public int compare(Sound a, Sound b) {
        return ItemComparator.byLabel(a.getLabel(), a.getId(), b.getLabel(), b.getId());
    }
}
