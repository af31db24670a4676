package channels;

import android.app.NotificationChannel;
import android.app.NotificationManager;

/**
 * The notification channel that the sleep-debt notification is posted on (Android 8 and later).
 */
public final class NotificationChannelFactory {

    private NotificationChannelFactory() {
    }

    /** A new channel "SleepDebtNotificationChannel" of default importance, shown under the given name. */
    public static NotificationChannel create(String name) {
        return new NotificationChannel("SleepDebtNotificationChannel", name, NotificationManager.IMPORTANCE_DEFAULT);
    }
}
