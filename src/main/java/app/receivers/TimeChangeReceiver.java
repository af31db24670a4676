package app.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import app.sleep.Refreshable;

/**
 * Registered by the statistics and graphs screens while they are attached (they unregister it):
 * when external storage comes or goes, the screen refreshes the menu item that writes a file there
 * (the report or the screenshots).
 */
public final class TimeChangeReceiver extends BroadcastReceiver {
    public final Refreshable target;

    public TimeChangeReceiver(Context context, Refreshable target) {
        this.target = target;
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        filter.addAction(Intent.ACTION_MEDIA_REMOVED);
        filter.addAction(Intent.ACTION_MEDIA_EJECT);
        filter.addAction(Intent.ACTION_MEDIA_SHARED);
        filter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        filter.addDataScheme("file");
        context.registerReceiver(this, filter);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        target.refresh();
    }
}
