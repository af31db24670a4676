package common;

import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import version.AppVersion;

/**
 * The version check of the main activity: the app's label and what it is told after comparing the
 * stored version with the installed one.
 */
public final class NavigationUiState {
    public final AppCompatActivity host;
    public int appLabelRes;

    public NavigationUiState(AppCompatActivity host) {
        this.host = host;
    }

    public final void onVersionChanged(AppVersion oldVersion, AppVersion newVersion) {
        Log.i("ATK_VC", "Application version changed from " + oldVersion + " to " + newVersion);
    }

    public final void onNewInstall() {
        Log.i("ATK_VC", "New installation");
    }
}
