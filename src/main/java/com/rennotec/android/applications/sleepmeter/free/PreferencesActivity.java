/*
 * Builds the inherited preference screen, then adds a TopOrderPreference whose order of -1 sorts
 * it ahead of entries with non-negative orders.
 */
package com.rennotec.android.applications.sleepmeter.free;

import android.os.Bundle;

import com.rennotec.android.applications.sleepmeter.BasePreferenceActivity;

public class PreferencesActivity extends BasePreferenceActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TopOrderPreference currencyPreference = new TopOrderPreference(this);
		currencyPreference.setOrder(-1);
		getPreferenceScreen().addPreference(currencyPreference);
	}
}
