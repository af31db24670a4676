/*
 * Holds a list row's title text view and icon image view. Both fields start null and are assigned
 * by whatever inflates the row.
 */
package app.sleep;

import android.widget.ImageView;
import android.widget.TextView;

public final class ItemViewHolder
{
    public TextView title;
    public ImageView icon;
}
