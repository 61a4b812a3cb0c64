/*
 * Fixed integer ids for the application's screens, numbered 1 to 28 without gaps, covering
 * sign-in, profile, history, car editing, address choice, filters, the driver and client map and
 * list views, and the splash screen. They are plain int constants rather than an enum, so each new
 * screen needs a value no other constant uses.
 */
package ru.syrelio.main.model;

public class Screen {
    public static final int AUTH = 1;
    public static final int REGISTER = 2;
    public static final int FORGET = 3;
    public static final int FIRST_INPUT_DATA = 4;
    public static final int PROFILE = 5;
    public static final int PERSONAL_DATA = 6;
    public static final int BALANCE = 7;
    public static final int HISTORY = 8;
    public static final int HISTORY_DETAILS = 9;
    public static final int CARS_LIST = 10;
    public static final int CAR_EDIT = 11;
    public static final int CAR_ADD = 12;
    public static final int CAR_BRAND = 13;
    public static final int CAR_MODEL = 14;
    public static final int CAR_COLOR = 15;
    public static final int START_ORDER = 16;
    public static final int CHOOSE_ADDRESS = 17;
    public static final int CHOOSE_ON_MAP = 18;
    public static final int CHOOSE_MANUAL = 19;
    public static final int CHOOSE_CITY = 20;
    public static final int FILTERS = 21;
    public final static int DRIVER_SEARCH_MAP = 22;
    public final static int DRIVER_SEARCH_LIST = 23;
    public final static int DRIVER_MAP = 24;
    public final static int DRIVER_LIST = 25;
    public final static int CLIENT_MAP = 26;
    public final static int CLIENT_LIST = 27;
    public final static int SPLASH = 28;
}
