/*
 * Wraps one object that is used in different roles depending on which method is called: a
 * HideGraphsPreference for the selection callback, a Context for the package and caller queries,
 * and TelemetryData for the remote call. Each method casts context to the type it needs. Calling a
 * method whose type does not match the wrapped object throws ClassCastException.
 */
package app.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.RemoteException;

import com.google.android.gms.common.api.internal.RemoteCall;
import com.google.android.gms.common.internal.TelemetryData;
import com.google.android.gms.common.internal.service.zai;
import com.google.android.gms.common.internal.service.zap;
import com.google.android.gms.common.util.PlatformVersion;
import com.google.android.gms.common.wrappers.InstantApps;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.rennotec.android.applications.sleepmeter.preferences.HideGraphsPreference;

import app.sleep.SelectionCallback;
import app.sleep.EnumSetValue;

public final class PackageQueryHelper implements SelectionCallback, RemoteCall {

    public final Object context;

    public PackageQueryHelper(Object obj) {
        this.context = obj;
    }

    /**
     * Writes the value's serialized form to the preference's settings under the number 18.
     */
    @Override
    public void onResult(EnumSetValue value) {
        ((HideGraphsPreference) context).settings.setStringSetting(value.serialize(), 18);
    }

    /**
     * Both package lookups pass the name and flags straight to the PackageManager, so an unknown
     * package surfaces as NameNotFoundException to the caller.
     */
    public ApplicationInfo getApplicationInfo2(String str, int flags) throws PackageManager.NameNotFoundException {
        return ((Context) context).getPackageManager().getApplicationInfo(str, flags);
    }

    public PackageInfo getPackageInfo2(String str, int flags) throws PackageManager.NameNotFoundException {
        return ((Context) context).getPackageManager().getPackageInfo(str, flags);
    }

    /**
     * Returns true only for an instant app. When the caller has another uid, on Android O or later
     * it looks up the caller's package name and asks whether that package is an instant app. Below
     * O, or when the name is null, it returns false. When the caller shares this process's uid, it
     * reports whether this app itself is an instant app.
     */
    public boolean isCallerAllowed() {
        int callingUid = Binder.getCallingUid();
        int myUid = android.os.Process.myUid();
        Context context2 = (Context) context;
        if (callingUid != myUid) {
            if (PlatformVersion.isAtLeastO()) {
                String nameForUid = context2.getPackageManager().getNameForUid(Binder.getCallingUid());
                if (nameForUid != null) {
                    return context2.getPackageManager().isInstantApp(nameForUid);
                }
            }
            return false;
        }
        return InstantApps.isInstantApp(context2);
    }

    @Override
    public void accept(Object obj, Object obj2) throws RemoteException {
        // The client and the completion source arrive untyped and are cast here, so any other
        // argument types throw ClassCastException.
        zap client = (zap) obj;
        TaskCompletionSource taskSource = (TaskCompletionSource) obj2;
        zai serviceProxy = (zai) client.getService();
        // The library's one-way telemetry call: it writes a leading 0 for a null payload, or a 1
        // followed by the data.
        serviceProxy.zae((TelemetryData) context);
        // The task completes only after the call returns. If the call throws, no result is set
        // here.
        taskSource.setResult(null);
    }
}
