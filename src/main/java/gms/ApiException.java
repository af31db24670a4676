package gms;

import com.google.android.gms.common.api.Status;

/**
 * An exception type for errors from the API.
 */
public class ApiException extends Exception {
	/**
	 * The underlying {@link Status}.
	 */
	public final Status status;

	/**
	 * Creates an API exception with the specified status.
	 *
	 * @param status the status result for this API exception
	 */
	public ApiException(Status status) {
		// Message is field f, a colon, then g; a null g leaves nothing after the colon.
		super(status.f + ": " + (status.g == null ? "" : status.g));
		
		this.status = status;
	}
}
