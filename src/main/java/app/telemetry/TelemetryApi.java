package app.telemetry;

import api.BedtimeFactory;
import api.BedtimeLabelFormatter;

import android.content.Context;

import gms.ApiClient;
import gms.ConnectionCallbacks;
import gms.MainHandler;

import style.ChartStyle;

/**
 * Client for the client telemetry API.
 */
public final class TelemetryApi extends ApiClient {
    /**
     * Shared descriptor for the client telemetry API; its name is "ClientTelemetry.API" and the
     * other arguments are passed as given.
     */
    public static final BedtimeLabelFormatter
            API = new BedtimeLabelFormatter(
                    "ClientTelemetry.API",
                    new BedtimeFactory(3),
                    new ChartStyle(18));

    /**
     * @param context               used to make client calls
     * @param bedtimeLabelFormatter the API descriptor
     * @param callbacks             passed on to the base client
     * @param failedListener        passed on to the base client
     */
    public TelemetryApi(Context context, BedtimeLabelFormatter bedtimeLabelFormatter,
                                  ConnectionCallbacks callbacks,
                                  MainHandler failedListener) {
        // All connection handling is left to the base client; this class adds only the
        // constructor.
        super(context, bedtimeLabelFormatter, callbacks, failedListener);
    }
}
