/*
 * Holds a row's views, original background and typeface, cached in the row's tag by
 * SectionItem.bindView.
 */
package app.sleep;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

public final class ListRowViews {
    public Drawable background;
    public View rowView;
    public Typeface typeface;
    public TextView subtitleView;
    public TextView titleView;
}
