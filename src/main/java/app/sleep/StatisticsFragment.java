/*
 * Builds the statistics screen as a sectioned list and keeps its values in step with the sleep
 * data. onCreateView creates every Statistic once, adds each to statisticsList and wraps it in a
 * row. startComputation runs a SleepDataTask thread. The needsRecompute flag and the computeThread
 * field decide when onResume or onViewCreated recompute, when onSaveInstanceState may save values,
 * and whether the export item is enabled. updatePeriodSpinners derives month or year ranges from
 * the sleep_history table. onAttach registers a content observer, a time-change receiver and a
 * minute-aligned refresh task, and onDetach unregisters the receiver and observer.
 */
package app.sleep;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.google.android.material.snackbar.Snackbar;

import app.data.DataSet;
import app.observer.ContentChangeObserver;
import app.query.QueryBounds;
import app.receivers.TimeChangeReceiver;
import app.stats.summary.AmountStatistic;
import app.stats.summary.DailyPercentageStatistic;
import app.stats.summary.DailyCountBalance;
import app.stats.summary.DailySumBalance;
import app.stats.summary.DaysStatistic;
import app.stats.summary.BalanceStatistic;
import app.stats.summary.DeviationStatistic;
import app.stats.summary.DurationTotalStat;
import app.stats.summary.EventCountStat;
import app.stats.summary.FrequencyStatistic;
import app.stats.summary.InBedPercentageStatistic;
import app.stats.summary.KeyedStatistic;
import app.stats.summary.ListStatistic;
import app.stats.summary.MeanTimeStatistic;
import app.stats.summary.ModeAverageBalance;
import app.stats.summary.MoodStatistics;
import app.stats.summary.PeriodStatistic;
import app.stats.summary.RecordBalance;
import app.stats.summary.ShortSumBalance;
import app.stats.summary.SleepCounterStat;
import app.stats.summary.SleepStatistics;
import app.stats.summary.SleepStatisticsGroup;
import app.stats.summary.Statistic;
import app.stats.summary.StatisticsBundle;
import app.stats.summary.StatisticsGroup;
import app.stats.summary.StatisticsManager;
import app.stats.summary.StatisticsHolder;
import app.stats.summary.StatComponents;
import app.stats.summary.SumStatistic;
import app.stats.summary.SummaryStatistic;
import app.stats.summary.TargetDurationStat;
import app.stats.summary.TimedCreditBalance;
import app.stats.summary.TimerMode;
import app.stats.summary.GroupedStatistic;
import app.stats.summary.WakeTimeDeviationStat;
import format.StatFormatter;
import dates.DayKey;
import dialogs.HelpDialog;
import update.StatisticsUpdater;
import period.PeriodSelection;
import host.RefreshHandler;
import tasks.MinuteRefreshTask;
import util.StringBuilders;

import com.rennotec.android.applications.sleepmeter.free.Sleepmeter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

public class StatisticsFragment extends Fragment implements Refreshable {
	/**
	 * Holds every statistic built in onCreateView, groups included, in construction order.
	 * onSaveInstanceState saves by walking it and onViewCreated restores by walking it, so both
	 * see the same order as long as onCreateView builds it the same way.
	 */
	public final ArrayList<Statistic> statisticsList = new ArrayList<Statistic>();
	/**
	 * Subset of statisticsList filled only by addPredefinedStatistic, which puts the credit/debit
	 * rows here as well as in statisticsList.
	 */
	public final ArrayList<Statistic> predefinedPeriodList = new ArrayList<Statistic>();
	/**
	 * Display rows, with section headers and result rows interleaved. The same list instance backs
	 * every SectionedListAdapter created in onCreateView.
	 */
	public final ArrayList<ListEntry> rowItems = new ArrayList<ListEntry>();
	/**
	 * Besides holding the collapse-state file handed to each header, a non-null value marks that
	 * the rows and statistics have already been built.
	 */
	public SharedPreferences preferences;
	/**
	 * Created once in onAttach. Its null check also guards creating periodSelection and
	 * statisticsUpdater, so a re-attach keeps them.
	 */
	public SettingsStore settings;
	/**
	 * Starts true so the first visible start computes. onViewCreated sets it false when statistics
	 * come back from saved state.
	 */
	public boolean needsRecompute = true;
	public boolean recomputeRequested = false;
	public View progressContainer;
	public ProgressBar progressBar;
	public TextView progressText;
	public ListView listView;
	public SectionedListAdapter rowAdapter;
	public RefreshHandler refreshHandler;
	/**
	 * Bounds that the restored statistics are attached to. onViewCreated writes it from saved
	 * state, and onSaveInstanceState saves it when it is non-null.
	 */
	public QueryBounds queryBounds;
	public Spinner periodSpinner;
	public Spinner relativePeriodSpinner;
	public Spinner predefinedPeriodSpinner;
	/**
	 * Entries of the same array resource that onAttach searches for the stored StatisticsPeriod
	 * value.
	 */
	public List periodNames;
	/**
	 * Month or year ranges rebuilt by updatePeriodSpinners, newest first, at the same index as the
	 * matching entry of predefinedPeriodSpinner.
	 */
	public final ArrayList<TimeRange> periodRanges = new ArrayList<TimeRange>();
	/**
	 * Non-null while a computation runs. startComputation, onSaveInstanceState, the export item and
	 * updateMenuItemEnabled all check it.
	 */
	public volatile SleepDataTask computeThread;
	/**
	 * Started from the export menu item, and only when computeThread is null.
	 */
	public volatile SleepDataTask exportThread;
	public MenuItem statisticsMenuItem;
	public PeriodSelection periodSelection;
	/**
	 * Range for the chosen month or year. updatePeriodSpinners takes it from periodRanges at the
	 * index it selects.
	 */
	public TimeRange selectedRange;
	public StatisticsUpdater statisticsUpdater;
	public TimeChangeReceiver timeChangeReceiver;
	/**
	 * Registered on the history URI in onAttach, then unregistered and cleared in onDetach.
	 */
	private ContentChangeObserver contentObserver;
	
	@Override
	public final void onAttach(Context activity) {
		super.onAttach(activity);
		
		// Settings, period selection and updater are created only on the first attach. A later
		// attach of the same instance keeps the user's selection.
		if (this.settings == null) {
			SettingsStore settings = new SettingsStore(activity.getApplicationContext());
			this.settings = settings;
			PeriodSelection selection = new PeriodSelection(0);
			// Type 1 is the value that updatePeriodSpinners maps to "RELATIVE", so the first view
			// starts on a relative period.
			selection.type = 1;
			// The stored StatisticsPeriod string (default "0") is looked up in the array resource.
			// If it is not an entry, indexOf gives -1, which the range check in
			// updatePeriodSpinners rejects, leaving the spinner as it is.
			selection.relativeIndex = Arrays.asList(settings.context.getResources().getStringArray(2130903078))
					.indexOf(settings.prefs.getString("StatisticsPeriod", "0"));
			// -1 fails the range check in updatePeriodSpinners, so the default month or year
			// selection made there stands.
			selection.predefinedIndex = -1;
			this.periodSelection = selection;
			this.statisticsUpdater = new StatisticsUpdater(this);
		}
		
		// Only the first attach creates the handler and posts the minute task, so re-attaching
		// does not stack a second task.
		if (this.refreshHandler == null) {
			this.refreshHandler = new RefreshHandler(this);
			
			// Fire half a second after the next full minute.
			final long nextMinute = 1000 * 60 - Calendar.getInstance().getTimeInMillis() % (1000 * 60);
			// Example: 42,300 ms past the minute gives nextMinute = 60,000 - 42,300 = 17,700 and a
			// delay of 18,200 ms, which lands 500 ms after the next full minute.
			this.refreshHandler.postDelayed(new MinuteRefreshTask(this), nextMinute + 500);
		}
		
		// A new observer is registered on each attach and posts through refreshHandler. Passing
		// true also reports changes to URIs below the history URI.
		this.contentObserver = new ContentChangeObserver(this, this.refreshHandler, 3);
		activity.getContentResolver().registerContentObserver(SleepContract.getHistoryUri(activity), true, this.contentObserver);
		
		// onDetach unregisters this receiver from the activity and clears the field.
		this.timeChangeReceiver = new TimeChangeReceiver(activity, this);
	}
	
	@Override
	public final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call, the fragment's onCreateOptionsMenu, onPrepareOptionsMenu and
		// onOptionsItemSelected are not invoked.
		this.setHasOptionsMenu(true);
	}
	
	@Override
	public final void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(2131623943, menu);
		// Kept so that updateMenuItemEnabled(null) can reach the item that onOptionsItemSelected
		// treats as the export action.
		this.statisticsMenuItem = menu.findItem(2131296955);
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Rows and statistics are built on the first view creation only. Later calls reuse
		// rowItems and statisticsList and only wrap them in a new adapter. rowItems order is
		// display order. statisticsList order is the order onSaveInstanceState saves and onViewCreated restores.
		if (this.preferences == null) {
			// Mode 0 is Context.MODE_PRIVATE. Assigning this field is also what stops this branch
			// from running again on the same instance.
			this.preferences = requireActivity().getSharedPreferences("sleepmeter.statistics.collapse", 0);
			
			// One DataSet is shared by every section header below.
			DataSet dataSet = new DataSet(this);
			// The three lists are final and outlive the view, so they are emptied before filling
			// to keep each statistic in them only once.
			this.statisticsList.clear();
			this.predefinedPeriodList.clear();
			this.rowItems.clear();
			
			// Sleep records.
			this.addStatistic(this.rowItems, 2131886864, new PeriodStatistic("RECORDS_ANALYZED", 1));
			// Sleep diary days.
			DaysStatistic daysStatistic = new DaysStatistic("DAYS_ANALYZED");
			// Settings and a fresh DayKey are set directly on the fields rather than passed to a
			// constructor.
			daysStatistic.settings = this.settings;
			daysStatistic.lastDay = new DayKey();
			this.addStatistic(this.rowItems, 2131886862, daysStatistic);

			// Sleep balance.
			this.rowItems.add(new StatisticsHeaderItem(2131886877, preferences, (AppCompatActivity) this.getActivity(), dataSet, 2131886877, 2131886318));
			this.addStatistic(this.rowItems, 2131886878, new BalanceStatistic("BALANCE_LAST_THREE_DAYS", settings, 1));
			this.addStatistic(this.rowItems, 2131886880, new BalanceStatistic("BALANCE_WEEK_TO_DATE", settings, 2));
			this.addStatistic(this.rowItems, 2131886879, new BalanceStatistic("BALANCE_MONTH_TO_DATE", settings, 3));
			this.addStatistic(this.rowItems, 2131886881, new BalanceStatistic("BALANCE_YEAR_TO_DATE", settings, 4));
			this.addStatistic(this.rowItems, 2131886876, new BalanceStatistic("BALANCE_ENTIRE_PERIOD", settings, 5));

			this.rowItems.add(new StatisticsHeaderItem(2131886882, preferences, (AppCompatActivity) this.getActivity(), dataSet, 2131886882, 2131886319));
			// These nine rows go through addPredefinedStatistic, so they also land in
			// predefinedPeriodList. The trailing integers differ per row, and the RecordBalance
			// and TimedCreditBalance classes interpret them.
			this.addPredefinedStatistic(this.rowItems, 2131886887, new RecordBalance("CREDIT_DEBIT_SINCE_LAST_NIGHT", settings, 1));
			this.addPredefinedStatistic(this.rowItems, 2131886883, new RecordBalance("CREDIT_DEBIT_LAST_2_NIGHTS", settings, 2));
			this.addPredefinedStatistic(this.rowItems, 2131886884, new RecordBalance("CREDIT_DEBIT_LAST_3_NIGHTS", settings, 3));
			this.addPredefinedStatistic(this.rowItems, 2131886885, new RecordBalance("CREDIT_DEBIT_LAST_4_NIGHTS", settings, 4));
			this.addPredefinedStatistic(this.rowItems, 2131886886, new RecordBalance("CREDIT_DEBIT_LAST_5_NIGHTS", settings, 5));
			this.addPredefinedStatistic(this.rowItems, 2131886880, new TimedCreditBalance("CREDIT_DEBIT_WEEK_TO_DATE", settings, 1));
			this.addPredefinedStatistic(this.rowItems, 2131886879, new TimedCreditBalance("CREDIT_DEBIT_MONTH_TO_DATE", settings, 2));
			this.addPredefinedStatistic(this.rowItems, 2131886881, new TimedCreditBalance("CREDIT_DEBIT_YEAR_TO_DATE", settings, 3));
			this.addPredefinedStatistic(this.rowItems, 2131886876, new TimedCreditBalance("CREDIT_DEBIT_ENTIRE_PERIOD", settings, 4));
			
			this.rowItems.add(new StatisticsHeaderItem(2131886794, preferences, (AppCompatActivity) this.getActivity(), dataSet, 2131886794, 2131886315));
			DailyCountBalance dailyMean = new DailyCountBalance("DAILY_SLEEP_PATTERN_MEAN", settings);
			this.addStatistic(this.rowItems, 2131886795, dailyMean);
			this.addStatistic(this.rowItems, 2131886800, new DailySumBalance("DAILY_SLEEP_PATTERN_STANDARD_DEVIATION", settings));
			EventCountStat napFrequency = new EventCountStat("DAILY_SLEEP_PATTERN_NAP_FREQUENCY", 2131886801);
			napFrequency.target = new GregorianCalendar(1, 0, 1);
			this.addStatistic(this.rowItems, 2131886796, napFrequency);
			this.addStatistic(this.rowItems, 2131886797, new ModeAverageBalance("DAILY_SLEEP_PATTERN_NAP_DURATION_MEAN", settings, 0));
			this.addStatistic(this.rowItems, 2131886799, new ShortSumBalance("DAILY_SLEEP_PATTERN_NAP_DURATION_STANDARD_DEVIATION", 0));
			this.addStatistic(this.rowItems, 2131886798, new SummaryStatistic("DAILY_SLEEP_PATTERN_NAP_SLEEP_PERCENT", 0));
			
			this.rowItems.add(new StatisticsHeaderItem(2131886840, preferences, (AppCompatActivity) this.getActivity(), dataSet, 2131886840, 2131886316));
			StatisticsGroup nightly = new StatisticsGroup("NIGHTLY_SLEEP_PATTERN");
			Resources resources = this.settings.context.getResources();
			// The children array is sized from StringBuilders.values(15) before addStatistic fills
			// it by its first argument, 1 through 15. Only the group itself reaches
			// statisticsList, not its children.
			nightly.children = new Statistic[StringBuilders.values(15).length];
			// concatTwo appends ":" to this label and to the quality label below. The other labels
			// are used as stored.
			nightly.addStatistic(1, SleepUtils.concatTwo(resources.getString(2131886809), ":"), new AmountStatistic("NIGHTLY_SLEEP_PATTERN_DURATION_MEAN", settings));
			nightly.addStatistic(2, resources.getString(2131886839), new ShortSumBalance("NIGHTLY_SLEEP_PATTERN_DURATION_SD", 1));
			nightly.addStatistic(3, resources.getString(2131886843), new MeanTimeStatistic("NIGHTLY_SLEEP_PATTERN_BEDTIME_MEAN", 3));
			nightly.addStatistic(4, resources.getString(2131886837), new DeviationStatistic("NIGHTLY_SLEEP_PATTERN_BEDTIME_SD", 3));
			nightly.addStatistic(5, resources.getString(2131886842), new MeanTimeStatistic("NIGHTLY_SLEEP_PATTERN_ASLEEP_TIME_MEAN", 2));
			nightly.addStatistic(6, resources.getString(2131886836), new DeviationStatistic("NIGHTLY_SLEEP_PATTERN_ASLEEP_TIME_SD", 2));
			nightly.addStatistic(7, resources.getString(2131886890), new SummaryStatistic("NIGHTLY_SLEEP_PATTERN_TIME_TO_FALL_ASLEEP_MEAN", 1));
			nightly.addStatistic(8, resources.getString(2131886891), new ShortSumBalance("NIGHTLY_SLEEP_PATTERN_TIME_TO_FALL_ASLEEP_SD", 2));
			nightly.addStatistic(9, resources.getString(2131886892), new SummaryStatistic("NIGHTLY_SLEEP_PATTERN_WAKETIME_MEAN", 4));
			nightly.addStatistic(10, resources.getString(2131886893), new WakeTimeDeviationStat("NIGHTLY_SLEEP_PATTERN_WAKETIME_SD"));
			nightly.addStatistic(11, resources.getString(2131886827), new PeriodStatistic("NIGHTLY_SLEEP_PATTERN_LONGEST_UNINTERRUPTED_PERIOD", 0));
			nightly.addStatistic(12, resources.getString(2131886828), new SummaryStatistic("NIGHTLY_SLEEP_PATTERN_LONGEST_UNINTERRUPTED_PERIOD_MEAN", 2));
			String targetLabel = resources.getString(2131886845);
			TargetDurationStat targetFrequency = new TargetDurationStat("NIGHTLY_SLEEP_PATTERN_TARGET_FREQUENCY", 2131886846);
			targetFrequency.settings = this.settings;
			nightly.addStatistic(13, targetLabel, targetFrequency);
			nightly.addStatistic(14, SleepUtils.concatTwo(resources.getString(2131886869), ":"), new SumStatistic("NIGHTLY_SLEEP_PATTERN_QUALITY_MEAN", 1));
			nightly.addStatistic(15, resources.getString(2131886841), new SummaryStatistic("NIGHTLY_SLEEP_PATTERN_HOLE_FREQUENCY", 3));
			this.addStatisticGroup(this.rowItems, nightly);
			
			this.rowItems.add(new StatisticsHeaderItem(2131886895, preferences, (AppCompatActivity) this.getActivity(), dataSet));
			// Each grouped section is added as one entry through addStatisticGroup, so its list
			// row is a CompositeAdapter over the whole group.
			this.addStatisticGroup(this.rowItems, new SleepStatistics("WEEKDAY", settings, 1));
			this.addStatisticGroup(this.rowItems, new SleepStatistics("WEEKEND_DAY", settings, 2));

			this.rowItems.add(new StatisticsHeaderItem(2131886831, preferences, (AppCompatActivity) this.getActivity(), dataSet));
			this.addStatisticGroup(this.rowItems, new SleepStatisticsGroup("NIGHT_SLEEP_WITHOUT_NAP", settings, false));
			this.addStatisticGroup(this.rowItems, new SleepStatisticsGroup("NIGHT_SLEEP_AFTER_NAP", settings, true));

			this.rowItems.add(new StatisticsHeaderItem(2131886855, preferences, (AppCompatActivity) this.getActivity(), dataSet));
			// The with-holes section below reuses these three label resources. Only the key
			// strings and the integer arguments tell the rows apart.
			this.addStatistic(this.rowItems, 2131886851, new SummaryStatistic("NIGHTS_WITHOUT_HOLES_PERCENTAGE", 8));
			this.addStatistic(this.rowItems, 2131886852, new ModeAverageBalance("NIGHTS_WITHOUT_HOLES_SLEEP_DURATION_MEAN", settings, 2));
			this.addStatistic(this.rowItems, 2131886844, new SumStatistic("NIGHTS_WITHOUT_HOLES_QUALITY_MEAN", 3));

			this.rowItems.add(new StatisticsHeaderItem(2131886847, preferences, (AppCompatActivity) this.getActivity(), dataSet));
			this.addStatistic(this.rowItems, 2131886851, new SummaryStatistic("NIGHTS_WITH_HOLES_PERCENTAGE", 6));
			this.addStatistic(this.rowItems, 2131886852, new ModeAverageBalance("NIGHTS_WITH_HOLES_SLEEP_DURATION_MEAN", settings, 1));
			this.addStatistic(this.rowItems, 2131886844, new SumStatistic("NIGHTS_WITH_HOLES_QUALITY_MEAN", 2));
			this.addStatistic(this.rowItems, 2131886849, new SummaryStatistic("NIGHTS_WITH_HOLES_HOLE_FREQUENCY", 5));
			this.addStatistic(this.rowItems, 2131886850, new SummaryStatistic("NIGHTS_WITH_HOLES_PER_HOLE_DURATION_MEAN", 9));
			this.addStatistic(this.rowItems, 2131886853, new SummaryStatistic("NIGHTS_WITH_HOLES_TOTAL_HOLE_DURATION_MEAN", 7));
			this.addStatistic(this.rowItems, 2131886854, new DurationTotalStat("NIGHTS_WITH_HOLES_TOTAL_SLEEP_LOST", 2));

			// Dreams.
			this.rowItems.add(new StatisticsHeaderItem(2131886808, preferences, (AppCompatActivity) this.getActivity(), dataSet));
			this.addStatistic(this.rowItems, 2131886807, new SleepCounterStat("DREAM_ANY_FREQUENCY", 2131886810));

			// The two lists are created empty here and filled from array resources in the loops
			// below.
			StatisticsManager dreamsStatistic = new StatisticsManager("DREAMS");
			dreamsStatistic.settings = this.settings;
			dreamsStatistic.moods = new ArrayList();
			dreamsStatistic.keyedStats = new ArrayList();
			// Each name from the array is turned into a DreamQuality with valueOf and also joined
			// to every key prefix, so the number of mood entries follows the array resource.
			for (final String qualityName : this.settings.context.getResources().getStringArray(2130903044)) {
				DreamQuality quality = DreamQuality.valueOf(qualityName);
				MoodStatistics mood = new MoodStatistics();
				mood.mood = quality;
				mood.frequency = new FrequencyStatistic(SleepUtils.joinStrings("DREAMS_FREQUENCY_", qualityName), 2131886846);
				mood.amount = new AmountStatistic(SleepUtils.joinStrings("DREAMS_DURATION_MEAN_", qualityName), settings);
				mood.timeOfDay = new ShortSumBalance(SleepUtils.joinStrings("DREAMS_DURATION_STANDARD_DEVIATION_", qualityName), 1);
				mood.minutes = new SumStatistic(SleepUtils.joinStrings("DREAMS_QUALITY_MEAN_", qualityName), 1);
				mood.minutesNight = new SumStatistic(SleepUtils.joinStrings("DREAMS_MOOD_MEAN_", qualityName), 0);
				dreamsStatistic.moods.add(mood);
			}
			// Each DreamType name gets a KeyedStatistic that holds only a frequency statistic,
			// with its own label resource.
			for (final String dreamName : this.settings.context.getResources().getStringArray(2130903041)) {
				DreamType type = DreamType.valueOf(dreamName);
				KeyedStatistic keyed = new KeyedStatistic();
				keyed.statistic = type;
				keyed.frequency = new FrequencyStatistic(SleepUtils.joinStrings("DREAMS_FREQUENCY_", dreamName), 2131886806);
				dreamsStatistic.keyedStats.add(keyed);
			}
			this.addStatisticGroup(this.rowItems, dreamsStatistic);

			// Aids.
			this.rowItems.add(new StatisticsHeaderItem(2131886784, preferences, (AppCompatActivity) this.getActivity(), dataSet));
			this.addStatistic(this.rowItems, 2131886780, new SleepCounterStat("AIDS_ANY_FREQUENCY"));
			// Ordinals 0 through 8 have labels. A constant with any other ordinal gets -1 and no
			// row. Keys use the constant's toString, so a constant printing as X yields
			// AID_CLASS_X_FREQUENCY.
			for (final AidCategory type : AidCategory.values()) {
				int labelResourceId;
				switch (type.ordinal()) {
					case 0:
						labelResourceId = 2131886785;
						break;
					case 1:
						labelResourceId = 2131886783;
						break;
					case 2:
						labelResourceId = 2131886782;
						break;
					case 3:
						labelResourceId = 2131886789;
						break;
					case 4:
						labelResourceId = 2131886788;
						break;
					case 5:
						labelResourceId = 2131886779;
						break;
					case 6:
						labelResourceId = 2131886787;
						break;
					case 7:
						labelResourceId = 2131886781;
						break;
					case 8:
						labelResourceId = 2131886786;
						break;
					default:
						labelResourceId = -1;
				}
				if (labelResourceId != -1) {
					this.addStatistic(this.rowItems, labelResourceId, new EventCountStat("AID_CLASS_" + type.toString() + "_FREQUENCY", type, 0));
				}
			}

			// The first bundle stands for no sound, through SleepAid.NONE. Then each sound from
			// Sound.loadAll adds a bundle with the same eight statistics and a formatter, with
			// getKey() appended to every key. A key K gives AID_STAT_DURATION_MEAN_K.
			GroupedStatistic aidStatistic = new GroupedStatistic("AID_STAT", 0);
			aidStatistic._settings = this.settings;
			aidStatistic._entries = new ArrayList();
			final Sound[] sounds = Sound.loadAll(this.settings.context);
			aidStatistic._entries.add(new StatisticsBundle(new Sound(SleepAid.NONE),
					new AmountStatistic("AID_STAT_DURATION_MEAN_NONE", settings),
					new ShortSumBalance("AID_STAT_DURATION_STANDARD_DEVIATION_NONE", 1),
					new SummaryStatistic("AID_STAT_TIME_TO_FALL_ASLEEP_MEAN_NONE", 1),
					new ShortSumBalance("AID_STAT_TIME_TO_FALL_ASLEEP_STANDARD_DEVIATION_NONE", 2),
					new PeriodStatistic("AID_STAT_LONGEST_UNINTERRUPTED_PERIOD_NONE", 0),
					new SummaryStatistic("AID_STAT_LONGEST_UNINTERRUPTED_PERIOD_MEAN_NONE", 2),
					new SumStatistic("AID_STAT_QUALITY_MEAN_NONE", 1),
					new StatFormatter("AID_STAT_NONE")));
			for (Sound sound : sounds) {
				aidStatistic._entries.add(new StatisticsBundle(sound,
						new AmountStatistic("AID_STAT_DURATION_MEAN_" + sound.getKey(), settings),
						new ShortSumBalance("AID_STAT_DURATION_STANDARD_DEVIATION_" + sound.getKey(), 1),
						new SummaryStatistic("AID_STAT_TIME_TO_FALL_ASLEEP_MEAN_" + sound.getKey(), 1),
						new ShortSumBalance("AID_STAT_TIME_TO_FALL_ASLEEP_STANDARD_DEVIATION_" + sound.getKey(), 2),
						new PeriodStatistic("AID_STAT_LONGEST_UNINTERRUPTED_PERIOD_" + sound.getKey(), 0),
						new SummaryStatistic("AID_STAT_LONGEST_UNINTERRUPTED_PERIOD_MEAN" + sound.getKey(), 2),
						new SumStatistic("AID_STAT_QUALITY_MEAN_" + sound.getKey(), 1),
						new StatFormatter("AID_STAT_" + sound.getKey())));
			}
			this.addStatisticGroup(this.rowItems, aidStatistic);

			// Hinderances.
			this.rowItems.add(new StatisticsHeaderItem(2131886814, preferences, (AppCompatActivity) this.getActivity(), dataSet));
			this.addStatistic(this.rowItems, 2131886812, new SleepCounterStat("HINDRANCES_ANY_FREQUENCY", 2131886846, 2));
			// Same pattern as the aid categories, but only ordinals 0 through 5 have labels. Each
			// row passes 2 as the last argument, where the aid rows pass 0.
			for (final Category type : Category.values()) {
				int labelResourceId;
				switch (type.ordinal()) {
					case 0:
						labelResourceId = 2131886813;
						break;
					case 1:
						labelResourceId = 2131886815;
						break;
					case 2:
						labelResourceId = 2131886816;
						break;
					case 3:
						labelResourceId = 2131886817;
						break;
					case 4:
						labelResourceId = 2131886818;
						break;
					case 5:
						labelResourceId = 2131886819;
						break;
					default:
						labelResourceId = -1;
				}
				if (labelResourceId != -1) {
					this.addStatistic(this.rowItems, labelResourceId, new EventCountStat("HINDRANCE_CLASS_" + type.toString() + "_FREQUENCY", type, 2));
				}
			}

			// The leading StatComponents has a null preset. Each loaded PresetItem then adds a
			// bundle whose keys end in its getKey().
			GroupedStatistic hinderanceStatistic = new GroupedStatistic("HINDRANCE_STAT", 1);
			hinderanceStatistic._settings = this.settings;
			hinderanceStatistic._entries = new ArrayList();
			final PresetItem[] presets = PresetItem.loadAll(this.settings.context);
			hinderanceStatistic._entries.add(new StatComponents(null,
					new AmountStatistic("HINDRANCE_STAT_DURATION_MEAN_NONE", settings),
					new ShortSumBalance("HINDRANCE_STAT_DURATION_STANDARD_DEVIATION_NONE", 1),
					new SummaryStatistic("HINDRANCE_STAT_TIME_TO_FALL_ASLEEP_MEAN_NONE", 1),
					new ShortSumBalance("HINDRANCE_STAT_TIME_TO_FALL_ASLEEP_STANDARD_DEVIATION_NONE", 2),
					new PeriodStatistic("HINDRANCE_STAT_LONGEST_UNINTERRUPTED_PERIOD_NONE", 0),
					new SummaryStatistic("HINDRANCE_STAT_LONGEST_UNINTERRUPTED_PERIOD_MEAN_NONE", 2),
					new SumStatistic("HINDRANCE_STAT_QUALITY_MEAN_NONE", 1),
					new StatFormatter("HINDRANCE_STAT_NONE")));
			for (final PresetItem preset : presets) {
				hinderanceStatistic._entries.add(new StatComponents(preset,
						new AmountStatistic("HINDRANCE_STAT_DURATION_MEAN_" + preset.getKey(), settings),
						new ShortSumBalance("HINDRANCE_STAT_DURATION_STANDARD_DEVIATION_" + preset.getKey(), 1),
						new SummaryStatistic("HINDRANCE_STAT_TIME_TO_FALL_ASLEEP_MEAN_" + preset.getKey(), 1),
						new ShortSumBalance("HINDRANCE_STAT_TIME_TO_FALL_ASLEEP_STANDARD_DEVIATION_" + preset.getKey(), 2),
						new PeriodStatistic("HINDRANCE_STAT_LONGEST_UNINTERRUPTED_PERIOD_" + preset.getKey(), 0),
						new SummaryStatistic("HINDRANCE_STAT_LONGEST_UNINTERRUPTED_PERIOD_MEAN" + preset.getKey(), 2),
						new SumStatistic("HINDRANCE_STAT_QUALITY_MEAN_" + preset.getKey(), 1),
						new StatFormatter("HINDRANCE_STAT_" + preset.getKey())));
			}
			this.addStatisticGroup(this.rowItems, hinderanceStatistic);
			
			// Tags.
			this.rowItems.add(new StatisticsHeaderItem(2131886889, preferences, (AppCompatActivity) this.getActivity(), dataSet));
			// Same layout again, with a null leading item. Per-tag names use toDisplayKey.
			GroupedStatistic tagStatistic = new GroupedStatistic("TAG_STAT", 2);
			tagStatistic._settings = this.settings;
			tagStatistic._entries = new ArrayList();
			// Bundles follow the order of Aid.loadAll, after the leading entry with a null item.
			final Aid[] tags = Aid.loadAll(this.settings.context);
			tagStatistic._entries.add(new StatisticsHolder(null,
					new AmountStatistic("TAG_STAT_DURATION_MEAN_NONE", settings),
					new ShortSumBalance("TAG_STAT_DURATION_STANDARD_DEVIATION_NONE", 1),
					new SummaryStatistic("TAG_STAT_TIME_TO_FALL_ASLEEP_MEAN_NONE", 1),
					new ShortSumBalance("TAG_STAT_TIME_TO_FALL_ASLEEP_STANDARD_DEVIATION_NONE", 2),
					new PeriodStatistic("TAG_STAT_LONGEST_UNINTERRUPTED_PERIOD_NONE", 0),
					new SummaryStatistic("TAG_STAT_LONGEST_UNINTERRUPTED_PERIOD_MEAN_NONE", 2),
					new SumStatistic("TAG_STAT_QUALITY_MEAN_NONE", 1),
					new StatFormatter("TAG_STAT_NONE")));
			for (final Aid tag : tags) {
				tagStatistic._entries.add(new StatisticsHolder(tag,
						new AmountStatistic("TAG_STAT_DURATION_MEAN_" + tag.toDisplayKey(), settings),
						new ShortSumBalance("TAG_STAT_DURATION_STANDARD_DEVIATION_" + tag.toDisplayKey(), 1),
						new SummaryStatistic("TAG_STAT_TIME_TO_FALL_ASLEEP_MEAN_" + tag.toDisplayKey(), 1),
						new ShortSumBalance("TAG_STAT_TIME_TO_FALL_ASLEEP_STANDARD_DEVIATION_" + tag.toDisplayKey(), 2),
						new PeriodStatistic("TAG_STAT_LONGEST_UNINTERRUPTED_PERIOD_" + tag.toDisplayKey(), 0),
						new SummaryStatistic("TAG_STAT_LONGEST_UNINTERRUPTED_PERIOD_MEAN" + tag.toDisplayKey(), 2),
						new SumStatistic("TAG_STAT_QUALITY_MEAN_" + tag.toDisplayKey(), 1),
						new StatFormatter("TAG_STAT_" + tag.toDisplayKey())));
			}
			this.addStatisticGroup(this.rowItems, tagStatistic);
			
			// Life spent sleeping.
			this.rowItems.add(new StatisticsHeaderItem(2131886821, this.preferences, (AppCompatActivity) this.getActivity(), dataSet));
			// The percentage statistic gets a fresh DayKey, and gets the settings through a field
			// named preferences.
			DailyPercentageStatistic sleepingPercentage = new DailyPercentageStatistic("LIFE_SPENT_SLEEPING_PERCENTAGE");
			sleepingPercentage.lastState = new DayKey();
			sleepingPercentage.preferences = this.settings;
			this.addStatistic(this.rowItems, 2131886822, sleepingPercentage);
			this.addStatistic(this.rowItems, 2131886823, new DurationTotalStat("LIFE_SPENT_SLEEPING_AMOUNT", 0));
			
			// Life spent trying to sleep.
			this.rowItems.add(new StatisticsHeaderItem(2131886824, this.preferences, (AppCompatActivity) this.getActivity(), dataSet));
			// This section reuses the two label resources of the sleeping section above.
			this.addStatistic(this.rowItems, 2131886822, new InBedPercentageStatistic("LIFE_SPENT_TRYING_TO_SLEEP_PERCENTAGE"));
			this.addStatistic(this.rowItems, 2131886823, new DurationTotalStat("LIFE_SPENT_TRYING_TO_SLEEP_AMOUNT", 1));
		}
		
		// Everything from here runs on every call, including when the rows already exist.
		final View view = inflater.inflate(2131493068, container, false);
		// Built from the same array resource that onAttach uses for the relative-period index.
		this.periodNames = Arrays.asList(this.getResources().getStringArray(2130903078));
		
		this.listView = (ListView) view.findViewById(2131296950);
		this.listView.setHeaderDividersEnabled(false);
		// The title is added as a header view with isSelectable false, so it scrolls with the rows
		// and ignores clicks. One of its child views is hidden.
		final View titleView = inflater.inflate(2131493069, this.listView, false);
		((TextView) titleView.findViewById(2131296951)).setText(2131886863);
		titleView.findViewById(2131296952).setVisibility(View.GONE);
		this.listView.addHeaderView(titleView, null, false);
		View spinnerView = inflater.inflate(2131493067, this.listView, false);
		// The spinner row is a second non-selectable header, placed below the title.
		this.listView.addHeaderView(spinnerView, null, false);
		this.periodSpinner = (Spinner) spinnerView.findViewById(2131296956);
		ArrayAdapter<CharSequence> periodAdapter = ArrayAdapter.createFromResource(this.requireActivity(), 2130903075, android.R.layout.simple_spinner_item);
		periodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.periodSpinner.setAdapter(periodAdapter);
		// Each spinner gets its own listener: 0 for the type spinner, 1 for the relative spinner
		// and 2 for the predefined spinner.
		this.periodSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 0));
		this.relativePeriodSpinner = (Spinner) spinnerView.findViewById(2131296961);
		ArrayAdapter<CharSequence> relativePeriodAdapter = ArrayAdapter.createFromResource(this.requireActivity(), 2130903077, android.R.layout.simple_spinner_item);
		relativePeriodAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this.relativePeriodSpinner.setAdapter(relativePeriodAdapter);
		this.relativePeriodSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 1));
		this.predefinedPeriodSpinner = (Spinner) spinnerView.findViewById(2131296959);
		// Starts empty. updatePeriodSpinners casts this adapter back to ArrayAdapter<String> and
		// fills it with month or year titles.
		this.predefinedPeriodSpinner.setAdapter(new ArrayAdapter(this.requireActivity(), android.R.layout.simple_spinner_item));
		this.predefinedPeriodSpinner.setOnItemSelectedListener(new SpinnerSelectionListener(this, 2));
		// These three views are driven by startComputation, onPause and updateProgressText.
		this.progressContainer = view.findViewById(2131296946);
		this.progressBar = (ProgressBar) view.findViewById(2131296945);
		this.progressText = (TextView) view.findViewById(2131296947);

		// A fresh adapter wraps the same rowItems list, so values computed before the view was
		// recreated show up at once.
		this.rowAdapter = new SectionedListAdapter(this.rowItems);
		this.listView.setAdapter(this.rowAdapter);
		
		return view;
	}
	
	public final void startComputation() {
		// Does nothing while a task is already running. The spinners stay disabled so the period
		// cannot change mid-run. onPause re-enables them when it stops a running task.
		if (computeThread == null) {
			progressContainer.setVisibility(View.VISIBLE);
			// While the bar is indeterminate, updateProgressText shows "0" and "?" instead of real
			// counts.
			progressBar.setIndeterminate(true);
			periodSpinner.setEnabled(false);
			relativePeriodSpinner.setEnabled(false);
			predefinedPeriodSpinner.setEnabled(false);
			// The field is set before start() and before the menu update, so updateMenuItemEnabled
			// sees a running task and disables the export item.
			computeThread = new SleepDataTask(this, 2);
			computeThread.start();
			updateMenuItemEnabled(null);
		}
	}
	
	@Override
	public final void onPause() {
		super.onPause();
		if (this.computeThread != null) {
			// The field is cleared before join, so later checks see no running task. join then
			// blocks the main thread until the task returns, and an interrupt ends the wait early.
			Thread thread = this.computeThread;
			this.computeThread = null;
			try {
				thread.join();
			} catch (InterruptedException e) {
				// Nothing to do.
			}
			// Passing null removes every pending callback and message on this handler, including
			// the minute refresh, so it is posted again below.
			this.refreshHandler.removeCallbacksAndMessages(null);
			// Same alignment as in onAttach: the delay ends 500 ms after the next full minute.
			final long nextMinute = 1000 * 60 - Calendar.getInstance().getTimeInMillis() % (1000 * 60);
			this.refreshHandler.postDelayed(new MinuteRefreshTask(this), nextMinute + 500);
			this.progressContainer.setVisibility(View.GONE);
			this.periodSpinner.setEnabled(true);
			this.relativePeriodSpinner.setEnabled(true);
			this.predefinedPeriodSpinner.setEnabled(true);
			// The stopped run's values are not current, so the next onResume starts a new one.
			this.needsRecompute = true;
		}
		// Spinner positions are copied into periodSelection for onSaveInstanceState. A spinner
		// with nothing selected reports -1.
		this.periodSelection.relativeIndex = this.relativePeriodSpinner.getSelectedItemPosition();
		this.periodSelection.predefinedIndex = this.predefinedPeriodSpinner.getSelectedItemPosition();
	}
	
	@Override
	public final void onResume() {
		super.onResume();
		// Recompute when the settings that affect balances have changed.
		StatisticsUpdater updater = this.statisticsUpdater;
		// The updater keeps the setting values in force at the last check. Its fragment field is
		// cast back to this class to read the current ones.
		StatisticsFragment fragment = (StatisticsFragment) updater.fragment;
		// Defaults apply when a key is absent: 480 target minutes, today excluded, and a weekend
		// of "7,1".
		int targetMinutes = fragment.settings.prefs.getInt("TargetMinutes", 480);
		boolean includeToday = fragment.settings.prefs.getBoolean("StatisticsIncludeTodayInBalance", false);
		String weekend = fragment.settings.prefs.getString("Weekend", "7,1");
		// Any single difference counts. Example: the stored target is 480 and the preference now
		// reads 450, so changed is true, all three stored values are replaced, and a recompute is
		// requested.
		boolean changed = updater.targetMinutes != targetMinutes || updater.includeToday != includeToday || !((String) updater.weekend).equals(weekend);
		if (changed) {
			updater.targetMinutes = targetMinutes;
			updater.includeToday = includeToday;
			updater.weekend = weekend;
			this.needsRecompute = true;
		}
		// isAdded keeps a detached fragment from starting work. startComputation itself ignores
		// the call while a task is running.
		if (this.needsRecompute && this.isAdded()) {
			this.startComputation();
		}
		// Runs even without a new computation, so the item reflects the storage state on each
		// resume.
		this.updateMenuItemEnabled(null);
	}
	
	@Override
	public final void onSaveInstanceState(Bundle state) {
		// Values are saved only when they are current and no task is running. The
		// CONTAINS_COMPUTED_STATISTICS flag tells onViewCreated whether to restore or recompute.
		if (!this.needsRecompute && this.computeThread == null) {
			state.putBoolean("CONTAINS_COMPUTED_STATISTICS", true);
			for (Statistic statistic : this.statisticsList) {
				// Each statistic writes into the same bundle, and onViewCreated calls restore in
				// the same list order.
				statistic.save(state);
			}
		}
		// Saved as an index. onViewCreated maps it back through StringBuilders.values(4).
		state.putInt("stats_period_type", StringBuilders.ordinal(this.periodSelection.type));
		// Both indexes are saved whatever the type is. onViewCreated reads them back with a
		// default of 0.
		state.putInt("stats_relative_period_index", this.periodSelection.relativeIndex);
		state.putInt("stats_predefined_period_index", this.periodSelection.predefinedIndex);
		QueryBounds bounds = this.queryBounds;
		// onViewCreated keeps the bounds only if all four values come back non-null.
		if (bounds != null) {
			// Each bound goes under its own key, so onViewCreated can check the four values
			// separately.
			state.putSerializable("stats_query_bounds_START", (Calendar) bounds.start);
			state.putSerializable("stats_query_bounds_END", (Calendar) bounds.end);
			state.putSerializable("stats_query_bounds_START_TYPE", (TimerMode) bounds.startMode);
			state.putSerializable("stats_query_bounds_END_TYPE", (TimerMode) bounds.endMode);
		}
	}
	
	@Override
	public final void onPrepareOptionsMenu(Menu menu) {
		// Both items are hidden unless Sleepmeter.isNavigationReady returns true for the activity.
		// The null checks cover a menu without them.
		boolean ready = Sleepmeter.isNavigationReady((AppCompatActivity) this.getActivity());
		MenuItem exportItem = menu.findItem(2131296955);
		MenuItem helpItem = menu.findItem(2131296954);
		if (exportItem != null) {
			exportItem.setVisible(ready);
			// The menu is prepared each time it is shown, so the export item's enabled state
			// follows computeThread and the storage state.
			this.updateMenuItemEnabled(exportItem);
		}
		if (helpItem != null) {
			helpItem.setVisible(ready);
		}
	}
	
	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 2131296955) {
			// Export starts only while no computation runs. Otherwise a Snackbar message is shown
			// on the view with that id and nothing starts.
			if (this.computeThread == null) {
				this.exportThread = new SleepDataTask(this, 3);
				this.exportThread.start();
			} else {
				Snackbar.make(this.requireActivity().findViewById(2131296392), 2131886872, 0).show();
			}
			return true;
		} else if (item.getItemId() == 2131296954) {
			// Opens the help dialog through the parent fragment manager, with no tag.
			new HelpDialog(2, 2131886317, 2131492937).show(this.getParentFragmentManager(), null);
			return true;
		}
		// Returning false leaves other items to the activity and to other fragments.
		return false;
	}
	
	@Override
	public final void onViewCreated(View rootView, Bundle savedInstanceState) {
		// With saved statistics, this restores them and skips recomputing. With saved state but no
		// statistics, it recomputes. Without saved state, it computes only when a run is pending
		// and none is in progress.
		if (savedInstanceState != null) {
			// The saved index is mapped back through StringBuilders.values(4). The default 0 picks
			// its first entry.
			this.periodSelection.type = StringBuilders.values(4)[savedInstanceState.getInt("stats_period_type", 0)];
			this.periodSelection.relativeIndex = savedInstanceState.getInt("stats_relative_period_index", 0);
			this.periodSelection.predefinedIndex = savedInstanceState.getInt("stats_predefined_period_index", 0);
			if (savedInstanceState.getBoolean("CONTAINS_COMPUTED_STATISTICS", false)) {
				// A fresh QueryBounds is filled from the four saved values.
				this.queryBounds = new QueryBounds();
				this.queryBounds.start = (Calendar) savedInstanceState.getSerializable("stats_query_bounds_START");
				this.queryBounds.end = (Calendar) savedInstanceState.getSerializable("stats_query_bounds_END");
				this.queryBounds.startMode = (TimerMode) savedInstanceState.getSerializable("stats_query_bounds_START_TYPE");
				this.queryBounds.endMode = (TimerMode) savedInstanceState.getSerializable("stats_query_bounds_END_TYPE");
				// With all four present, every statistic is attached to the bounds before restore
				// reads its values, in statisticsList order, which is the order used when saving.
				if (this.queryBounds.start != null && this.queryBounds.end != null && this.queryBounds.startMode != null && this.queryBounds.endMode != null) {
					for (Statistic statistic : this.statisticsList) {
						statistic.attach(this.queryBounds);
						statistic.restore(savedInstanceState);
					}
				} else {
					// With any value missing, the restore loop is skipped and the bounds are
					// dropped.
					this.queryBounds = null;
				}
				
				if (this.getView() != null) {
					// Rows are rebuilt on the adapter created in onCreateView.
					this.rowAdapter.rebuildRows();
				}
				
				// Marks the values current, so onResume starts no computation unless the balance
				// settings changed.
				this.needsRecompute = false;
			} else if (this.getView() != null) {
				// Saved state without statistics means the values were stale or a task was running
				// at save time, so a new run starts.
				this.startComputation();
			}
		} else if (this.getView() != null && this.needsRecompute && this.computeThread == null) {
			// needsRecompute starts true, so a first creation computes here. The computeThread
			// check avoids a second run.
			this.startComputation();
		}
		// Runs in every branch, so the spinners reflect the restored or default selection.
		this.updatePeriodSpinners();
	}
	
	/**
	 * Returns early without a view. Selects the type entry that matches the selection and shows
	 * the controls for that type. For month or year it rebuilds the period list from the earliest
	 * and latest record.
	 */
	public final void updatePeriodSpinners() {
		if (this.getView() == null) {
			return;
		}
		
		String[] typeOptions = requireActivity().getResources().getStringArray(2130903076);
		String period;
		// Types 1 through 4 map to the strings searched for in the type array. Any other value
		// throws.
		switch (this.periodSelection.type) {
			case 2:
				period = "MONTH";
				break;
			case 3:
				period = "YEAR";
				break;
			case 4:
				period = "CUSTOM";
				break;
			case 1:
				period = "RELATIVE";
				break;
			default:
				throw new NullPointerException();
		}
		// Selects the entry equal to the name. If no entry matches, the spinner's selection is
		// left unchanged.
		for (int index = 0; index < typeOptions.length; index++) {
			if (period.equals(typeOptions[index])) {
				this.periodSpinner.setSelection(index);
			}
		}

		// The relative container shows only for type 1, and the month/year container only for
		// types 2 and 3, so the custom type hides both.
		this.getView().findViewById(2131296960).setVisibility(this.periodSelection.type == 1 ? View.VISIBLE : View.GONE);
		this.getView().findViewById(2131296958).setVisibility(this.periodSelection.type == 2 || this.periodSelection.type == 3 ? View.VISIBLE : View.GONE);
		
		if (this.periodSelection.type == 1) {
			// Out-of-range indexes, such as the -1 that onAttach sets for an unknown stored
			// period, leave the spinner as it is.
			if (this.periodSelection.relativeIndex >= 0 && this.periodSelection.relativeIndex < this.relativePeriodSpinner.getCount()) {
				this.relativePeriodSpinner.setSelection(this.periodSelection.relativeIndex);
			}
		} else if (this.periodSelection.type == 2 || this.periodSelection.type == 3) {
			View subView = this.getView();
			TextView subPeriodTitle = subView != null ? (TextView) subView.findViewById(2131296957) : null;
			
			ArrayList<TimeRange> ranges = this.periodRanges;
			// The shared list is cleared first, so an empty history leaves no ranges.
			ranges.clear();
			
			SQLiteDatabase database = DatabaseHelper.getInstance(this.requireContext().getApplicationContext()).getReadableDatabase();
			// Aggregates over the whole history: the earliest sleep start and the latest wake
			// time.
			Cursor boundsCursor = database.rawQuery("SELECT min(sleep), max(wake) FROM sleep_history", null);
			
			// An empty table still returns one row, but with NULL aggregates. The null checks then
			// skip the rebuild, and the spinner keeps its previous titles.
			if (boundsCursor.moveToFirst() && boundsCursor.getCount() == 1 && boundsCursor.getColumnCount() == 2 && !boundsCursor.isNull(0) && !boundsCursor.isNull(1)) {
				// The columns are multiplied by 1000 before setTimeInMillis, so they hold seconds.
				long start = 1000 * boundsCursor.getLong(0);
				long finish = 1000 * boundsCursor.getLong(1);
				
				ArrayList<String> titles = new ArrayList<String>();
				Calendar now = Calendar.getInstance();
				Calendar first = Calendar.getInstance();
				Calendar last = Calendar.getInstance();
				
				first.setTimeInMillis(start);
				last.setTimeInMillis(finish);
				
				// Walk backwards from the most recent record.
				Calendar current = (Calendar) last.clone();
				// The walk runs on a copy that starts at the latest wake time, with seconds and
				// milliseconds zeroed.
				current.set(Calendar.MILLISECOND, 0);
				current.set(Calendar.SECOND, 0);
				
				long min;
				long max;
				
				if (this.periodSelection.type == 3) {
					if (subPeriodTitle != null) {
						subPeriodTitle.setText(2131886897);
					}
					this.predefinedPeriodSpinner.setPromptId(2131886898);
					
					// Each pass titles the year and sets current to its first day at 00:00 for
					// min. It then moves current to now for the current year, or to the last day
					// at 23:59 otherwise. Example: records whose first sleep falls two calendar
					// years before the last wake give three ranges, newest first.
					do {
						int year = current.get(Calendar.YEAR);
						titles.add(Integer.toString(year));
						
						current.set(Calendar.HOUR_OF_DAY, 0);
						current.set(Calendar.MINUTE, 0);
						current.set(Calendar.DAY_OF_YEAR, current.getMinimum(Calendar.DAY_OF_YEAR));
						
						min = current.getTimeInMillis();
						
						if (now.get(Calendar.YEAR) == year) {
							// Clamping to now keeps the current year's range from reaching into
							// the future. The step back then starts from now.
							current.setTimeInMillis(now.getTimeInMillis());
						} else {
							current.set(Calendar.HOUR_OF_DAY, 23);
							current.set(Calendar.MINUTE, 59);
							current.set(Calendar.DAY_OF_YEAR, current.getActualMaximum(Calendar.DAY_OF_YEAR));
						}
						
						max = current.getTimeInMillis();
						
						ranges.add(new TimeRange(min, max));
						// The loop continues while the stepped year is not earlier than the first
						// record's year.
						current.add(Calendar.YEAR, -1);
					} while (current.get(Calendar.YEAR) >= first.get(Calendar.YEAR));
				} else if (this.periodSelection.type == 2) {
					if (subPeriodTitle != null) {
						subPeriodTitle.setText(2131886829);
					}
					this.predefinedPeriodSpinner.setPromptId(2131886830);
					
					// Titles use the full month name and the four-digit year in the default
					// locale.
					DateFormat formatter = new SimpleDateFormat("MMMM yyyy");
					
					// Same walk by month: the first day at 00:00 to the last day at 23:59, or to
					// now for the current month. getActualMaximum gives 28 to 31 depending on the
					// month.
					do {
						int year = current.get(Calendar.YEAR);
						int month = current.get(Calendar.MONTH);
						titles.add(formatter.format(current.getTime()));
						
						current.set(Calendar.HOUR_OF_DAY, 0);
						current.set(Calendar.MINUTE, 0);
						current.set(Calendar.DAY_OF_MONTH, current.getMinimum(Calendar.DAY_OF_MONTH));
						
						min = current.getTimeInMillis();
						
						if (now.get(Calendar.YEAR) == year && now.get(Calendar.MONTH) == month) {
							current.setTimeInMillis(now.getTimeInMillis());
						} else {
							current.set(Calendar.HOUR_OF_DAY, 23);
							current.set(Calendar.MINUTE, 59);
							current.set(Calendar.DAY_OF_MONTH, current.getActualMaximum(Calendar.DAY_OF_MONTH));
						}
						
						max = current.getTimeInMillis();
						
						ranges.add(new TimeRange(min, max));
						// The loop continues while current is in a later year than the first
						// record, or in the same year at or after its month.
						current.add(Calendar.MONTH, -1);
					} while (current.get(Calendar.YEAR) > first.get(Calendar.YEAR) || current.get(Calendar.YEAR) == first.get(Calendar.YEAR) && current.get(Calendar.MONTH) >= first.get(Calendar.MONTH));
				}

				ArrayAdapter<String> adapter = (ArrayAdapter<String>) this.predefinedPeriodSpinner.getAdapter();
				// Titles are added in the same order as the ranges, so spinner position i selects
				// ranges.get(i).
				adapter.clear();
				for (String title : titles) {
					adapter.add(title);
				}
				
				adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// With two or more ranges, the second one (the period before the newest) is
				// selected by default. With one range, that one is selected.
				if (ranges.size() > 1) {
					this.selectedRange = ranges.get(1);
					this.predefinedPeriodSpinner.setSelection(1);
				} else if (!ranges.isEmpty()) {
					this.selectedRange = ranges.get(0);
					this.predefinedPeriodSpinner.setSelection(0);
				}
			}

			// Closed on both paths, after the row has been read.
			boundsCursor.close();
			
			// A saved or previously chosen index overrides the default when it falls within the
			// rebuilt list.
			if (this.periodSelection.predefinedIndex >= 0 && this.periodSelection.predefinedIndex < ranges.size()) {
				this.selectedRange = ranges.get(this.periodSelection.predefinedIndex);
				this.predefinedPeriodSpinner.setSelection(this.periodSelection.predefinedIndex);
			}
		}
		
		// Reads the displayed positions back so periodSelection matches the spinners. An empty
		// spinner reports -1.
		this.periodSelection.relativeIndex = this.relativePeriodSpinner.getSelectedItemPosition();
		this.periodSelection.predefinedIndex = this.predefinedPeriodSpinner.getSelectedItemPosition();
	}
	
	/**
	 * With null, this falls back to the item stored in onCreateOptionsMenu, and does nothing if that
	 * is null too. The item is enabled only while no computation runs and external storage reports
	 * "mounted".
	 */
	public final void updateMenuItemEnabled(MenuItem item) {
		if (item == null) {
			item = this.statisticsMenuItem;
		}
		if (item != null) {
			// "mounted" is the value of Environment.MEDIA_MOUNTED, so the item is disabled while
			// shared storage is unavailable or read-only.
			item.setEnabled(this.computeThread == null && Environment.getExternalStorageState().equals("mounted"));
		}
	}
	
	public final void addStatistic(List items, int resourceId, Statistic statistic) {
		// Every statistic goes into statisticsList, which onSaveInstanceState and onViewCreated
		// iterate to save and restore.
		this.statisticsList.add(statistic);
		// ResultRow pairs the label resource with the statistic for the list adapter.
		items.add(new ResultRow(resourceId, statistic));
	}
	
	public final void addStatisticGroup(ArrayList items, ListStatistic statistic) {
		// Groups are saved and restored as one object and shown through a CompositeAdapter row.
		this.statisticsList.add(statistic);
		items.add(new CompositeAdapter(statistic));
	}
	
	public final void addPredefinedStatistic(ArrayList items, int resourceId, Statistic statistic) {
		this.statisticsList.add(statistic);
		// The statistic is added to both lists before its row is added.
		this.predefinedPeriodList.add(statistic);
		items.add(new ResultRow(resourceId, statistic));
	}
	
	@Override
	public final void refresh() {
		this.updateMenuItemEnabled(null);
	}
	
	public static void updateProgressText(StatisticsFragment fragment) {
		// The string takes two arguments. Example: progress 12 of max 40 fills them with "12" and
		// "40", while an indeterminate bar fills "0" and "?".
		if (fragment.progressBar.isIndeterminate()) {
			fragment.progressText.setText(fragment.getResources().getString(2131886790, "0", "?"));
		} else {
			fragment.progressText.setText(fragment.getResources().getString(2131886790, Integer.toString(fragment.progressBar.getProgress()), Integer.toString(fragment.progressBar.getMax())));
		}
	}
	
	@Override
	public final void onDetach() {
		// Runs before super.onDetach, so requireActivity still returns the activity while the
		// registrations from onAttach are undone.
		TimeChangeReceiver receiver = this.timeChangeReceiver;
		Context context = this.requireActivity();
		context.unregisterReceiver(receiver);
		this.timeChangeReceiver = null;
		// The observer is unregistered only when set, then cleared so that a later attach
		// registers a fresh one.
		if (this.contentObserver != null) {
			context.getContentResolver().unregisterContentObserver(this.contentObserver);
			this.contentObserver = null;
		}
		super.onDetach();
	}
}
