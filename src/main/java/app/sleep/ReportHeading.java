package app.sleep;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Report section heading
 */
public final class ReportHeading extends SectionItem {
	/**
	 * Value shown next to the heading title.
	 */
	public String value;

	/**
	 * Constructs the header section with a title resource.
	 * 
	 * @param titleRes		Section title resource.
	 */
	public ReportHeading(final int titleRes) {
		super(titleRes);
	}

	/**
	 * Constructs the header section with a title text.
	 * 
	 * @param title		Section title text.
	 */
	public ReportHeading(final String title) {
		super(title);
	}
	
	@Override
	public final void registerObserver(final HtmlReportWriter pool) {
		//  Table heading row
		String iTitle = this.title;
		if (iTitle == null) {
			iTitle = pool.context.getResources().getString
			      (this.titleRes);
		}
		
		// A missing value is written as an empty cell, not as "null".
		String iValue = this.value;
		if (iValue == null) {
			iValue = "";
		}

		final BufferedWriter result = pool.writer;
		try {
			// Resetting rowCount after this row makes the first result row under each heading use
			// "tr-even".
			result.write("<tr class=\"tr-heading\">");
			pool.writeLabelCell(iTitle);
			result.write("<td class=\"td-result\">" + iValue + "</td>");
			result.write("</tr>");
			result.newLine();
			
			//  Restart row color consideration
			pool.rowCount = 0;
		} catch (IOException ignore) {
			// A write error sets the writer's failed flag, and rowCount is then not reset.
			pool.failed = true;
		}
	}

	@Override
	public final void bindView(final View intersection, final int pass) {
		super.bindView(intersection, pass);
		final ListRowViews oVals = (ListRowViews)
		      intersection.getTag();
		
		// Opaque ARGB colour that marks heading rows in the list.
		oVals.rowView.setBackgroundColor(0xFF000020);
		
		final TextView subtitle = oVals.titleView;
		// Keeps the current font family and only adds bold.
		subtitle.setTypeface(subtitle.getTypeface(), 
				Typeface.BOLD);		
		final TextView result = oVals.subtitleView;
		result.setTextColor(Color.LTGRAY);
		result.setText(this.value);
	}
}
