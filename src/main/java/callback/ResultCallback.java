package callback;

import android.util.Log;

import androidx.activity.result.ActivityResultCallback;

import com.rennotec.android.applications.sleepmeter.free.Sleepmeter;

/**
 * Receives the answer to the notification permission request of the main activity.
 */
public final class ResultCallback implements ActivityResultCallback<Boolean> {
    public final Sleepmeter activity;

    public ResultCallback(Sleepmeter activity) {
        this.activity = activity;
    }

    @Override
    public final void onActivityResult(Boolean granted) {
        Log.i("sleepmeter", "Notification permission granted: " + granted);
    }
}
