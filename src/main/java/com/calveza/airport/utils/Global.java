/*
 * Mutable static state that screens read and write directly instead of passing values in arguments
 * or intents. It also holds the CREATE TABLE statements for the local database. The fields have no
 * accessors. A value set by one screen stays until some code overwrites it or the process ends.
 */
package com.calveza.airport.utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * State shared between the screens, and the SQL of the database tables.
 */
public class Global {

    /** True on API 11 and higher. */
    public static boolean overHoney;

    /** Last known position of the device. */
    public static double lat;
    /**
     * Paired with lat. Both stay 0.0 until a position is stored.
     */
    public static double lon;

    /** Metres from the terminal; "far" until a location fix arrives. */
    public static int locDistance = Integer.MAX_VALUE;
    /** Within this many metres the device counts as being at the airport. */
    public static final int onAirport = 3000;

    /** "", "arrival" or "departure": the list the home screen asked for. */
    public static String homeList = "";
    /** Object id of the flight to open, "" for none. */
    public static String showFlight = "";

    /**
     * Coupon rows as key/value maps, shared so one screen can read a list another screen built. It
     * starts as an empty list, not null.
     */
    public static ArrayList<HashMap<String, Object>> actualCoupons = new ArrayList<>();
    public static int couponNumberOnThisCategory;

    /** Map state kept while a service detail is open: floor 20 arrival, 21 departure, 22 mezzanine. */
    public static int floor = 21;
    /**
     * Together with floor, these flags are part of the map state kept across a service detail.
     * Each starts false.
     */
    public static boolean is_restaurant_selected;
    public static boolean is_shopping_selected;
    public static boolean is_services_selected;
    public static boolean showFromServices = false;
    /**
     * Starts empty, like actualCoupons.
     */
    public static ArrayList<HashMap<String, Object>> selectedList = new ArrayList<>();

    /**
     * Tables whose columns are read by position: the column order below is what the screens
     * expect.
     */
    public static class DatabaseTableCreate {

        /** FragmentShopping reads 1 = id and 6 = image_url. */
        public static final String DATABASE_CREATE_COUPON_CAREGORIES = "CREATE TABLE IF NOT EXISTS bud_coupon_categories ("
                + "_id integer primary key autoincrement, id text, created_at text, updated_at text, name text, "
                + "lang text, image_url text, position integer, category_url text);";

        /** FragmentNews reads 1 = id, 4 = date, 15 = lead, 16 = title and 21 = list image. */
        public static final String DATABASE_CREATE_NEWS = "CREATE TABLE IF NOT EXISTS bud_news ("
                + "_id integer primary key autoincrement, id text, article_id text, article_modified_at text, "
                + "article_published_at text, attachments text, body text, column text, edited_in_cms text, "
                + "image_url text, images text, is_active integer, is_main integer, keywords text, lang text, "
                + "lead text, title text, type text, url text, banners text, cms_json text, thumbnail_image_url text);";

        /** Columns in the insert order of insertServicesNew, after idc. */
        public static final String DATABASE_CREATE_SERVICES = "CREATE TABLE IF NOT EXISTS bud_services ("
                + "idc integer primary key autoincrement, id text, created_at text, updated_at text, type text, "
                + "x text, y text, floor text, name text, description text, images text, phone text, website text, "
                + "open text, banners text, lang text, coupons text, places text, floor_name text, imagename text);";

        /**
         * Every statement here uses IF NOT EXISTS. Running one against an existing database keeps
         * the old table and its columns, so an edited column list reaches only fresh databases.
         * isUserAllowed is an integer column because SQLite has no boolean type.
         */
        public static final String DATABASE_CREATE_FAVORITES = "CREATE TABLE IF NOT EXISTS bud_favorites ("
                + "_id integer primary key autoincrement, objectId text, favoritableId text, favoritableType text, "
                + "uuid text, createdAt text, updatedAt text, androidDeviceId text, deviceLanguage text, "
                + "isUserAllowed integer);";

        /**
         * service_id is text, like the id column of bud_services, and rating is an integer.
         */
        public static final String DATABASE_CREATE_RATING = "CREATE TABLE IF NOT EXISTS bud_ratings ("
                + "_id integer primary key autoincrement, objectId text, createdAt text, updatedAt text, "
                + "service_id text, rating integer, device_uuid text, uuid text, androidDeviceId text);";
    }
}
