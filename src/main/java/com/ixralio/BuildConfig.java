package com.ixralio;

public final class BuildConfig {
    public static final String API_BASE_URL = "https://isp.example/branch/api/";
    public static final String APPLICATION_ID = "com.example.branch";
    public static final String BUILD_TYPE = "release";
    public static final boolean DEBUG = false;
    public static final String FLAVOR = "branch";
    public static final String ONESIGNAL_APP_ID = "YOUR_ONESIGNAL_APP_ID";
    public static final int VERSION_CODE = 1;
    public static final String VERSION_NAME = "1.0";
}
