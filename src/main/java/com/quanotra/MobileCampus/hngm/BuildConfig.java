package com.quanotra.MobileCampus.hngm;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.quanotra.MobileCampus.hngm";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 100052;
    public static final String VERSION_NAME = "1.0.5";
}
