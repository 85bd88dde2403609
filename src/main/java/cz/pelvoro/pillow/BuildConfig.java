package cz.pelvoro.pillow;

public final class BuildConfig {
    public static final String APPLICATION_ID = "cz.pelvoro.pillow";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final int VERSION_CODE = 99;
    public static final String VERSION_NAME = "3.4.2";
}
