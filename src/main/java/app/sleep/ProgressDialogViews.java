/*
 * Holds the import progress dialog's views, filled once in ImportProgressDialog.onViewCreated and
 * read by its callbacks.
 */
package app.sleep;

import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

public final class ProgressDialogViews
{
	public TextView title;
	public ProgressBar progressBar;
	public StatsViewHolder timeInBedRow, asleepRow, awakeRow, qualityRow;
	public Button closeButton;
}
