package com.zalratec.vmnovel;

public final class BuildConfig {
    public static final boolean DEBUG = true;
    public static final String APPLICATION_ID = "com.zalratec.vmnovel";
    public static final String VERSION_NAME = "1.0.0";
    public static final int VERSION_CODE = 1;
}
