/*
 * Caches a statistics header row's views; StatisticsHeaderItem.bindView stores it as the view tag.
 */
package app.sleep;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

public final class StatisticsHeaderViews
{
	public TextView title;
	public View actionArea;
	public ImageButton expandButton;
}
