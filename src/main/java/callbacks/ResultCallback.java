package callbacks;

import app.sleep.EnumSetValue;
import app.sleep.ScreenshotSettingsFragment;
import app.sleep.SelectionCallback;

/** The graphs chosen for screenshots: the screen keeps them and labels its graphs button. */
public final class ResultCallback implements SelectionCallback {
    public final ScreenshotSettingsFragment fragment;

    public ResultCallback(ScreenshotSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onResult(EnumSetValue selection) {
        this.fragment.selectedGraphs = selection;
        this.fragment.updateGraphLabel();
    }
}
