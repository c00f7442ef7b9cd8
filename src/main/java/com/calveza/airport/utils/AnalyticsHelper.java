/*
 * Records usage events as debug log lines through one lazily created instance. Screens pass an
 * EVENT_ constant, a NAME_ constant or other name, and a free value to sendFAEvent. It joins the
 * three parts with spaces and hands them to a SpecLogger tagged "analytics/AnalyticsHelper".
 * Nothing is sent anywhere else.
 */
package com.calveza.airport.utils;

/**
 * Usage events (event, name, value). No analytics library is available, so each event is logged.
 */
public class AnalyticsHelper {

    /**
     * Event kinds, always the first word of a logged line.
     */
    public static final String EVENT_TAB = "tab";
    public static final String EVENT_MENU = "menu";
    public static final String EVENT_MAP = "map";
    public static final String EVENT_SHOPPING = "shopping";
    public static final String EVENT_COUPON_CAT = "coupon_cat";
    public static final String EVENT_COUPON = "coupon";
    public static final String EVENT_BANNER = "banner";
    public static final String EVENT_HOME = "home";
    public static final String EVENT_FLIGHTS = "flights";

    /**
     * Names, usually the second word of a line. Some repeat an event's text, as "flights" does, so
     * only the pair of event and name tells two lines apart.
     */
    public static final String NAME_MORE = "more";
    public static final String NAME_FLIGHTS = "flights";
    public static final String NAME_PARKING = "parking";
    public static final String NAME_SHOPPING = "shopping";
    public static final String NAME_MAP = "map";
    public static final String NAME_HOME = "home";
    public static final String NAME_PACKAGE = "package";
    public static final String NAME_TRANSPORT = "transport";
    public static final String NAME_AIRPORT = "airport";
    public static final String NAME_AIRPORT_SERVICES = "airport_services";
    public static final String NAME_NEWS = "news";
    public static final String NAME_MESSAGES = "messages";
    public static final String NAME_CONTACT = "contact";
    public static final String NAME_ABOUT_APP = "about_app";
    public static final String NAME_FLIGHT = "flight";
    public static final String NAME_RESTAURANT = "restaurant";
    public static final String NAME_SHOPS = "shops";
    public static final String NAME_SERVICES = "services";
    public static final String NAME_TERMINAL_SERVICES = "terminal_services";
    public static final String NAME_INFO = "info";

    private static AnalyticsHelper instance;

    private SpecLogger logger = new SpecLogger("analytics", "AnalyticsHelper");

    /**
     * Synchronized, so two threads asking at the same moment still share one instance. The
     * instance then lives as long as the process.
     */
    public static synchronized AnalyticsHelper getInstance() {
        if (instance == null) {
            instance = new AnalyticsHelper();
        }
        return instance;
    }

    /** name may be null (e.g. a banner without a link). */
    public void sendFAEvent(String event, String name, String value) {
        // Concatenation writes a null part as the text "null". For example, ("banner", null, "x")
        // logs "banner null x".
        logger.showLog(event + " " + name + " " + value);
    }
}
