package app.sleep;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import app.progress.SetProgressBarMaxRunnable;
import app.query.QueryBounds;
import app.sleep.chart.ChartView;
import app.stats.summary.Statistic;
import app.stats.summary.TimerMode;
import labels.BedtimeLabelFormatter;
import util.StringBuilders;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Locale;

/**
 * Worker thread that loads chart data, deletes the history, computes the statistics or exports
 * the HTML report, depending on its mode.
 */
public final class SleepDataTask extends Thread
{
	/**
	 * run casts host back to the fragment class that matches mode, so each constructor must pair
	 * its host class with the mode it sets.
	 */
	public final Fragment host;
	/**
	 * Holds the ChartView in mode 0 and the ProgressDialog in mode 1. In mode 2 it starts null and
	 * run replaces it with the queried Cursor. In the report export, ProgressTask step 0 puts its
	 * progress dialog here.
	 */
	public Object resource;
	/**
	 * Choose the mode
	 *
	 *    0 - Load chart data
	 *    1 - Delete records
	 *    2 - Recompute local statistics
	 *    any other value - Export HTML Report
	 *
	 */
	public final int mode;

	// 0.
	public SleepDataTask(GraphsFragment host, final ChartView resource) {
		super();
		mode = 0;
		this.host = host;
		this.resource = resource;
	}

	// 1.
	public SleepDataTask(ImportExportFragment host, ProgressDialog resource) {
		super();
		mode = 1;
		this.host = host;
		this.resource = resource;
	}

	// 2 and the report export.
	public SleepDataTask(StatisticsFragment host, int mode) {
		super();
		this.mode = mode;
		this.host = host;
	}

	@Override
	public final void run() {
		// Any mode other than 0, 1 or 2 falls through to the report export.
		switch (mode) {
		case 0:
			GraphsFragment graphsFragment = (GraphsFragment) host;

			((ChartView) resource).loadData(graphsFragment.period, graphsFragment.updater);
			((Handler) graphsFragment.updater.handler).post(new ProgressTask(this, 28));
			break;
		case 1:
			final ImportExportFragment importExportFragment = (ImportExportFragment) host;

			// A null selection and null arguments delete every history row.
			importExportFragment.requireActivity().getContentResolver().delete(SleepContract.getHistoryUri(importExportFragment.requireContext()), null, null);
			// The follow-up is posted to the fragment's handler so it runs on that handler's
			// thread, not on this worker.
			importExportFragment.handler.post(new ProgressTask(this, 15));
			break;
		case 2:
			final StatisticsFragment statsFragment = (StatisticsFragment) host;
			final Thread self = Thread.currentThread();

			// get the data
			if (resource == null || ((Cursor) resource).isClosed() || statsFragment.recomputeRequested) {
				// run closes the cursor at the end of every pass, so a later run on the same task
				// always takes this branch. Only one cursor is held at a time.
				if (resource != null) {
					((Cursor) resource).close();
				}

				String query = null;
				int period = statsFragment.periodSelection.type;

				// A non-numeric StatisticsPeriod value makes parseInt throw, which ends this
				// thread.
				if (period == 1) {
					// if _relatively_ speaking, get statistics for that period of time
					query = SleepContract.getWakeAfterClause(
						Integer.parseInt(statsFragment.settings.prefs.getString("StatisticsPeriod", "0"))
					);
				} else if (period == 2 || period == 3) {
					// if this range is predefined or custom, set query parameters accordingly
					if (statsFragment.selectedRange != null) {
						// The range is in milliseconds and the columns are compared in seconds, so
						// 1700000000000 ms becomes wake >= 1700000000. With no selected range the
						// query stays null and every record is returned.
						query =
							"wake >= " + (statsFragment.selectedRange.start / 1000L) +
							" AND sleep <= " + (statsFragment.selectedRange.end / 1000L);
					}
				}

				// retrieve data
				resource = statsFragment.getActivity().getContentResolver().query(
					SleepContract.getHistoryUri(statsFragment.getActivity().getApplicationContext()),
					SleepContract.historyColumns,
					query,
					null,
					"datetime(sleep, 'unixepoch') ASC"
				);

			} else if (statsFragment.needsRecompute) {
				((Cursor) resource).requery();
			}

			// notify of changes to the refresh progress dialog
			statsFragment.refreshHandler.post(new SetProgressBarMaxRunnable(((Cursor) resource).getCount(), 2, this));

			// This is only a scheduling hint. It gives waiting threads a turn before the long loop
			// starts.
			Thread.yield();

			// reset all statistics
			for (Statistic stat : statsFragment.statisticsList) {
				// Every statistic is cleared before accumulating, so a rerun does not add onto
				// earlier totals.
				stat.reset();
			}

			// walk the records
			if (((Cursor) resource).moveToFirst()) {
				int
					COL_ID          = ((Cursor) resource).getColumnIndex("_id"),
					COL_BEDTIME     = ((Cursor) resource).getColumnIndex("bedtime"),
					COL_SLEEP       = ((Cursor) resource).getColumnIndex("sleep"),
					COL_WAKE        = ((Cursor) resource).getColumnIndex("wake"),
					COL_TYPE        = ((Cursor) resource).getColumnIndex("type"),
					COL_QUALITY     = ((Cursor) resource).getColumnIndex("quality"),
					COL_DREAMS      = ((Cursor) resource).getColumnIndex("dreams"),
					COL_AID         = ((Cursor) resource).getColumnIndex("aid"),
					COL_HINDRANCES  = ((Cursor) resource).getColumnIndex("hindrances"),
					COL_TAGS        = ((Cursor) resource).getColumnIndex("tags"),
					COL_HOLES       = ((Cursor) resource).getColumnIndex("holes"),
					COL_NOTES       = ((Cursor) resource).getColumnIndex("notes");

				// re-use the same data structure
				SleepRecord record = new SleepRecord();

				// and its corresponding argument lists
				record.bedtime = Calendar.getInstance();
				record.sleepTime = Calendar.getInstance();
				record.wakeTime = Calendar.getInstance();
				record.holes = new RuleList(1);
				record.aids = new SelectionSet(statsFragment.getActivity(), 0);
				record.hindrances = new BedtimeLabelFormatter(statsFragment.getActivity(), 14);
				record.tags = new SelectionSet(statsFragment.getActivity(), 1);
				record.dreams = new RuleList(0);

				// When the period is not 1, 2 or 3, or no range is selected, start and end are not
				// set here.
				statsFragment.queryBounds = new QueryBounds();

				// set up the time bounds of the statistics
				int period = statsFragment.periodSelection.type;
				if (period == 2 || period == 3) {
					// if this range is predefined or custom, set query parameters accordingly
					if (statsFragment.selectedRange != null) {
						statsFragment.queryBounds.start = Calendar.getInstance();
						((Calendar) statsFragment.queryBounds.start).setTimeInMillis(statsFragment.selectedRange.start);
						statsFragment.queryBounds.end = (Calendar) ((Calendar) statsFragment.queryBounds.start).clone();
						((Calendar) statsFragment.queryBounds.end).setTimeInMillis(statsFragment.selectedRange.end);

						// With both ends fixed, the statistics cover exactly the selected range.
						statsFragment.queryBounds.startMode = statsFragment.queryBounds.endMode = TimerMode.FIXED;
					}
				} else if (period == 1) {
					int periodStart = Integer.parseInt(statsFragment.settings.prefs.getString("StatisticsPeriod", "0"));
					// With 0 the start comes from the first row's sleep column. Rows are sorted by
					// sleep in ascending order, so this is the earliest record.
					if (periodStart == 0) {
						// start from the sleep time of the first record
						statsFragment.queryBounds.start = Calendar.getInstance();
						SleepUtils.setCalendarFromCursor(
							(Cursor) resource,
							COL_SLEEP,
							1000L,
							(Calendar) statsFragment.queryBounds.start
						);

						statsFragment.queryBounds.startMode = TimerMode.INFINITE;
					} else {
						statsFragment.queryBounds.start = SleepContract.getDayStartCalendar(
							Integer.parseInt(statsFragment.settings.prefs.getString("StatisticsPeriod", "0"))
						);
						statsFragment.queryBounds.startMode = TimerMode.FIXED;
					}

					// The end follows the current time, truncated to the whole minute.
					statsFragment.queryBounds.endMode = TimerMode.NOW;
					statsFragment.queryBounds.end = Calendar.getInstance();
					((Calendar) statsFragment.queryBounds.end).set(Calendar.MILLISECOND, 0);
					((Calendar) statsFragment.queryBounds.end).set(Calendar.SECOND, 0);
				}

				// setup this data container
				for (Statistic stat : statsFragment.statisticsList) {
					// Every statistic is attached to the same QueryBounds instance.
					stat.attach(statsFragment.queryBounds);
				}

				// The loop stops early once computeThread no longer refers to this thread.
				do {
					// get data
					record.sleepId = ((Cursor) resource).getInt(COL_ID);
					if (!((Cursor) resource).isNull(COL_BEDTIME)) {
						SleepUtils.setCalendarFromCursor(
							(Cursor) resource,
							COL_BEDTIME,
							1000L,
							record.bedtime
						);
					} else {
						// The record is shared across rows, so a null bedtime must be reset to
						// epoch 0. Otherwise the previous row's value would remain.
						record.bedtime.setTimeInMillis(0);
					}

					SleepUtils.setCalendarFromCursor(
						(Cursor) resource,
						COL_SLEEP,
						1000L,
						record.sleepTime
					);
					
					SleepUtils.setCalendarFromCursor(
						(Cursor) resource,
						COL_WAKE,
						1000L,
						record.wakeTime
					);
					
					record.holes.parse(((Cursor) resource).getString(COL_HOLES));
					
					// The type column is an ordinal into the enum values. An out-of-range value
					// throws ArrayIndexOutOfBoundsException and ends the pass.
					record.type = StringBuilders.values(2)[((Cursor) resource).getInt(COL_TYPE)];
					record.quality = ((Cursor) resource).getInt(COL_QUALITY);
					
					record.dreams.parse(((Cursor) resource).getString(COL_DREAMS));
					record.aids.load(((Cursor) resource).getString(COL_AID));
					record.hindrances.parse(((Cursor) resource).getString(COL_HINDRANCES));
					record.tags.load(((Cursor) resource).getString(COL_TAGS));
					((Cursor) resource).getString(COL_NOTES);
					
					// minutes between sleep and wake
					record.minutesAsleep = (short) (
						(record.wakeTime.getTimeInMillis() / 1000 / 60)
						- (record.sleepTime.getTimeInMillis() / 1000 / 60)
					);
					
					// minutesAsleep is wake minus sleep in whole minutes, less each hole's length. For
					// example, 23:00 to 07:00 with one hole where second − first = 30 gives
					// 480 − 30 = 450.
					// The result is cast to short.
					for (int i = 0; i < record.holes.items.size(); i++) {
						IntPair item = record.holes.getItem(i);
						// less each hole
						record.minutesAsleep -= (short) (item.second - item.first);
					}

					// derived ranges
					record.days = IconResolver.splitIntoDays(
						record.sleepTime,
						record.wakeTime,
						record.holes
					);
					
					record.asleepRanges = IconResolver.buildCalendarRanges(
						record.sleepTime,
						record.wakeTime,
						record.holes
					);
					
					// firstRow is true only for the first row of a pass.
					record.firstRow = ((Cursor) resource).isFirst();
					
					((Cursor) resource).isLast();

					// apply to all statistics
					for (Statistic stat : statsFragment.statisticsList) {
						stat.accumulate(record);
					}

					// update dialog
					if (((Cursor) resource).getPosition() % 5 == 0 || ((Cursor) resource).isLast()) {
						// Progress goes out every fifth row and on the last row, so the bar
						// reaches the count. With 12 rows, positions 0, 5, 10 and 11 report 1, 6,
						// 11 and 12.
						Message msg = statsFragment.refreshHandler.obtainMessage();
						msg.getData().putInt("progress", ((Cursor) resource).getPosition() + 1);
						statsFragment.refreshHandler.sendMessage(msg);
					}
					
					// periodically yield control to waiting threads
					if (((Cursor) resource).getPosition() % 25 == 0) {
						Thread.yield();
					}
				} while (((Cursor) resource).moveToNext() && self == statsFragment.computeThread);
			}

			((Cursor) resource).close();

			// if this is still the current thread, finish up
			if (self == statsFragment.computeThread) {
				// Every statistic completes its figures before the rows are redrawn.
				for (Statistic stat : statsFragment.statisticsList) {
					stat.finish();
				}
				// Only the thread still registered as computeThread clears it and posts the
				// finish, so a superseded pass never reports completion.
				statsFragment.computeThread = null;
				statsFragment.refreshHandler.post(new ProgressTask(this, 16));
			}
			break;
		default:
			final StatisticsFragment reportFragment = (StatisticsFragment) host;

			// Status codes posted in this branch: 0 at start, 1 per list entry, 2 after closing
			// the file, 3 when writing failed, 4 when the directory cannot be created.
			reportFragment.refreshHandler.post(new ProgressTask(this, 0));

			File directory = BackupStorage.historyDir;
			// mkdirs is attempted only when the directory is missing. If it fails, nothing is
			// written.
			if (!directory.exists() && !directory.mkdirs()) {
				reportFragment.refreshHandler.post(new ProgressTask(this, 4));
			} else {
				// The kk and mm fields give hour and minute only, so two exports in the same
				// minute get the same file name.
				String fileName = reportFragment.getResources().getString(2131886874)
					+ DateFormat.format("yyyy-MM-dd_kk-mm", System.currentTimeMillis()) + ".html";
				File file = new File(directory, fileName);
				InputStream template = reportFragment.getResources().openRawResource(2131820544);
				HtmlReportWriter report = new HtmlReportWriter(file, template, (AppCompatActivity) reportFragment.requireActivity());

				// If the writer failed to open, the table body is skipped, but endTable and the
				// closing tags are still attempted below.
				if (!report.failed) {
					// report header
					report.beginTable(reportFragment.getResources().getString(2131886863));
					report.addRow(
						reportFragment.getResources().getString(2131886865),
						(String) reportFragment.periodSpinner.getSelectedItem()
					);
					if (reportFragment.periodSelection.type == 1) {
						report.addRow(
							reportFragment.getResources().getString(2131886870),
							(String) reportFragment.relativePeriodSpinner.getSelectedItem()
						);
					} else {
						View view = reportFragment.getView();
						if (view != null) {
							report.addRow(
								((TextView) view.findViewById(2131296957)).getText().toString(),
								(String) reportFragment.predefinedPeriodSpinner.getSelectedItem()
							);
						}
					}
					// The target minutes are shown as h:mm, so 450 becomes 7:30. Locale.US keeps
					// ASCII digits.
					report.addRow(
						reportFragment.getResources().getString(2131886700) + ":",
						String.format(Locale.US, "%d:%02d", reportFragment.statisticsUpdater.targetMinutes / 60, reportFragment.statisticsUpdater.targetMinutes % 60)
					);

					// let every list entry write its part
					for (ListEntry entry : reportFragment.rowItems) {
						// Each entry writes its own part. A collapsed header writes nothing.
						entry.registerObserver(report);
						reportFragment.refreshHandler.post(new ProgressTask(this, 1));
					}
				}

				report.endTable();

				// close the document
				BufferedWriter output = report.writer;
				// A write failure marks the report failed, which blocks sharing below.
				try {
					output.write("</body>");
					output.newLine();
					output.write("</html>");
					output.newLine();
					output.close();
				} catch (IOException e) {
					report.failed = true;
					try {
						output.close();
					} catch (IOException ignored) {
					}
				}

				reportFragment.refreshHandler.post(new ProgressTask(this, 2));

				if (!report.failed) {
					// share the report
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/html");
					// The authority packageName + ".fileprovider" must match the FileProvider
					// declared for this app.
					intent.putExtra(
						Intent.EXTRA_STREAM,
						FileProvider.getUriForFile(reportFragment.requireActivity(), reportFragment.requireActivity().getPackageName() + ".fileprovider", file)
					);
					reportFragment.requireActivity().startActivity(Intent.createChooser(intent, reportFragment.getResources().getString(2131886875)));
				} else {
					reportFragment.refreshHandler.post(new ProgressTask(this, 3));
				}
			}

			// Cleared on every path of this branch, including directory failure.
			reportFragment.exportThread = null;
			break;
		}
	}
}
