/*
 * Static helpers: string-to-code parsers and code-to-string mappers for fixed name sets, a length
 * check for the tag resource arrays, and small calendar, date-format and string-building
 * shortcuts. The parsers give 1-based codes and throw on null or unknown names; sleepTagName maps
 * parseSleepTag's codes back. setupResolution is the only member that writes shared state, the
 * three static fields.
 */
package app.sleep;

import android.content.res.Resources;
import android.database.Cursor;
import android.os.Bundle;
import android.text.format.DateFormat;
import util.StringBuilders;

import java.util.Calendar;

public abstract class SleepUtils {
	/**
	 * Set by setupResolution and shared across the process.
	 */
	public static String[] values;
	public static String[] labels;
	public static String typeName;
	/** The text of an empty selection on the record screen's buttons. */
	public static final String NONE_LABEL = "None";
	
	/**
	 * The fields are assigned before checking, so they keep the given arrays even when this
	 * throws. Values and labels must match each other and StringBuilders.values(14) in length.
	 */
	public static void setupResolution(String type, String[] enumValues, String[] enumLabels) {
		values = enumValues;
		labels = enumLabels;
		typeName = type;
		
		// Checks run in order, so a null array is reported before any length mismatch.
		if ((values == null) || (labels == null) || (typeName == null)) {
			throw new IllegalArgumentException("Values passed to Database.HistoryTable.Tag.setupResolution must not be null");
		} else if (values.length != labels.length) {
			throw new IllegalArgumentException(new StringBuilder("Sleep tag enum value array resource must be the same length as the human readable array resource (")
				.append(values.length).append(" != ").append(labels.length).append(")").toString());
		} else if (values.length != StringBuilders.values(14).length) {
			throw new IllegalArgumentException(new StringBuilder("Sleep tag enum value array resource must have the same length as the actual enum values (")
				.append(values.length).append(" != ").append(StringBuilders.values(14).length).append(")").toString());
		}
	}
	
	/**
	 * Codes start at 1, not 0: SCHEDULE_MODE gives 1 and NO_SLEEP_MODE 4. Matching is exact and
	 * case-sensitive, so "nap_mode" throws IllegalArgumentException.
	 */
	public static int parseTimeMode(String name) {
	    if (name == null) {
	        throw new NullPointerException("Name is null");
	    } else if (name.equals("SCHEDULE_MODE")) {
	        return 1;
	    } else if (name.equals("OFFSET_MODE")) {
	        return 2;
	    } else if (name.equals("NAP_MODE")) {
	        return 3;
	    } else if (name.equals("NO_SLEEP_MODE")) {
	        return 4;
	    }
		throw new IllegalArgumentException("No enum constant com.example.android.applications.sleepmeter.RecordFragment.TimeMode." + name);
		}
	
	/**
	 * Same contract as parseTimeMode: RELATIVE is 1 through CUSTOM 4.
	 */
	public static int parsePeriodType(String name) {
	    if (name == null) {
	        throw new NullPointerException("Name is null");
	    } else if (name.equals("RELATIVE")) {
	        return 1;
	    } else if (name.equals("MONTH")) {
	        return 2;
	    } else if (name.equals("YEAR")) {
	        return 3;
	    } else if (name.equals("CUSTOM")) {
	        return 4;
	    }
		throw new IllegalArgumentException("No enum constant com.example.android.applications.sleepmeter.StatisticsFragment.PeriodType." + name);
		}
	
	/**
	 * Five names map to 1 through 5 in the order listed.
	 */
	public static int parseSaveAction(String name) {
	    if (name == null) {
	        throw new NullPointerException("Name is null");
	    } else if (name.equals("DO_NOTHING")) {
	        return 1;
	    } else if (name.equals("SHOW_HISTORY")) {
	        return 2;
	    } else if (name.equals("SHOW_STATISTICS")) {
	        return 3;
	    } else if (name.equals("SHOW_GRAPHS")) {
	        return 4;
	    } else if (name.equals("EXIT_APP")) {
	        return 5;
	    }
		throw new IllegalArgumentException("No enum constant com.example.android.applications.sleepmeter.RecordFragment.SaveAction." + name);
		}
	
	/**
	 * Only two names: NIGHT_SLEEP is 1 and NAP is 2.
	 */
	public static int parseHistoryType(String name) {
	    if (name == null) {
	        throw new NullPointerException("Name is null");
	    } else if (name.equals("NIGHT_SLEEP")) {
	        return 1;
	    } else if (name.equals("NAP")) {
	        return 2;
	    }
		throw new IllegalArgumentException("No enum constant com.example.android.applications.sleepmeter.Database.HistoryTable.Type." + name);
		}
	
	/**
	 * Codes follow the alphabetical order of the fourteen names, and sleepTagName maps them back:
	 * HOTEL parses to 6 and sleepTagName(6) returns HOTEL.
	 */
	public static int parseSleepTag(String name) {
	    if (name == null) {
	        throw new NullPointerException("Name is null");
	    } else if (name.equals("ALONE")) {
	        return 1;
	    } else if (name.equals("BUNKMATE")) {
	        return 2;
	    } else if (name.equals("CAMPING")) {
	        return 3;
	    } else if (name.equals("COUCH")) {
	        return 4;
	    } else if (name.equals("GOING_FISHING")) {
	        return 5;
	    } else if (name.equals("HOTEL")) {
	        return 6;
	    } else if (name.equals("OUT_OF_TOWN")) {
	        return 7;
	    } else if (name.equals("PASSED_OUT_DRUNK")) {
	        return 8;
	    } else if (name.equals("SCHOOL_NIGHT")) {
	        return 9;
	    } else if (name.equals("SLEEP_TALKING")) {
	        return 10;
	    } else if (name.equals("SLEEP_WALKING")) {
	        return 11;
	    } else if (name.equals("SLEPT_AT_FRIENDS_PLACE")) {
	        return 12;
	    } else if (name.equals("SLEPT_IN_CAR")) {
	        return 13;
	    } else if (name.equals("WORK_NIGHT")) {
	        return 14;
	    }
		throw new IllegalArgumentException("No enum constant com.example.android.applications.sleepmeter.Database.HistoryTable.Tag." + name);
		}
	
	/**
	 * Maps 1 to 9 onto the names; any other input, including 0, reaches throw null, which throws a
	 * NullPointerException.
	 */
	public static String constraintName(int input) {
            switch (input) {
                case 1:
                    return "NONE";
                case 2:
                    return "LEFT";
                case 3:
                    return "TOP";
                case 4:
                    return "RIGHT";
                case 5:
                    return "BOTTOM";
                case 6:
                    return "BASELINE";
                case 7:
                    return "CENTER";
                case 8:
                    return "CENTER_X";
                case 9:
                    return "CENTER_Y";
            }
                    throw null;
        }
	
	/**
	 * Valid for 1 to 14; other values throw a NullPointerException the same way as constraintName.
	 */
	public static String sleepTagName(int input) {
	    switch (input) {
	        case 1:
                    return "ALONE";
                case 2:
                    return "BUNKMATE";
                case 3:
                    return "CAMPING";
                case 4:
                    return "COUCH";
                case 5:
                    return "GOING_FISHING";
                case 6:
                    return "HOTEL";
                case 7:
                    return "OUT_OF_TOWN";
                case 8:
                    return "PASSED_OUT_DRUNK";
                case 9:
                    return "SCHOOL_NIGHT";
                case 10:
                    return "SLEEP_TALKING";
                case 11:
                    return "SLEEP_WALKING";
                case 12:
                    return "SLEPT_AT_FRIENDS_PLACE";
                case 13:
                    return "SLEPT_IN_CAR";
                case 14:
                    return "WORK_NIGHT";
            }
                    throw null;
        }
	
	/**
	 * Each pair sets one field to the minimum of another field. Passing the same field for both,
	 * such as Calendar.MINUTE, sets it to its minimum, 0. The second pair is applied after the
	 * first.
	 */
	public static void resetCalendarFields(Calendar cal, int constantToReset1, int constantToSet1, int constantToReset2, int constantToSet2) {
		cal.set(constantToSet1, cal.getMinimum(constantToReset1));
		cal.set(constantToSet2, cal.getMinimum(constantToReset2));
	}
	
	/**
	 * DateFormat.format applies the pattern str to the epoch-millisecond date, then nextStr
	 * follows it in the builder.
	 */
	public static void appendFormattedDate(String str, long date, StringBuilder strbd, String nextStr) {
		strbd.append(DateFormat.format(str, date));
		strbd.append(nextStr);
	}
	
	/**
	 * The column value is scaled by the given factor before use as epoch milliseconds: a seconds
	 * column with factor 1000 turns 90 into 90000.
	 */
	public static void setCalendarFromCursor(Cursor cur, int colInt, long milliseconds, Calendar cal) {
		cal.setTimeInMillis(cur.getLong(colInt) * milliseconds);
	}
	
	public static String concatTwo(String str1, String str2) {
		return str1 + str2;
	}
	
	public static String concatThree(String str1, String str2, String str3) {
		return str1 + str2 + str3;
	}

	public static String joinStrings(String str1, String str2) {
		// Same result as concatTwo for non-null input; a null str1 makes the StringBuilder
		// constructor throw, whereas concatTwo yields "null" followed by str2.
		return new StringBuilder(str1).append(str2).toString(); 
	}
	
        /**
         * Returns the builder's whole contents, not only the appended part, and leaves them in the
         * builder.
         */
        public static String appendIntAndString(StringBuilder strbd, int anInt, String aString) {
		strbd.append(anInt);
		strbd.append(aString);
		return strbd.toString();
	}
	
	/**
	 * Stores the long in the bundle and returns a new builder holding str; the bundle is changed
	 * even if the caller ignores the builder.
	 */
	public static StringBuilder putLongAndStart(Bundle inputBundle, String bundleVar, long longValue, String str) {
		inputBundle.putLong(bundleVar, longValue);
		return new StringBuilder().append(str);
	}
	
	/**
	 * Lets only null pass; any other object throws ClassCastException.
	 */
	public static void requireNull(Object obj) {
            if (obj != null) {
                throw new ClassCastException();
            }
        }
	
	public static String appendResourceString(Resources res, int resString, StringBuilder strbd) {
		strbd.append(res.getString(resString));
		return strbd.toString();
	}
	
	/**
	 * Same appends as appendFormattedDate, but returns the builder's full contents.
	 */
	public static String buildFormattedDate(String dateStr, long longValue, StringBuilder strbd, String str) {
		strbd.append(DateFormat.format(dateStr, longValue));
		strbd.append(str);
		return strbd.toString();
	}
	
	/**
	 * The numbers follow their strings: concatIntPair(7, 30, "a", "b") returns "a7b30".
	 */
	public static String concatIntPair(int num1, int num2, String str1, String str2) {
		return new StringBuilder(str1).append(num1).append(str2).append(num2).toString();
	}
}
