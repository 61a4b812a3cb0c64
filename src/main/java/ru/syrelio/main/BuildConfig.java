package ru.syrelio.main;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean("true");
    public final static String PACKAGE_NAME = "ru.syrelio.main";
    public final static String BUILD_TYPE = "debug";
    public final static String FLAVOR = "";
    public final static int VERSION_CODE = 10;
    public final static String VERSION_NAME = "";
}
