/*
 * An app version: three version numbers and a version code. matches is true only when all four
 * fields agree, and toString writes them as major.minor.micro (code), for example 2.5.1 (31).
 */
package version;

/**
 * An application version: major.minor.micro and the version code.
 */
public final class AppVersion {
    public final int major;
    public final int minor;
    public final int micro;
    public final long code;

    public AppVersion(int major, int minor, int micro, long code) {
        this.major = major;
        this.minor = minor;
        this.micro = micro;
        this.code = code;
    }

    public final boolean matches(AppVersion other) {
        return major == other.major && minor == other.minor && micro == other.micro && code == other.code;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + micro + " (" + code + ")";
    }
}
