package com.rennotec.android.applications.sleepmeter.free;

import app.sleep.DialogClickHandler;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;

public class RemoveAdsPreference extends Preference {
    public RemoveAdsPreference(Context context) {
        super(context);
    }

    public RemoveAdsPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public final void onClick() {
        // Tapping only shows a cancelable dialog. The neutral button's action lives in
        // DialogClickHandler, chosen by the value 4.
        new AlertDialog.Builder(getContext()).setCancelable(true).setTitle(R.string.remove_ads_preference_dialog_title).setMessage(R.string.remove_ads_preference_dialog_message).setNeutralButton(2131886120, new DialogClickHandler(this, 4)).create().show();
    }
}
