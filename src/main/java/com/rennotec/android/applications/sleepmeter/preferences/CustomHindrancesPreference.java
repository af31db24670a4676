/*
 * A settings entry with no stored value that, when tapped, starts ManageCustomHindrancesActivity
 * through an explicit Intent on its own Context. The three constructors forward unchanged to
 * Preference, so it can be created in code or inflated from XML.
 */
package com.rennotec.android.applications.sleepmeter.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.rennotec.android.applications.sleepmeter.ManageCustomHindrancesActivity;

/**
 * Preference opening the custom sleep hindrances management screen.
 *
 */
public class CustomHindrancesPreference extends Preference {
	public CustomHindrancesPreference(Context context) {
		super(context);
	}

	public CustomHindrancesPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomHindrancesPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onClick() {
		// Preference calls onClick when the entry is tapped.
		getContext().startActivity(new Intent(getContext(), ManageCustomHindrancesActivity.class));
	}
}
