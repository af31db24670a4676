/*
 * Links a flat list position to the ListEntry covering it. position is that entry's first flat
 * index, so a row's local index is the list position minus position.
 */
package app.sleep;

public final class ListRow
{
    public int position;
    public ListEntry item;
}
