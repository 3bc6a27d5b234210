package mobo.traffic.tehrantrafficmap;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
