package controller;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import common.NavigationUiState;
import task.CancellableHolder;

/**
 * What the main activity keeps beside itself: the activity, the handler of its delayed work, the
 * version-check state and the hold on the pending work that onDestroy cancels.
 */
public final class SleepmeterHelper {
    public final AppCompatActivity host;
    public final Object activity;
    public final Object handler;
    public final Object navigationState;
    public final CancellableHolder cancellable;

    public SleepmeterHelper(AppCompatActivity activity) {
        this.host = activity;
        this.activity = activity;
        Handler handler = new Handler(Looper.getMainLooper());
        this.handler = handler;
        this.navigationState = new NavigationUiState(activity);
        this.cancellable = new CancellableHolder(handler);
    }
}
