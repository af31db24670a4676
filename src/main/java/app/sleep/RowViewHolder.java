/*
 * Plain holder for one list row's title text view and icon image view.
 */
package app.sleep;

import android.widget.ImageView;
import android.widget.TextView;

public final class RowViewHolder {
	public TextView title;
	public ImageView icon;
}
