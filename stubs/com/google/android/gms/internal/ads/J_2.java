/*
 * Stand-in for a piece of the Google Mobile Ads SDK, which is not served here: the one call that
 * DatabaseHelper's offline-upload variant makes. It seeds a statistic row with the value 0.
 */
package com.google.android.gms.internal.ads;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

public final class J_2 {

    private J_2() {
    }

    public static void f0(SQLiteDatabase db, String statisticName) {
        ContentValues values = new ContentValues();
        values.put("statistic_name", statisticName);
        values.put("value", 0L);
        db.insert("offline_signal_statistics", null, values);
    }
}
