/*
 * A settings entry with no stored value that, when tapped, starts ManageCustomAidsActivity through
 * an explicit Intent on its own Context. The three constructors forward unchanged to Preference,
 * so it can be made in code or inflated from XML.
 */
package com.rennotec.android.applications.sleepmeter.preferences;

import android.content.Context;
import android.content.Intent;
import android.preference.Preference;
import android.util.AttributeSet;

import com.rennotec.android.applications.sleepmeter.ManageCustomAidsActivity;

/**
 * Preference opening the custom sleep aids management screen.
 *
 */
public class CustomAidsPreference extends Preference {
	public CustomAidsPreference(Context context) {
		super(context);
	}

	public CustomAidsPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public CustomAidsPreference(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onClick() {
		// Preference calls onClick when the entry is tapped.
		getContext().startActivity(new Intent(getContext(), ManageCustomAidsActivity.class));
	}
}
