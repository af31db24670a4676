package com.rennotec.android.applications.sleepmeter.free;

import dialog.DialogClickListener;

import android.app.AlertDialog;
import android.content.Context;

import androidx.preference.Preference;

public class RemoveAdsPreference extends Preference {
    public RemoveAdsPreference(Context context) {
        super(context);
    }

    @Override
    public final void onClick() {
        // Tapping only shows a cancelable dialog. The neutral button's action lives in
        // DialogClickListener, chosen by the value 4.
        new AlertDialog.Builder(this.mContext).setCancelable(true).setTitle(R.string.remove_ads_preference_dialog_title).setMessage(R.string.remove_ads_preference_dialog_message).setNeutralButton(2131886120, new DialogClickListener(this, 4)).create().show();
    }
}
