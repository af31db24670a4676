package app.sleep;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;

import java.util.Calendar;
import java.util.Date;

/** Common values for access to the sleep database. */
public abstract class SleepContract implements BaseColumns {

  /** Columns to return from a query about aids. */
  public static final String[] aidColumns = {BaseColumns._ID, "name", "class"};

  /** Cached custom aid table URI. */
  public static Uri customAidsUri = null;

  /** Columns to return from a query on hindrances. */
  public static final String[] hindranceColumns = {BaseColumns._ID, "name", "class"};

  /** Cached custom hindrance table URI. */
  public static Uri customHindrancesUri = null;

  /** Columns to return for a query based on a simple string list. */
  public static final String[] nameColumns = {BaseColumns._ID, "name"};

  /** Cached custom tag table URI. */
  public static Uri customTagsUri = null;

  /** Columns to return from a query on sleep history. */
  public static final String[] historyColumns =
      {
        BaseColumns._ID,
        "bedtime",
        "sleep",
        "wake",
        "type",
        "aid",
        "hindrances",
        "tags",
        "dreams",
        "quality",
        "holes",
        "notes"
      };

  /** Cached sleep history table URI. */
  public static Uri historyUri = null;

  /**
   * Returns the fully constructed URI to update custom aids.
   *
   * @param c The application context.
   * @return The content URI of the custom aids.
   */
  public static Uri getCustomAidsUri(Context c) {
    // Built once and cached in a static field. Later calls reuse it whatever context is passed, so
    // the provider package is read only on the first call.
    if (customAidsUri == null) {
      customAidsUri =
          Uri.parse("content://" + IconResolver.getProviderPackage(c) + "/custom_aids");
    }
    return customAidsUri;
  }

  /**
   * Returns the fully constructed URI to update custom hindrances.
   *
   * @param c The application context.
   * @return The content URI of the custom hindrances.
   */
  public static Uri getCustomHindrancesUri(Context c) {
    // Cached the same way as the aids URI; the context only matters on the first call.
    if (customHindrancesUri == null) {
      customHindrancesUri =
          Uri.parse("content://" + IconResolver.getProviderPackage(c) + "/custom_hindrances");
    }
    return customHindrancesUri;
  }

  /**
   * Returns the fully constructed URI to update custom tags.
   *
   * @param c The application context.
   * @return The content URI of the custom tags.
   */
  public static Uri getCustomTagsUri(Context c) {
    if (customTagsUri == null) {
      customTagsUri = Uri.parse("content://" + IconResolver.getProviderPackage(c) + "/custom_tags");
    }
    return customTagsUri;
  }

  /**
   * Returns the fully constructed URI to update sleep history.
   *
   * @param c The application context.
   * @return The content URI of the sleep history.
   */
  public static Uri getHistoryUri(Context c) {
    if (historyUri == null) {
      historyUri = Uri.parse("content://" + IconResolver.getProviderPackage(c) + "/history");
    }
    return historyUri;
  }

  /**
   * Returns whether the database already has an entry including the indicated time range, so that
   * it would not be safe to insert a new record there.
   *
   * @param db The source for sleep history data
   * @param start Beginning of the time range to check, inclusively
   * @param end Ending of the time range to check, inclusively
   * @return Whether at least one sleep session covers the specified range.
   */
  public static boolean hasSleepBetween(SQLiteDatabase db, Date start, Date end) {
    // Stored times are in seconds, so milliseconds are divided by 1000. A row matches only if it
    // covers the whole range, not just part of it. Example: sleep 100 and wake 500 match the range
    // 200..300 but not 50..300.
    String selectClause =
        "sleep"
            + "<="
            + (start.getTime() / 1000)
            + " AND "
            + "wake"
            + ">="
            + (end.getTime() / 1000);
    Cursor c =
        db.query(
            "sleep_history",
            new String[] {"sleep", "wake"},
            selectClause,
            null,
            null,
            null,
            null);
    // moveToFirst is false on an empty cursor. The cursor is closed before returning, on both the
    // empty and non-empty paths.
    boolean gotData = c.moveToFirst();
    c.close();
    return gotData;
  }

  /**
   * Returns a where clause for the wake time being at or after the first instant of the day at
   * least nDaysBack before the current day.
   *
   * @param nDaysBack How many days prior to today to start ignoring data. The current day is
   *     included if this argument is 1.
   * @return A valid SQL clause for a history query, or null if nDaysBack is zero.
   */
  public static String getWakeAfterClause(int nDaysBack) {
    // Zero means no lower bound. The null result passed as a query selection returns all rows.
    if (nDaysBack != 0) {
      Calendar c = getDayStartCalendar(nDaysBack);
      // Seconds, to match the stored wake column.
      return "wake" + ">=" + (c.getTimeInMillis() / 1000);
    }
    return null;
  }

  /**
   * Returns the first millisecond of the day nDaysBack ago.
   *
   * @param nDaysBack Number of days to back up
   * @return A Calendar with the instant to be returned.
   */
  public static Calendar getDayStartCalendar(int nDaysBack) {
    // Uses the default time zone, so "day" means the device's local day.
    Calendar c = Calendar.getInstance();
    // Truncate to the beginning of the day.
    SleepUtils.resetCalendarFields(
        c, Calendar.HOUR_OF_DAY, Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.MINUTE);
    SleepUtils.resetCalendarFields(
        c, Calendar.SECOND, Calendar.SECOND, Calendar.MILLISECOND, Calendar.MILLISECOND);
    // Steps back nDaysBack - 1 days, so 1 keeps today's start and 3 moves to the start of two days
    // ago.
    if (nDaysBack != 0) {
      // Add a diff to make c back up to the right day's start.
      c.add(Calendar.DAY_OF_MONTH, -(nDaysBack - 1));
    } else {
      SleepUtils.resetCalendarFields(
          c, Calendar.YEAR, Calendar.YEAR, Calendar.DAY_OF_YEAR, Calendar.DAY_OF_YEAR);
    }
    return c;
  }
}
