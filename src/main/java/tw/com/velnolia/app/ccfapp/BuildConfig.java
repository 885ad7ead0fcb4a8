package tw.com.velnolia.app.ccfapp;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
