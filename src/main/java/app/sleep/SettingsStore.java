/*
 * Wraps the default SharedPreferences of the given context and writes boolean or string settings
 * chosen by integer codes, each code mapping to one fixed key. Reads go directly through the
 * public prefs field, as GraphsFragment and GraphFlingListener do. Both setters save through
 * apply().
 */
package app.sleep;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

/**
 * Manages access to application preferences
 */
public final class SettingsStore {
	public final Context context;
	public final SharedPreferences prefs;

	/**
	 * Constructs the item associated w/the application settings
	 * 
	 * @see		#context, #prefs
	 */
	public SettingsStore(final Context context) {
		this.prefs = PreferenceManager.getDefaultSharedPreferences(context);
		this.context = context;
	}

	/**
	 * Allows write-access to boolean settings
	 * 
	 * @param keyId		Unique identifier for the setting
	 * @param value 	Boolean value to update/insert w/setting
	 */
	public final void setBooleanSetting(final int keyId, final boolean value) {
		// Codes 1 to 18 map to keys. Any other code reaches throw null, which throws
		// NullPointerException before anything is written.
		String key;
		final SharedPreferences.Editor storeValue = this.prefs.edit();
		
		switch (keyId) {
		case 1:
			key = "GraphShowTarget";
			break;
			
		case 2:
			key = "GraphShowMean";
			break;
			
		case 3:
			key = "GraphShowStandardDeviation";
			break;
			
		case 4:
			key = "GraphLinesBetweenPoints";
			break;
			
		case 5:
			key = "GraphShowTrend";
			break;
		
		case 6:
			key = "StatisticsIncludeTodayInBalance";
			break;
			
		case 7:
			key = "HistoryConfirmDeletion";
			break;
			
		case 8:
			key = "ExternalStorageMoved";
			break;
			
		case 9:
			key = "DebtNotificationEnabled";
			break;
			
		case 10:
			key = "DebtNotificationSound";
			break;
			
		case 11:
			key = "DebtNotificationVibrate";
			break;
			
		case 12:
			key = "DebtNotificationLights";
			break;
			
		case 13:
			key = "DebtNotificationRespectClearAll";
			break;
			
		case 14:
			key = "DebtNotificationClearOnPress";
			break;
			
		case 15:
			key = "DebtNotificationWakeDevice";
			break;
			
		case 16:
			key = "ShutUpAndRecord3rdPartyPeriods";
			break;

		case 17:
			key = "NullBedtimeFixup";
			break;

		case 18:
			key = "EndlessBackupsCleanedUp";
			break;

		default:
			throw null;
		}

		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so a read right after this call already sees the value.
		storeValue.putBoolean(key, value).apply();
	}

	/**
	 * Allows write-access to string settings
	 * 
	 * @param the		String value to store
	 * @param setting	Unique identifier for the setting
	 */
	public final void setStringSetting(final String the, 
	      final int setting) {
		// Codes 1 to 24 map to keys, and any other code throws NullPointerException. For example,
		// code 18 writes GraphHiddenGraphs, which the fling listener reads to skip graphs, and
		// code 13 writes GraphFontScaleFactor, which loadGraph parses as a float.
		String key;
		final SharedPreferences.Editor settingsEditor = this.prefs.edit();
		
		switch(setting) {
		case 1:
			key = "DefaultTab";
			break;
		case 2:
			key = "RecordDefaultMode";
			break;
		case 3:
			key = "StatisticsPeriod";
			break;
		case 4:
			key = "GraphDefaultType";
			break;
		case 5:
			key = "GraphDefaultPeriod";
			break;
		case 6:
			key = "GraphDateFormat";
			break;
		case 7:
			key = "GraphDefaultScreenshotGraphs";
			break;			
		case 8:
			key = "GraphDefaultScreenshotPeriod";
			break;
		case 9:
			key = "GraphDefaultScreenshotSize";
			break;
		case 10:
			key = "GraphDefaultScreenshotColors";
			break;
		case 11:
			key = "GraphDefaultScreenshotAction";
			break;
		case 12:
			key = "GraphDefaultScreenshotOrientation";
			break;
		case 13:
			key = "GraphFontScaleFactor";
			break;
		case 14:
			key = "RecordHiddenAids";
			break;
		case 15:
			key = "RecordDefaultAids";
			break;
		case 16:
			key = "DebtNotificationPeriodDays";
			break;
		case 17:
			key = "RecordSaveAction";
			break;
		case 18:
			key = "GraphHiddenGraphs";
			break;
		case 19:
			key = "RecordHiddenHindrances";
			break;
		case 20:
			key = "RecordDefaultHindrances";
			break;
		case 21:
			key = "RecordHiddenTags";
			break;
		case 22:
			key = "RecordDefaultTags";
			break;
		case 23:
			key = "Weekend";
			break;
		case 24:
			key = "UserInterfaceNavigationStyle";
			break;
		default:
			throw null;
		
		}
		
		settingsEditor.putString(key, the).apply();
	}
}
