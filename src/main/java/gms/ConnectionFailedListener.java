package gms;

import com.google.android.gms.common.ConnectionResult;

/**
 * Provides callbacks that are called when the client is unable to connect to Google Play
 * services.
 */
public interface ConnectionFailedListener {
	/**
	 * Called when there was an error connecting the client to the service.
	 *
	 * @param result A {@link ConnectionResult} that can be used for resolving the error
	 */
	void onConnectionFailed(ConnectionResult result);
}
