package app.sleep;

import android.database.Cursor;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Manages navigation through the graphs with the fling touch gesture.
 */
public final class GraphFlingListener extends GestureDetector.SimpleOnGestureListener {
	public final GraphsFragment owner;
	/**
	 * Both thresholds are the platform's scaled values, so they are in pixels for this device's
	 * density.
	 */
	public final float minFlingVelocity;
	public final float touchSlop;
	
	public GraphFlingListener(GraphsFragment graphs) {
		this.owner = graphs;
		final ViewConfiguration config = ViewConfiguration.get
		(graphs.requireActivity());
		this.minFlingVelocity =
		      config.getScaledMinimumFlingVelocity();
		this.touchSlop = config.getScaledTouchSlop();
	}
	
	/**
	 * Vertical is tested first and each branch needs its own axis to dominate, so a fling with
	 * equal speeds on both axes is ignored. Returns true only when the type or period changed.
	 */
	@Override
	public final boolean onFling(final MotionEvent e1, final MotionEvent e2,
	      final float velocityX, final float velocityY) {
		boolean stateChanged = false;
		final GraphsFragment owner = this.owner;
		if (Math.abs(velocityY) > this.minFlingVelocity
		      && Math.abs(velocityY) > Math.abs(velocityX)
		      && Math.abs(e1.getY() - e2.getY()) > this.touchSlop) {
			//  Vertical swipe: Switch graph type
			final SettingsStore settings = owner.settings;
			settings.getClass();
			final AbstractCollection hiddenGraphs =
				new EnumSetValue(settings.prefs
			                              .getString("GraphHiddenGraphs", null));
			// Reaching this type again means every other type is hidden, which ends the loop.
			final ChartType startGraph = owner.graphType;
			
			//  Skip hidden graphs, stopping once we are back at the start
			do {
				// The body runs at least once, so the type always moves at least one step.
				// Wrapping relies on GRAPH_TYPES being ChartType.values(), so an ordinal is also
				// its array index.
				if (velocityY > 0) {
					//  Fling down: Next graph type
					if (owner.graphType.ordinal() == GraphsFragment
					      .GRAPH_TYPES.length - 1) {
						owner.graphType = GraphsFragment.GRAPH_TYPES[0];
					} else {
						owner.graphType = GraphsFragment.GRAPH_TYPES
						[owner.graphType.ordinal() + 1];
					}
				} else {
					//  Fling up: Previous graph type
					if (owner.graphType.ordinal() == 0) {
						owner.graphType = GraphsFragment.GRAPH_TYPES
						    [GraphsFragment.GRAPH_TYPES.length - 1];
					} else {
						owner.graphType = GraphsFragment.GRAPH_TYPES
						    [owner.graphType.ordinal() - 1];
					}
				}
			} while (hiddenGraphs.contains(owner.graphType)
			      && owner.graphType != startGraph);
			// Set even when the loop came back to the start type, so the graph is reloaded anyway.
			stateChanged = true;
		} else if (Math.abs(velocityX) > this.minFlingVelocity
		      && Math.abs(velocityX) > Math.abs(velocityY)
		      && Math.abs(e1.getX() - e2.getX()) > this.touchSlop) {
			//  Horizontal swipe: Switch time period
			String chartsLine;
			if (owner.graphType == ChartType.BEDTIME) {
				//  Sleep
				chartsLine = "sleep";
			} else {
				//  Wake
				chartsLine = "wake";
			}

			// The columns hold seconds. They are scaled to milliseconds below, and the cutoff is
			// divided back to seconds for the count query. chartsLine is only ever one of two
			// fixed column names.
			Cursor chartsCursor = DatabaseHelper.getInstance
			(owner.requireActivity().getApplicationContext())
			                           .getReadableDatabase().rawQuery("SELECT min(" +
					chartsLine + ") AS oldest, max(" +
					chartsLine + ") AS newest FROM sleep_history", null);
			// Index 0 is always 0, meaning "All". Qualifying day counts follow in graph_periods
			// order, and flings step through this list.
			ArrayList<Integer> chartsNumbers = new ArrayList<>();
			
			if (chartsCursor.moveToFirst()) {
				final String[] periodArray =
				      owner.getResources().getStringArray(R.array.graph_periods);
				final long oldestTime = chartsCursor.getLong(0)
				      * 1000L;
				final long newestTime = chartsCursor.getLong(1)
				      * 1000L;
				final Calendar today = Calendar.getInstance();
				SleepUtils.resetCalendarFields(today,
						Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY,
						Calendar.MINUTE, Calendar.MINUTE);
				today.set(Calendar.SECOND,
						today.getMinimum(Calendar.SECOND));
				today.set(Calendar.MILLISECOND,
						today.getMinimum(Calendar.MILLISECOND));
				final long todayTime = today.getTimeInMillis();

				chartsNumbers.add(0);

				for (String sPeriod : periodArray) {
					final int iDays = Integer.parseInt(sPeriod);
					if (iDays != 0) {
						// The window covers today plus iDays - 1 earlier days. For iDays = 7 it
						// starts 6 * 86,400,000 = 518,400,000 ms before todayTime.
						long oldestMillis = todayTime
						      - ((iDays - 1) * 86400000L);
						// Both comparisons are strict, so a period is offered only if data goes
						// back past its start and some data is newer than that start.
						if (oldestTime < oldestMillis
						      && newestTime > oldestMillis) {
							//  The time period is at least as far
							//  back as the oldest graph data point.
							final Cursor cursor = DatabaseHelper.getInstance
							(owner.getActivity().getApplicationContext())
							                                   .getReadableDatabase().rawQuery
									("SELECT count(*) AS data_points FROM sleep_history" +
									" WHERE " + chartsLine + " >= " +
									(oldestMillis / 1000L), null);
							
							// Periods with fewer than two data points are left out.
							if (cursor.moveToFirst()
							      && cursor.getLong(0) >= 2L) {
								//  We have at least two data points
								//  in the specified period.
								chartsNumbers.add(iDays);
							}
							
							cursor.close();
						}
					}
				}
			}
			
			chartsCursor.close();

			final int currentPeriodIndex =
			      chartsNumbers.indexOf(owner.period);
			// A period that no longer qualifies, for example after history was deleted, falls back
			// to 0.
			if (chartsNumbers.size() <= 1
			      || currentPeriodIndex == -1) {
				//  Either there are no other periods, or the
				//  current period is no longer valid, so use "All".
				if (owner.period != 0) {
					owner.period = 0;
					stateChanged = true;
				}
			} else if (velocityX > 0) {
				//  Fling right: Move to the next period
				if (currentPeriodIndex >= 0) {
					// A right fling moves forward one step, "All" (index 0) included. From the last
					// period it wraps back to "All".
					if (currentPeriodIndex < chartsNumbers
					      .size() - 1) {
						owner.period =
						      chartsNumbers.get(currentPeriodIndex + 1);
					} else {
						owner.period = 0;
					}

					stateChanged = true;
				}
			} else if (velocityX < 0) {
				//  Fling left: Move to the previous period
				if (currentPeriodIndex > 0) {
					// A left fling moves back one step from index 1 upward. From "All" (index 0)
					// it wraps to the last period.
					owner.period =
					      chartsNumbers.get(currentPeriodIndex - 1);
					stateChanged = true;
				} else if (currentPeriodIndex == 0) {
					//  Wrap around
					owner.period =
					      chartsNumbers.get(chartsNumbers.size() - 1);
					stateChanged = true;
				}
			}
		}
		
		if (stateChanged) {
			//  Regenerate the graph
			owner.loadGraph();
		}
		
		return stateChanged;
	}
}
