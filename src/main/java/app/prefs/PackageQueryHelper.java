package app.prefs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.common.internal.TelemetryData;
import com.rennotec.android.applications.sleepmeter.preferences.HideGraphsPreference;

import app.async.TaskSource;
import app.binder.ParcelFlags;
import app.checks.AppChecks;
import app.platform.VersionChecks;
import app.sleep.SelectionCallback;
import app.sleep.EnumSetValue;
import app.tasks.RequestSender;
import app.telemetry.ServiceProxy;
import app.telemetry.TelemetryServiceClient;

/**
 * context holds a different type depending on the method used: HideGraphsPreference, Context or
 * TelemetryData. Each method casts it, so only call the ones that match.
 */
public final class PackageQueryHelper implements SelectionCallback, RequestSender {

    public final Object context;

    public PackageQueryHelper(Object obj) {
        this.context = obj;
    }

    @Override
    public void onResult(EnumSetValue value) {
        ((HideGraphsPreference) context).prefs.save(value.serialize(), 18);
    }

    public ApplicationInfo getApplicationInfo2(String str, int flags) throws PackageManager.NameNotFoundException {
        return ((Context) context).getPackageManager().getApplicationInfo(str, flags);
    }

    public PackageInfo getPackageInfo2(String str, int flags) throws PackageManager.NameNotFoundException {
        return ((Context) context).getPackageManager().getPackageInfo(str, flags);
    }

    /**
     * A foreign caller passes only when the platform supports instant apps and its package is one.
     * A caller with no package name is refused. For our own uid, the result depends on whether
     * this app is instant.
     */
    public boolean isCallerAllowed() {
        int callingUid = Binder.getCallingUid();
        int myUid = android.os.Process.myUid();
        Context context2 = (Context) context;
        if (callingUid != myUid) {
            if (VersionChecks.supportsInstantApps()) {
                String nameForUid = context2.getPackageManager().getNameForUid(Binder.getCallingUid());
                if (nameForUid != null) {
                    return context2.getPackageManager().isInstantApp(nameForUid);
                }
            }
            return false;
        }
        return AppChecks.isInstantApp(context2);
    }

    @Override
    public void sendRequest(Object obj, Object obj2) throws RemoteException {
        TelemetryServiceClient client = (TelemetryServiceClient) obj;
        TaskSource taskSource = (TaskSource) obj2;
        ServiceProxy serviceProxy = (ServiceProxy) client.getService();
        Parcel obtain = Parcel.obtain();
        obtain.writeInterfaceToken(serviceProxy.descriptor);
        TelemetryData telemetryData = (TelemetryData) context;
        int i = ParcelFlags.defaultFlags;
        // A leading 0 marks a null payload with no body. A leading 1 is followed by the data.
        if (telemetryData == null) {
            obtain.writeInt(0);
        } else {
            obtain.writeInt(1);
            telemetryData.writeToParcel(obtain, 0);
        }
        try {
            // Flag 1 is a one-way call, so no reply parcel is requested.
            serviceProxy.remote.transact(1, obtain, null, 1);
        } finally {
            // The parcel is recycled even when transact throws.
            obtain.recycle();
        }
        // The task completes only after the call returns. If transact throws, no result is set
        // here.
        taskSource.task.setResult(null);
    }
}
