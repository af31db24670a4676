/*
 * Unchecked exception carrying the absent Feature; its message is "Missing " followed by
 * String.valueOf of that feature, so a null feature reads "Missing null".
 */
package gms;

import com.google.android.gms.common.Feature;

public final class MissingFeatureException extends UnsupportedOperationException {
	public final Feature feature;

	public MissingFeatureException(Feature feature2) {
		this.feature = feature2;
	}

	@Override
	public final String getMessage() {
		return ("Missing ").concat(String.valueOf(this.feature));
	}
}
