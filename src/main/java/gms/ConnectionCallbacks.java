package gms;

/**
 * Connection lifecycle callbacks.
 */
public interface ConnectionCallbacks {
	/**
	 * Called once the connection to the service is established.
	 */
	void onConnected();
	/**
	 * The connection to the service has been lost.
	 *
	 * @param cause the cause of the disconnect
	 */
	void onConnectionSuspended(int cause);
}
