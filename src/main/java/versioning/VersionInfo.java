package versioning;

/**
 * Version information with tag and label
 */
public final class VersionInfo implements Comparable {

	public final int major;

	public final int minor;

	public final String tag;

	public final String label;

	/**
	 * Construct a new VersionInfo object
	 * 
	 * @param major major number
	 * @param minor minor number
	 * @param tag tag name
	 * @param label label name
	 */
	public VersionInfo(int major, int minor, String tag, String label) {
		this.major = major;
		this.minor = minor;
		this.tag = tag;
		this.label = label;
	}

	/** {@inheritDoc} */
	@Override
	public final int compareTo(Object other) {
		final VersionInfo version = (VersionInfo)other;
		// Orders by major, then minor; tag and label never take part, so versions differing only
		// in those compare equal. Throws ClassCastException for non-VersionInfo arguments.
		final int delta = major - version.major;
		return delta == 0 ? minor - version.minor : delta;
	}
}
