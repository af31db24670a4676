/*
 * Connects to the client telemetry service through the GmsClient base class and turns its binder
 * into a TelemetryServiceProxy. The constructor hands the context, the looper, the fixed value 270
 * and both listeners to the superclass, and keeps the ClientOptions itself. The overrides return
 * fixed values: the service descriptor, the start action, the minimum APK version, the required
 * features from FeatureList and an empty extras bundle.
 */
package app.telemetry;

import android.content.Context;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;

import com.google.android.gms.common.Feature;

import app.tasks.CountStatSource;

import features.FeatureList;

import connection.ClientOptions;
import connection.GmsClient;

import callbacks.ClientCallbacks;

public final class TelemetryServiceClient extends GmsClient {
    public final ClientOptions client;

    public TelemetryServiceClient(Context context,
                                   Looper looper,
                                   ClientCallbacks callbacks,
                                   ClientOptions clientInfo,
                                   CountStatSource connectionCallbacks,
                                   CountStatSource connectionFailedListener) {
        // The ClientCallbacks go to super together with the two CountStatSource listeners;
        // clientInfo is not passed up and is stored in the field instead.
        super(
                context,
                looper,
                270,
                callbacks,
                connectionCallbacks,
                connectionFailedListener);
        this.client = clientInfo;
    }

    @Override
    public final int getMinApkVersion() {
        return 203400000;
    }

    /**
     * Converts an {@link android.os.IBinder} to the telemetry service interface.
     */
    @Override
    public final IInterface asInterface(IBinder iBinder) {
        TelemetryServiceProxy proxy;
        if (iBinder == null) {
            proxy = null;
        } else {
            // queryLocalInterface gives back an object only when the binder was registered in this
            // process under this descriptor. That object is reused if it already is a proxy;
            // otherwise the binder is wrapped in a new one.
            IInterface local = iBinder.queryLocalInterface("com.google.android.gms.common.internal.service.IClientTelemetryService");
            proxy = local instanceof TelemetryServiceProxy ? (TelemetryServiceProxy) local
                    : new TelemetryServiceProxy(iBinder, "com.google.android.gms.common.internal.service.IClientTelemetryService", 0);
        }
        return proxy;
    }

    /**
     * @return the features required by this client
     */
    @Override
    public final Feature[] getRequiredFeatures() {
        return FeatureList.features;
    }

    @Override
    public final Bundle createExtras() {
       return new Bundle();
    }

    @Override
    public final String getServiceDescriptor() {
        // Kept identical to the descriptor string used in asInterface.
        return "com.google.android.gms.common.internal.service.IClientTelemetryService";

    }

    @Override
    public final String getStartServiceAction() {
        return "com.google.android.gms.common.telemetry.service.START";
    }

    @Override
    public final boolean isTelemetryRequired() {
        return true;
    }
}
