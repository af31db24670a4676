/*
 * Represents one report or list row whose value comes from either a Statistic (mode 0) or a fixed
 * string (mode 1). The constructor that runs fixes the mode. registerObserver writes the row into
 * the HtmlReportWriter's HTML table and skips disabled rows, while bindView fills a list row view
 * through the ListRowViews holder in its tag.
 */
package app.sleep;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import app.stats.summary.Statistic;
import display.DisplayResult;
import util.StringBuilders;

import java.io.BufferedWriter;
import java.io.IOException;

/**
 * Represents a result row.
 * 
 *  @see	HtmlReportWriter
 */
public final class ResultRow extends SectionItem {
	/**
	 * Either a constant string or a {@link Statistic}
	 * object, depending on {@link #mode}.
	 * 
	 *  @see	#mode
	 */
	public Object payload;
	
	/**
	 * 0: The payload is a {@link Statistic} that supplies the value.
	 * 1: The payload is a constant string value.
	 */
	public final int mode;
	
	/**
	 * Constructor for Result String.
	 * 
	 * @param title		The result row title.
	 */
	public ResultRow(final String title) {
		super(title);
		// This constructor leaves payload null until it is assigned; registerObserver then writes
		// an empty value.
		this.mode = 1;
	}
	
	/**
	 * Constructor for Result Statistic.
	 * 
	 * @param title		The result row title.
	 * @param payload	The inner {@link Statistic}.
	 */
	public ResultRow(final String title, final Statistic payload) {
		super(title);
		this.mode = 0;
		this.payload = payload;
	}
	
	/**
	 * Constructor for Result Statistic.
	 * 
	 * @param titleRes	The result row title resource.
	 * @param payload	The inner {@link Statistic}.
	 */
	public ResultRow(final int titleRes, final Statistic payload) {
		super(titleRes);
		this.mode = 0;
		this.payload = payload;
	}
	
	@Override
	public final void registerObserver(final HtmlReportWriter whichObservers) {
		switch (this.mode) {
		case 0: {
			// Disabled rows write nothing and leave rowCount unchanged, so the even/odd striping
			// of the rows after them is not broken.
			if (this.enabled) {
				final DisplayResult displayResult = new DisplayResult();
				((Statistic) this.payload).describe(
						whichObservers.context, displayResult);
				String resultTitle = this.title;
				if (resultTitle == null) {
					resultTitle = whichObservers.context.getResources()
							                          .getString(this.titleRes);
				}
				final BufferedWriter result = whichObservers.writer;
				try {
					// The parity of rowCount picks the stripe: 0 gives tr-even and 1 gives tr-odd;
					// ReportHeading resets the count to 0 at each heading.
					result.write("<tr class=\"" + ((whichObservers
							                               .rowCount % 2)
							 == 0 ? "tr-even" : "tr-odd") + "\">");
					whichObservers.writeLabelCell(resultTitle);
					final String tdResult = "td-result td-result";
					String resultState;
					// Statuses 1 to 5 map to class suffixes; for example, status 2 gives
					// "td-result td-result-GOOD", and any other status gives the "-null" suffix.
					switch (displayResult.status) {
					case 1:
						resultState = tdResult + "-NORMAL";
						break;
					case 2:
						resultState = tdResult + "-GOOD";
						break;
					case 3:
						resultState = tdResult + "-MARGINAL";
						break;
					case 4:
						resultState = tdResult + "-BAD";
						break;
					case 5:
						resultState = tdResult + "-INVALID";
						break;
					default:
						resultState = tdResult + "-null";
					}

					result.write("<td class=\"" + resultState + "\">"
					      + displayResult.text + "</td>");
					result.write("</tr>");
					result.newLine();

					// The count goes up only after a successful write; an IOException sets failed
					// and leaves the count unchanged.
					whichObservers.rowCount++;
				} catch (IOException reported) {
					whichObservers.failed = true;
				}
			}
			
			break;
		}
		case 1:
			if (this.enabled) {
				String titleRef = this.title;
				if (titleRef == null) {
					titleRef = whichObservers.context.getResources()
							                           .getString(this.titleRes);
				}
				
				String valueRef = (String) this.payload;
				if (valueRef == null) {
					valueRef = "";
				}
				
				// String rows are handed to the writer's addRow and are not formatted here.
				whichObservers.addRow(titleRef, valueRef);
			}
			
			break;
		}
	}

	@Override
	public final void bindView(final View ergeben, final int shifting) {
		switch (this.mode) {
		case 0:
			// super.bindView prepares the holder that getTag() returns. The background and
			// typeface are reset because a reused view may still carry ReportHeading's dark
			// background and bold title.
			super.bindView(ergeben, shifting);
			final ListRowViews holder = (ListRowViews)
			      ergeben.getTag();
			holder.rowView.setBackgroundDrawable(holder
			      .background);
			holder.titleView.setTypeface(holder.typeface,
			      Typeface.NORMAL);
			final DisplayResult result =
			      new DisplayResult();
			((Statistic) this.payload).describe(ergeben
			      .getContext(), result);
			final TextView subView = holder.subtitleView;
			subView.setText(result.text);
			
			// The text color follows the value StringBuilders.ordinal returns for the status;
			// values outside 0 to 4 leave the previous color.
			switch (StringBuilders.ordinal(result.status)) {
			case 4:
				subView.setTextColor(Color.WHITE);
				break;
			case 3:
				subView.setTextColor(Color.RED);
				break;
			case 2:
				subView.setTextColor(Color.YELLOW);
				break;
			case 1:
				subView.setTextColor(Color.GREEN);
				break;
			case 0:
				subView.setTextColor(Color.LTGRAY);
				break; 
			}
			
			break;
		case 1:
			super.bindView(ergeben, shifting);
			final ListRowViews holder1 = (ListRowViews)
			      ergeben.getTag();
			holder1.rowView.setBackgroundDrawable(holder1
			      .background);
			holder1.titleView.setTypeface(holder1.typeface,
			      Typeface.NORMAL);
			final String resultSt = (String) this.payload;
			final TextView subView1 = holder1.subtitleView;
			subView1.setText(resultSt);
			subView1.setTextColor(Color.LTGRAY);
			break;
		}
	}
}
