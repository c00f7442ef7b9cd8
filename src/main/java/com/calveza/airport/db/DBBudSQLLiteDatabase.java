/*
 * Keeps the airport app's local SQLite store and a set of in-memory caches for favorites, coupon
 * categories, coupons, messages, news, pages, services and flights. One shared instance from
 * getInstance opens the database through the nested helper, and its constructor checks the columns
 * of several tables and rebuilds any table whose expected column is missing. Server JSON comes in
 * through the insert and build methods, which mostly wipe a table and write fresh rows; coupons,
 * messages and flights are stored as one JSON text row, partly written on AsyncTask threads.
 * Coupons, pages and flights are also parsed into public fields that the lookup methods scan, so
 * buildFlights must run before favorites are refreshed or flights are counted. Returned cursors
 * stay open because close_db has no body, so callers must close them.
 */
package com.calveza.airport.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.os.AsyncTask;
import android.util.Log;

import com.calveza.airport.enums.CouponCategories;
import com.calveza.airport.enums.Coupons;
import com.calveza.airport.enums.Flights;
import com.calveza.airport.enums.News;
import com.calveza.airport.enums.Services;
import com.calveza.airport.models.Coupon;
import com.calveza.airport.models.Message;
import com.calveza.airport.models.Page;
import com.calveza.airport.utils.Global;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Bud sql lite műveletek
 */
public class DBBudSQLLiteDatabase {

    // LOGGER
    private SpecLogger logger = new SpecLogger("DBBudsqllitedatabase", this.getClass().getSimpleName());

    /**
     * A legfrissebb repülés adatokat tároló JSONArray
     */
    public JSONArray flightsTodayArrival = new JSONArray();
    /**
     * These six arrays hold the flights split by direction and day, and are replaced by new arrays
     * rather than changed in place; buildFlights, buildFlightsArrival and buildFlightsDeparture
     * fill them, and getAllFavorites searches them.
     */
    public JSONArray flightsYesterdayArrival = new JSONArray();
    public JSONArray flightsTomorrowArrival = new JSONArray();
    public JSONArray flightsTodayDeparture = new JSONArray();
    public JSONArray flightsYesterdayDeparture = new JSONArray();
    public JSONArray flightsTomorrowDeparture = new JSONArray();
    /**
     * Holds the full list that buildFlights was given or loaded from the cache; updateFlight swaps
     * entries in it, and the favorite counters and isFlightInDatabase scan it.
     */
    public JSONArray flightsAll = new JSONArray();

    /**
     * static, adatbázis táblák general tábla nevei
     */
    public static final String DATABASE_NAME = "bud.db";
    /**
     * Passed to SQLiteOpenHelper; raising it would call onUpgrade, which has no body, so schema
     * repairs happen in the constructor's column checks instead.
     */
    public static final int DATABASE_VERSION = 1;

    /**
     * The single helper that owns the connection; every method reaches the database through it, so
     * one open connection is shared by all callers of the singleton.
     */
    private DatabaseHelper DBHelper;

    /**
     * Set once by getInstance and then reused for the life of the process.
     */
    private static DBBudSQLLiteDatabase mInstance = null;

    /**
     * Singleton pattern megvalósítás
     * @param context -
     * @return mInstance (Singleton pattern)
     */
    public static synchronized DBBudSQLLiteDatabase getInstance(Context context) {
        // The method is synchronized so two threads calling it first cannot build two instances;
        // only the Context from the first call is kept, and later contexts are ignored.
        if (mInstance == null) {
            mInstance = new DBBudSQLLiteDatabase(context);
        }
        return mInstance;
    }

    // constructor
    public DBBudSQLLiteDatabase(Context context) {
        // On a fresh install, getReadableDatabase runs onCreate, which creates every table, so the
        // checks below find them; each table queried here must already exist for its select to
        // succeed.
        this.DBHelper = new DatabaseHelper(context);
        SQLiteDatabase dbInit = DBHelper.getReadableDatabase();

        // A select with no rows still reports its column names, so getColumnIndex returning -1
        // reliably means the column is absent; the table is then dropped and recreated, which
        // discards its rows.
        Cursor cPages = dbInit.rawQuery("select * from bud_pages", null);
        if(cPages.getColumnIndex("data") == -1){
            dbInit.execSQL("DROP TABLE IF EXISTS bud_pages");
            dbInit.execSQL("CREATE TABLE IF NOT EXISTS bud_pages (id integer primary key autoincrement, data text not null);");
        }
        cPages.close();

        Cursor cCategories = dbInit.rawQuery("select * from bud_coupon_categories", null);
        // The categories table is rebuilt if either the link column or the created-at column is
        // missing.
        if(cCategories.getColumnIndex(CouponCategories.LINK.getName()) == -1 || cCategories.getColumnIndex(CouponCategories.CREATEDAT.getName()) == -1 )
        {
            dbInit.execSQL("DROP TABLE IF EXISTS bud_coupon_categories");
            dbInit.execSQL(Global.DatabaseTableCreate.DATABASE_CREATE_COUPON_CAREGORIES);
        }
        cCategories.close();

        Cursor cCoupons = dbInit.rawQuery("select * from bud_coupons", null);
        // The coupons table must have the mydata column, which loadCouponsFromDB reads by index 1
        // and InsertCouponsDataFromRestApi writes.
        if ( cCoupons.getColumnIndex("mydata") == -1) {
            dbInit.execSQL("DROP TABLE IF EXISTS bud_coupons");
            dbInit.execSQL("CREATE TABLE IF NOT EXISTS bud_coupons (id integer primary key autoincrement, mydata text null);");
        }
        cCoupons.close();

        Cursor cNews = dbInit.rawQuery("select * from bud_news", null);

        // The news table is judged only by its image column; other missing news columns are not
        // detected here.
        if (cNews.getColumnIndex(News.IMAGE.getName()) == -1){
            dbInit.execSQL("DROP TABLE IF EXISTS bud_news");
            dbInit.execSQL(Global.DatabaseTableCreate.DATABASE_CREATE_NEWS);

        }
        cNews.close();

        Cursor cServices = dbInit.rawQuery("select * from bud_services", null);
        // The services table must have the idc column, because getItemFromId filters on it.
        if (cServices.getColumnIndex("idc") == -1){
            dbInit.execSQL("DROP TABLE IF EXISTS bud_services");
            dbInit.execSQL(Global.DatabaseTableCreate.DATABASE_CREATE_SERVICES);
        }
        cServices.close();
        // The messages table is only created if absent; its columns are not checked.
        dbInit.execSQL("CREATE TABLE IF NOT EXISTS bud_messages (id integer primary key autoincrement, mydata text null);");

    }

    // function helping to close database helper
    public void close_db_() {
        // Closes the helper's connection; the next getReadableDatabase or getWritableDatabase call
        // opens it again, so the instance stays usable.
        DBHelper.close();
    }

    /**
     * Database helper
     */
    private static class DatabaseHelper extends SQLiteOpenHelper {

        public DatabaseHelper(Context context) {
            // The null factory makes SQLite return its default cursor type.
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Runs once, when the database file is first created; it also creates the favorites,
            // rating and arteriesflights tables that the constructor does not check.
            Log.d("BN", "LEFUT A CREATE");
            db.execSQL(Global.DatabaseTableCreate.DATABASE_CREATE_COUPON_CAREGORIES);
            db.execSQL("CREATE TABLE IF NOT EXISTS bud_coupons (id integer primary key autoincrement, mydata text null);");
            db.execSQL("CREATE TABLE IF NOT EXISTS bud_messages (id integer primary key autoincrement, mydata text null);");
            db.execSQL(Global.DatabaseTableCreate.DATABASE_CREATE_FAVORITES);
            db.execSQL(Global.DatabaseTableCreate.DATABASE_CREATE_NEWS);
            db.execSQL("CREATE TABLE IF NOT EXISTS bud_pages (id integer primary key autoincrement, data text not null);");
            db.execSQL(Global.DatabaseTableCreate.DATABASE_CREATE_RATING);
            db.execSQL(Global.DatabaseTableCreate.DATABASE_CREATE_SERVICES);
            // Column order matters: objectid is column 1, which getAllFavorites and both favorite
            // counters read by index rather than by name.
            db.execSQL("CREATE TABLE IF NOT EXISTS local_fav (id integer primary key autoincrement, objectid text null, type text null,f_from_to text null,f_flight_num text null," +
                    "f_time_plan text null,f_time_real text null,f_terminal text null,f_status text null,f_direction text null);");
            // Holds the flight list as one JSON text row, written by InsertFlightDataFromRestApi
            // and read back by buildFlights(null).
            db.execSQL("CREATE TABLE IF NOT EXISTS arteriesflights (id integer primary key autoincrement, mydata text null);");


        }

        /**
         * No migration steps exist, so with version 1 this is never reached.
         */
        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        }
    }

    /**
     * @return this db - local database reference
     * @throws android.database.SQLException
     */
    public DBBudSQLLiteDatabase open_old() throws SQLException {
        // Returns the same instance without opening anything; the database is opened lazily by
        // each method.
        return this;
    }

    // Does nothing; the database stays open.
    public void close_db() {
    }

    /**
     * LOCAL FAV ITEMS FUNCS
     */
    public long insertTitle(String objectId, String type) {
        // Stores a favorite with only objectid and type; the flight fields stay null until
        // findAndUpadteFavorite fills them. No duplicate check is made, and the result is 1
        // whatever insert returns.
        SQLiteDatabase db = this.DBHelper.getWritableDatabase();
        ContentValues dbargs = new ContentValues();
        dbargs.put("objectid", objectId);
        dbargs.put("type", type);

        db.insert("local_fav", null, dbargs);
        close_db();
        return 1;
    }

    /**
     * Saves a snapshot of a flight as a favorite; getAllFavorites later overwrites these fields
     * with the current values from the flight arrays. Returns 1 whatever the insert result.
     */
    public long insertFlightTitle(String objectId, String type,
                                  String f_from_to, String f_flight_num, String f_time_plan,
                                  String f_time_real, String f_terminal, String f_status,
                                  String direction) {
        SQLiteDatabase db = this.DBHelper.getWritableDatabase();
        ContentValues dbargs = new ContentValues();
        dbargs.put("objectid", objectId);
        dbargs.put("type", type);
        dbargs.put("f_from_to", f_from_to);
        dbargs.put("f_flight_num", f_flight_num);
        dbargs.put("f_time_plan", f_time_plan);
        dbargs.put("f_time_real", f_time_real);
        dbargs.put("f_terminal", f_terminal);
        dbargs.put("f_status", f_status);
        dbargs.put("f_direction", direction);

        db.insert("local_fav", null, dbargs);
        close_db();
        return 1;
    }

    /**
     * The cursor is moved to the first matching row and handed back open, so the caller must close
     * it; when no row matches, moveToFirst returns false and the cursor holds no data.
     */
    public Cursor getTitle(String objectId) throws SQLException {
        SQLiteDatabase db = this.DBHelper.getReadableDatabase();
        Cursor myCursor = db.query("local_fav", new String[]{"id", "objectid", "type"},
                "objectid= ?", new String[]{String.valueOf(objectId)}, null, null, null);
        if (myCursor != null) {
            myCursor.moveToFirst();
        }
        close_db();
        return myCursor;
    }

    /**
     * Synchronized on the instance, like insertPages and fillPages. count(id) yields exactly one
     * row, so getInt(0) reads the count; for example two favorite rows with objectid "x" give 2
     * and the method returns true. A cursor error falls back to false.
     */
    public synchronized boolean getKedvencekCount(String objectid) {
        SQLiteDatabase db = this.DBHelper.getReadableDatabase();
        String query = "Select count(id) FROM local_fav WHERE objectid = ?";
        int icount;
        try {
            Cursor mCount = db.rawQuery(query, new String[]{String.valueOf(objectid)});
            mCount.moveToFirst();
            icount = mCount.getInt(0);
            mCount.close();
            close_db();
        } catch (CursorIndexOutOfBoundsException e) {
            return false;
        }

        return icount > 0;
    }

    /**
     * Removes every favorite row with that objectid, so duplicates made by repeated inserts go
     * together; the result is true whatever delete returns.
     */
    public boolean deleteTitle(String objectId) {
        SQLiteDatabase db = this.DBHelper.getWritableDatabase();
        db.delete("local_fav", "objectid = ?", new String[]{String.valueOf(objectId)});
        close_db();
        return true;
    }

    /**
     * @return - all items for fav table
     */
    public Cursor getAllFavorites(String lang) {
        // Refreshes each stored favorite from the in-memory flight arrays and then returns all
        // favorites, newest id first. Arrays are searched in the order today arrival, today
        // departure, tomorrow arrival, tomorrow departure, yesterday arrival, yesterday departure,
        // stopping at the first hit; if buildFlights has not run, all arrays are empty and nothing
        // is updated.
        SQLiteDatabase dbff = DBHelper.getWritableDatabase();
        //feltolti kedvenceket
        boolean found;
        Cursor cAll = dbff.rawQuery("select * from local_fav order by id desc", null);

        cAll.moveToFirst();
        while (!cAll.isAfterLast()) {
            // Column 1 is objectid, following the create statement in onCreate.
            String objectid = cAll.getString(1);

            found = findAndUpadteFavorite(flightsTodayArrival, objectid, lang);
            if(!found){
                found = findAndUpadteFavorite(flightsTodayDeparture, objectid, lang);
            }
            if(!found){
                found = findAndUpadteFavorite(flightsTomorrowArrival, objectid, lang);
            }
            if(!found){
                found = findAndUpadteFavorite(flightsTomorrowDeparture, objectid, lang);
            }
            if(!found){
                found = findAndUpadteFavorite(flightsYesterdayArrival, objectid, lang);
            }
            if(!found){
                found = findAndUpadteFavorite(flightsYesterdayDeparture, objectid, lang);
            }

            logger.showLog("dbbudsql found: " + ((found)? "found and updated":"not found not updated"));
            cAll.moveToNext();
        }
        cAll.close();
        // Queried again after the updates so the returned cursor shows the refreshed flight
        // fields; the caller owns and closes it.
        Cursor favoritesCursor = dbff.rawQuery("select * from local_fav order by id desc", null);
        close_db();
        return favoritesCursor;
    }

    /**
     * Scans fromArray for an item whose objectid matches, copies its display fields into every
     * local_fav row with that objectid, and returns true at the first match. lang must not be
     * null: "hu" picks the Hungarian remark column, any other value the English one. The terminal
     * gets a prefix, so "2A" is stored as "Terminal 2A".
     */
    public boolean findAndUpadteFavorite(JSONArray fromArray, String objectId, String lang){
        SQLiteDatabase dbff = DBHelper.getWritableDatabase();

        String megjegyzes = Flights.MEGJEGYZES.getName();
        if(!lang.equals("hu")){
            megjegyzes = Flights.MEGJEGYZES_ENG.getName();
        }

        // a matching item whose update failed still counts as found
        boolean found = false;
        // An item whose objectid cannot be read throws JSONException and is skipped, and the scan
        // goes on with the next index.
        for(int i=0; i<fromArray.length(); i++){
            boolean matched = false;
            try {
                JSONObject item = fromArray.getJSONObject(i);
                if(item.getString(Flights.OBJECTID.getName()).equals(objectId)){
                    matched = true;

                    ContentValues updatedItem = new ContentValues();
                    updatedItem.put("f_from_to",item.getString(Flights.HONNAN.getName()));
                    updatedItem.put("f_flight_num",item.getString(Flights.CUSTOM007.getName()));
                    updatedItem.put("f_time_plan",item.getString(Flights.TERVEZETT_IDO.getName()));
                    updatedItem.put("f_time_real",item.getString(Flights.VARHATO_IDO.getName()));
                    updatedItem.put("f_terminal","Terminal "+item.getString(Flights.TERMINAL.getName()));
                    updatedItem.put("f_status",item.getString(megjegyzes));
                    updatedItem.put("f_direction",item.getString(Flights.DIRECTION.getName()));

                    // The where clause updates every favorite row with this objectid, not just
                    // one.
                    dbff.update("local_fav",updatedItem,"objectid=?",new String[]{objectId});


                    return true;


                }
            } catch (JSONException e) {
                e.printStackTrace();
                // matched is set before the field reads, so a matching item with a missing field
                // still makes the method return true, and getAllFavorites then stops searching the
                // remaining arrays.
                if (matched) {
                    found = true;
                }
            }
        }

        return found;


    }

    /**
     * Replaces all coupon categories: the table is emptied, its autoincrement counter is reset,
     * and each element is inserted. An element missing any of the eight fields throws and is
     * skipped while the others are still written. Returns true in every case.
     */
    public boolean insertCouponCategories(JSONArray insertCategories) {
        SQLiteDatabase db = this.DBHelper.getWritableDatabase();

        db.execSQL("DELETE from bud_coupon_categories");
        // Deleting the SQLITE_SEQUENCE entry restarts the autoincrement ids at 1 for the new rows.
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='bud_coupon_categories';");
        for (int i = 0; i < insertCategories.length(); i++) {
            try {
                JSONObject jsonObject = insertCategories.getJSONObject(i);

                ContentValues args = new ContentValues();
                args.put(CouponCategories.OBJECTID.getName(), jsonObject.getString(CouponCategories.OBJECTID.getName()));
                args.put(CouponCategories.CREATEDAT.getName(), jsonObject.getString(CouponCategories.CREATEDAT.getName()));
                args.put(CouponCategories.UPDATEDAT.getName(), jsonObject.getString(CouponCategories.UPDATEDAT.getName()));
                args.put(CouponCategories.NAME.getName(), jsonObject.getString(CouponCategories.NAME.getName()));
                args.put(CouponCategories.LANG.getName(), jsonObject.getString(CouponCategories.LANG.getName()));
                args.put(CouponCategories.IMAGE_URL.getName(), jsonObject.getString(CouponCategories.IMAGE_URL.getName()));
                // Position is read as an int, so a non-numeric position makes the whole element be
                // skipped.
                args.put(CouponCategories.POSITION.getName(), jsonObject.getInt(CouponCategories.POSITION.getName()));
                args.put(CouponCategories.LINK.getName(),jsonObject.getString(CouponCategories.LINK.getName()));
                db.insert("bud_coupon_categories", null, args);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        close_db();
        return true;
    }

    /**
     * Returns categories whose image URL is not an empty string; rows where that column is NULL
     * are excluded too, because NULL != '' is not true in SQL. The cursor is left open for the
     * caller.
     */
    public Cursor getAllMainCoupons(){
        SQLiteDatabase db = this.DBHelper.getReadableDatabase();

        String aquery = "select * from " + "bud_coupon_categories"+ " WHERE " + CouponCategories.IMAGE_URL.getName() + " != ''";

        Cursor myCursor = db.rawQuery(aquery, null);
        close_db();
        return myCursor;
    }

    /**
     * Returns the image URL of the category with this objectid, or "" when no row matches or the
     * stored value is null.
     */
    public String getImageLink(String objectid) {
        Cursor couponMainCategory;
        String link = "";
        SQLiteDatabase db = this.DBHelper.getReadableDatabase();
        String query = "select " + CouponCategories.IMAGE_URL.getName() + " from bud_coupon_categories WHERE " + CouponCategories.OBJECTID.getName() + " = ?";
        couponMainCategory = db.rawQuery(query, new String[]{String.valueOf(objectid)});
        couponMainCategory.moveToFirst();
        try {
            // With no matching row, moveToFirst leaves no current row and getString throws; the
            // catch keeps link as "".
            link = couponMainCategory.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (link == null) link = "";

        couponMainCategory.close();
        close_db();
        return link;
    }


    // NOTIFICATION, INSERT, LOAD
    /**
     * Üzenetek/notifications
     */
    public boolean insertMessagesJSON(JSONArray allMessages) {
        // The write happens on a background thread and true is returned at once, so an immediate
        // loadMessagesFromDB may still see the previous messages.
        new InsertMessagesDataFromRestApi(allMessages).execute();
        return true;
    }

    /**
     * Rebuilds Message objects from every stored row, each holding a JSON array in column 1;
     * normally there is one row. A row whose JSON fails partway keeps the messages already added
     * from it and skips the rest.
     */
    public ArrayList<Message> loadMessagesFromDB() {
        SQLiteDatabase db = this.DBHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM bud_messages", null);
        cursor.moveToFirst();
        ArrayList<Message> allMessages = new ArrayList<>();
        while (!cursor.isAfterLast()) {
            try {
                JSONArray jsonArray = new JSONArray(cursor.getString(1));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject m = jsonArray.getJSONObject(i);
                    allMessages.add(new Message(m));
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }

        cursor.close();
        close_db();
        return allMessages;
    }

    /**
     * An inner class, so it uses the outer instance's DBHelper and logger; each instance is meant
     * to be executed once.
     */
    public class InsertMessagesDataFromRestApi extends AsyncTask<Void, Void, Void> {
        private JSONArray allMessages;

        public InsertMessagesDataFromRestApi(JSONArray allMessages) {
            this.allMessages = allMessages;
        }

        @Override
        protected Void doInBackground(Void... params) {
            SQLiteDatabase db = DBHelper.getWritableDatabase();
            ContentValues args = new ContentValues();

            // The whole array is stored as one text value, replacing the earlier one.
            args.put("mydata", allMessages.toString());
            // Here delete and insert are separate statements, so a reader between them finds no
            // message row.
            db.execSQL("DELETE from bud_messages");

            db.insert("bud_messages", null, args);
            logger.showLog("reallysaved getallmessages");
            return null;
        }
    }

    // Coupons, insert, loading
    /**
     * Kuponok
     */
    public boolean insertCouponsJSON(JSONArray allCoupons) {

        /*
            Ha ugyan azzal az id-val van a kupon akkor updatelunk
         */
        ArrayList<Coupon> newCouponsArray = new ArrayList<Coupon>();
        // Builds the new coupon list, reusing an existing Coupon object whenever its id matches,
        // so objects already handed out get the new field values. Missing keys default to "",
        // false, 0 or an empty JSONObject. An element without "id" is dropped when couponsArray is
        // non-empty, because the id lookup throws; when it is empty, the element is kept with id
        // "".
        for (int i = 0; i < allCoupons.length(); i++) {
            // Parsing json object response
            // response will be a json object
            Coupon n = new Coupon();
            JSONObject coupon = null;
            try {
                coupon = allCoupons.getJSONObject(i);
                // If several existing coupons share the id, the last one found is reused.
                for (int j = 0; j < this.couponsArray.size(); j++)
                {
                    if (couponsArray.get(j).id.equals(coupon.getString("id")))
                    {
                        n = couponsArray.get(j);
                    }
                }
                n.id = coupon.has("id") ? coupon.getString("id") : "";
                n.createdAt = coupon.has("created_at") ? coupon.getString("created_at") : "";
                n.updatedAt = coupon.has("updated_at") ? coupon.getString("updated_at") : "";
                n.name = coupon.has(Coupons.NAME.getName()) ? coupon.getString(Coupons.NAME.getName()) : "";
                n.lang = coupon.has(Coupons.LANG.getName()) ? coupon.getString(Coupons.LANG.getName()) : "";
                n.isMain = coupon.has(Coupons.IS_MAIN.getName()) ? coupon.getBoolean(Coupons.IS_MAIN.getName()) : false;
                n.images = coupon.has(Coupons.IMAGES.getName()) ? coupon.getJSONObject(Coupons.IMAGES.getName()) : new JSONObject();
                n.serviceId = coupon.has(Coupons.SERVICE_ID.getName()) ? coupon.getString(Coupons.SERVICE_ID.getName()) : "";
                n.categoryId = coupon.has(Coupons.CATEGORY_ID.getName()) ? coupon.getString(Coupons.CATEGORY_ID.getName()) : "";
                n.description = coupon.has(Coupons.DESCRIPTION.getName()) ? coupon.getString(Coupons.DESCRIPTION.getName()) : "";
                n.validAfter = coupon.has(Coupons.VALID_AFTER.getName()) ? coupon.getString(Coupons.VALID_AFTER.getName()) : "";
                n.validBefore = coupon.has(Coupons.VALID_BEFORE.getName()) ? coupon.getString(Coupons.VALID_BEFORE.getName()) : "";
                n.couponOrder = coupon.has(Coupons.COUPON_ORDER.getName()) ? coupon.getInt(Coupons.COUPON_ORDER.getName()) : 0;
                n.link = coupon.has(Coupons.LINK.getName()) ? coupon.getString(Coupons.LINK.getName()) : "";
                newCouponsArray.add(n);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The in-memory list is replaced before the background write starts, so getCoupons sees
        // the new data at once even though the table is updated later.
        this.couponsArray = newCouponsArray;
        new InsertCouponsDataFromRestApi(allCoupons).execute();
        return true;
    }

    /**
     * Aszinkron DATABASE WRITER THREAD / INSERTING THE COUPONS DATA FROM THE BACK-END
     */
    public class InsertCouponsDataFromRestApi extends AsyncTask<Void, Void, Void> {
        /**
         * The JSON array is serialized when the task runs, not when it is created.
         */
        private JSONArray allCoupons;

        public InsertCouponsDataFromRestApi(JSONArray allCoupons) {
            this.allCoupons = allCoupons;
        }

        @Override
        protected Void doInBackground(Void... params)
        {
            // Delete and insert run in one transaction, so a loadCouponsFromDB call never finds
            // the table empty between them.
            SQLiteDatabase db = DBHelper.getWritableDatabase();
            ContentValues args = new ContentValues();

            args.put("mydata", allCoupons.toString());
            db.beginTransaction();
            db.execSQL("DELETE from bud_coupons");

            db.insert("bud_coupons", null, args);
            db.setTransactionSuccessful();
            db.endTransaction();
            logger.showLog("reallysaved getallcoupon");
            return null;
        }
    }

    /**
     * Rebuilds couponsArray from the stored row, creating new Coupon objects with the same
     * defaults as insertCouponsJSON; it should run before getCoupons when the list is empty. An
     * empty table gives an empty list.
     */
    public void loadCouponsFromDB() {
        SQLiteDatabase db = this.DBHelper.getWritableDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM bud_coupons", null);
        cursor.moveToFirst();
        ArrayList<Coupon> allCoupons = new ArrayList<>();

        while (!cursor.isAfterLast()) {
            try {
                JSONArray jsonArray = new JSONArray(cursor.getString(1));
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject coupon = jsonArray.getJSONObject(i);
                    Coupon n = new Coupon();
                    n.id = coupon.has("id") ? coupon.getString("id") : "";
                    n.createdAt = coupon.has("created_at") ? coupon.getString("created_at") : "";
                    n.updatedAt = coupon.has("updated_at") ? coupon.getString("updated_at") : "";
                    n.name = coupon.has(Coupons.NAME.getName()) ? coupon.getString(Coupons.NAME.getName()) : "";
                    n.lang = coupon.has(Coupons.LANG.getName()) ? coupon.getString(Coupons.LANG.getName()) : "";
                    n.isMain = coupon.has(Coupons.IS_MAIN.getName()) ? coupon.getBoolean(Coupons.IS_MAIN.getName()) : false;
                    n.images = coupon.has(Coupons.IMAGES.getName()) ? coupon.getJSONObject(Coupons.IMAGES.getName()) : new JSONObject();
                    n.serviceId = coupon.has(Coupons.SERVICE_ID.getName()) ? coupon.getString(Coupons.SERVICE_ID.getName()) : "";
                    n.categoryId = coupon.has(Coupons.CATEGORY_ID.getName()) ? coupon.getString(Coupons.CATEGORY_ID.getName()) : "";
                    n.description = coupon.has(Coupons.DESCRIPTION.getName()) ? coupon.getString(Coupons.DESCRIPTION.getName()) : "";
                    n.validAfter = coupon.has(Coupons.VALID_AFTER.getName()) ? coupon.getString(Coupons.VALID_AFTER.getName()) : "";
                    n.validBefore = coupon.has(Coupons.VALID_BEFORE.getName()) ? coupon.getString(Coupons.VALID_BEFORE.getName()) : "";
                    n.couponOrder = coupon.has(Coupons.COUPON_ORDER.getName()) ? coupon.getInt(Coupons.COUPON_ORDER.getName()) : 0;
                    n.link = coupon.has(Coupons.LINK.getName()) ? coupon.getString(Coupons.LINK.getName()) :"";
                    allCoupons.add(n);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            cursor.moveToNext();
        }
        // The list is replaced only after every row has been read, so readers never see a partly
        // filled list.
        this.couponsArray = allCoupons;
        cursor.close();
        close_db();
    }

    /**
     * insertCouponsJSON and loadCouponsFromDB replace this list.
     */
    public ArrayList<Coupon> couponsArray = new ArrayList<>();

    /**
     * Returns the coupons that match the language and category and are valid now, with both bounds
     * inclusive. Coupons whose dates cannot be parsed, including empty strings, are skipped.
     */
    public ArrayList<Coupon> getCoupons(String categoryId, String lang) {
        ArrayList<Coupon> allCoupons = new ArrayList<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy.MM.dd HH:mm", Locale.getDefault());
        Date current = new Date();
        for (int i = 0; i < couponsArray.size(); i++) {
            Coupon actual = couponsArray.get(i);
            try {
                // Dashes become dots so a value shaped like "YYYY-MM-DD HH:mm" fits the
                // "yyyy.MM.dd HH:mm" pattern; values already using dots parse unchanged.
                Date validAfter = format.parse(actual.validAfter.replace("-", "."));
                Date validBefore = format.parse(actual.validBefore.replace("-", "."));
                // compareTo <= 0 and >= 0 keep a coupon whose start or end equals the current
                // minute.
                if (actual.lang.equals(lang) && actual.categoryId.equals(categoryId) && validAfter.compareTo(current) <= 0 && validBefore.compareTo(current) >= 0) {
                    allCoupons.add(actual);
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return allCoupons;
    }

    /**
     * Returns the first coupon with this id, or null when none matches.
     */
    public Coupon getCoupon (String id){
        for (int i = 0; i < couponsArray.size(); i++)
        {
            if (couponsArray.get(i).id.equals(id))
                return couponsArray.get(i);
        }
        return null;
    }

    /**
     * Returns the first coupon for the service that is valid now, or null. Unlike getCoupons,
     * dates are parsed with dashes directly and both bounds are strict, so a coupon starting or
     * ending at the current instant is not returned.
     */
    public Coupon getServiceCoupon(String serviceId) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        final Date current = new Date();
        for (int i = 0; i < couponsArray.size(); i++) {
            Coupon actual = couponsArray.get(i);
            try {
                Date validAfter = format.parse(actual.validAfter);
                Date validBefore = format.parse(actual.validBefore);
                if (actual.serviceId.equals(serviceId) && validAfter.compareTo(current) < 0 && validBefore.compareTo(current) > 0) {
                    return actual;
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }

        return null;
    }
    /**
     *  vége kuponok - ezek az "akciók"
     */

    // News, insert
    /**
     * Hírek
     */
    public boolean insertNews(JSONArray newsArray) {
        // Replaces all news: the table is emptied and its id counter reset, then each article is
        // inserted. The modified-at, published-at, CMS, images and banners fields default to "";
        // any other missing field, or a non-integer active or main flag, skips that article.
        SQLiteDatabase db = this.DBHelper.getWritableDatabase();
        db.execSQL("DELETE from bud_news");
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='bud_news';");
        for (int i = 0; i < newsArray.length(); i++) {
            ContentValues args = new ContentValues();
            try {
                JSONObject jsonObject = newsArray.getJSONObject(i);

                args.put(News.OBJECTID.getName(), jsonObject.getString(News.OBJECTID.getName()));
                args.put(News.ARTICLEID.getName(), jsonObject.getString(News.ARTICLEID.getName()));
                if (jsonObject.has(News.ARTICLEMODIFIEDAT.getName()))
                    args.put(News.ARTICLEMODIFIEDAT.getName(), jsonObject.getString(News.ARTICLEMODIFIEDAT.getName()));
                else
                    args.put(News.ARTICLEMODIFIEDAT.getName(), "");

                if (jsonObject.has(News.ARTICLEPUBLISHEDAT.getName()))
                    args.put(News.ARTICLEPUBLISHEDAT.getName(), jsonObject.getString(News.ARTICLEPUBLISHEDAT.getName()));
                else
                    args.put(News.ARTICLEPUBLISHEDAT.getName(), "");

                args.put(News.BODY.getName(), jsonObject.getString(News.BODY.getName()));
                if (jsonObject.has(News.CMS_JSON.getName()))
                    args.put(News.CMS_JSON.getName(), jsonObject.getString(News.CMS_JSON.getName()));
                else
                    args.put(News.CMS_JSON.getName(), "");

                args.put(News.COLUMN.getName(), jsonObject.getString(News.COLUMN.getName()));
                args.put(News.IMAGE.getName(), jsonObject.getString(News.IMAGE.getName()));

                if (jsonObject.has(News.IMAGES.getName()))
                    args.put(News.IMAGES.getName(), jsonObject.getString(News.IMAGES.getName()));
                else
                    args.put(News.IMAGES.getName(), "");

                // Both flags are stored as integers, which getAllNews and getMainNews compare with
                // 0 and 1.
                args.put(News.IS_ACTIVE.getName(), jsonObject.getInt(News.IS_ACTIVE.getName()));
                args.put(News.IS_MAIN.getName(), jsonObject.getInt(News.IS_MAIN.getName()));
                args.put(News.KEYWORDS.getName(), jsonObject.getString(News.KEYWORDS.getName()));
                args.put(News.LANG.getName(), jsonObject.getString(News.LANG.getName()));
                if (jsonObject.has(News.BANNERS.getName()))
                    args.put(News.BANNERS.getName(), jsonObject.getString(News.BANNERS.getName()));
                else
                    args.put(News.BANNERS.getName(), "");

                args.put(News.LEAD.getName(), jsonObject.getString(News.LEAD.getName()));
                args.put(News.TITLE.getName(), jsonObject.getString(News.TITLE.getName()));
                args.put(News.TYPE.getName(), jsonObject.getString(News.TYPE.getName()));
                args.put(News.URL.getName(), jsonObject.getString(News.URL.getName()));
                args.put(News.THUMBNAIL_IMAGE_URL.getName(), jsonObject.getString(News.THUMBNAIL_IMAGE_URL.getName()));

                db.insert("bud_news", null, args);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        close_db();
        return true;
    }
    /**
     * Returns every article with is_main 0, for all languages and regardless of the active flag;
     * the caller closes the cursor.
     */
    public Cursor getAllNews(){

        SQLiteDatabase db = this.DBHelper.getReadableDatabase();
        String aquery = "select * from " + "bud_news"+ " where " +  News.IS_MAIN.getName() + " = 0 ";
        Cursor myCursor = db.rawQuery(aquery, null);
        close_db();
        return myCursor;
    }

    /**
     * Returns at most one main article, the one with the greatest published-at value. The column
     * is text, so the order is by string comparison, and callers read the five columns by position
     * in the order listed.
     */
    public Cursor getMainNews(){

        SQLiteDatabase db = this.DBHelper.getReadableDatabase();
        String aquery = "select " + News.TITLE.getName() + ", " + News.LEAD.getName() + ", " + News.ARTICLEPUBLISHEDAT.getName() + ", " + News.OBJECTID.getName() + ", " + News.IMAGE.getName() + " from " + "bud_news"+ " WHERE " +  News.IS_MAIN.getName() + " = 1 order by "  + News.ARTICLEPUBLISHEDAT.getName() +" DESC limit 1" ;
        Cursor myCursor = db.rawQuery(aquery, null);
        close_db();
        return myCursor;
    }

    /**
     * Returns the article with this objectid as an open cursor, with eight columns in the order
     * listed.
     */
    public Cursor getNews(String objectid){
        SQLiteDatabase db = this.DBHelper.getReadableDatabase();

        String aquery         = "select "+ News.OBJECTID.getName() +", " + News.BODY.getName() + ", " + News.BANNERS.getName() + ", "+ News.LEAD.getName() + ", " + News.TITLE.getName() + ", " +  News.ARTICLEPUBLISHEDAT.getName() + ", " + News.IMAGE.getName() +  ", "+ News.CMS_JSON.getName() + " from " + "bud_news"+ " WHERE " +  News.OBJECTID.getName() +  " = ?" ;

        Cursor myCursor = db.rawQuery(aquery, new String[]{String.valueOf(objectid)});

        close_db();

        return myCursor;
    }
    /**
     * Vége - Hírek
     */

    /**
     * Pages
     */

    public synchronized boolean insertPages(JSONArray jsonArray) {
        // Synchronized on the same lock as fillPages. The whole page array is stored as one row,
        // and the in-memory list is then rebuilt from it so getPage sees the new pages.
        SQLiteDatabase db = this.DBHelper.getWritableDatabase();
        db.execSQL("DELETE from bud_pages");
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='bud_pages';");
        db.execSQL("DELETE FROM bud_pages");
        // The JSON text is bound as a parameter, so apostrophes in page text are kept. The whole
        // array is kept as one row.
        db.execSQL("INSERT INTO bud_pages (data) VALUES (?)", new Object[]{jsonArray.toString()});
        // Rebuilds pages from the row just written; without it, lookups would keep the old list.
        fillPages();

        return true;
    }

    /**
     * Replaced with a new list at the start of each fillPages call, so a caller holding the old
     * reference keeps the old pages.
     */
    public ArrayList<Page> pages = new ArrayList<>();
    /**
     * Parses every stored row as a JSON array of pages. Each page needs all nine fields; a missing
     * one throws and abandons the rest of that row, keeping the pages already added.
     */
    public synchronized void fillPages() {
        SQLiteDatabase db = this.DBHelper.getWritableDatabase();
        pages = new ArrayList<>();
        Cursor cursor = db.rawQuery("SELECT * FROM bud_pages", null);

        // getCount is called before the null check, so the cursor must be non-null here.
        Log.e("fillpages", "fillpages count "+ cursor.getCount());

        if(cursor != null && cursor.getCount() > 0)
        {
            cursor.moveToFirst();
            int indexOfData = cursor.getColumnIndex("data");
            while (!cursor.isAfterLast()) {
                JSONObject page = new JSONObject();
                try {
                    JSONArray jsonArray = new JSONArray(cursor.getString(indexOfData));

                    for (int i = 0; i < jsonArray.length(); i++) {
                        page = jsonArray.getJSONObject(i);
                        Page n = new Page();
                        n.title = page.getString(Page.TITLE);
                        n.link_page = page.getString(Page.LINK_PAGE);
                        n.body = page.getJSONArray(Page.BODY);
                        n.objectId = page.getString(Page.OBJECTID);
                        n.lead = page.getString(Page.LEAD);
                        n.image = page.getString(Page.IMAGE);
                        n.menu_reference = page.getString(Page.MENU_REFERENCE);
                        n.banners = page.getJSONArray(Page.BANNERS);
                        n.lang = page.getString(Page.LANG);
                        pages.add(n);
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                cursor.moveToNext();
            }
        }
        cursor.close();
    }

    /**
     * Fills the list lazily when it is empty, then returns the first page whose menu reference and
     * language both match exactly, or null. With an empty table, fillPages runs again on every
     * call.
     */
    public Page getPage(String menu_reference, String lang) {
        if(pages.size() == 0)
           fillPages();


        for(int i = 0; i < pages.size(); i++) {
            Log.d("BN", " " +  pages.get(i).menu_reference + " " + pages.get(i).lang);
            if (pages.get(i).menu_reference.equals(menu_reference) && pages.get(i).lang.equals(lang) ) {
                return pages.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the direct children of a menu reference. For "a_b", menuOrder is 2; "a_b_c" passes
     * because its prefix is "a_b_" and it splits into 3 parts (3 - 1 = 2), while "a_b_c_d" gives 4
     * - 1 = 3 and "a_bc" is too short, so both are left out.
     */
    public ArrayList<Page> getSubmenus(String menu_reference, String lang) {
        ArrayList<Page> returnArray = new ArrayList<>();
        if(pages.size() == 0)
            fillPages();

        int menuOrder = menu_reference.split("_").length;

        for(int i = 0; i < pages.size(); i++) {
            String currentMenu = pages.get(i).menu_reference;
            // The length check ensures the substring below stays within currentMenu.
            if(currentMenu.length() > menu_reference.length() + 1) {
                String subInitMenu = currentMenu.substring(0, menu_reference.length() + 1 );
                if ( subInitMenu.contains( menu_reference + "_" ) &&  ((currentMenu.split("_").length) - 1 == menuOrder) && pages.get(i).lang.equals(lang)) {
                    returnArray.add( pages.get(i));

                }
            }
        }

        return returnArray;
    }

    /**
     * Returns the banners of the first page with this menu reference in any language, as JSON
     * text.
     */
    public String getBannerString(String menuReference) {
        // bud_pages holds all pages as one JSON row, so the banners come from the parsed pages.
        if(pages.size() == 0)
            fillPages();
        for(int i = 0; i < pages.size(); i++) {
            if (pages.get(i).menu_reference.equals(menuReference)) {
                return pages.get(i).banners.toString();
            }
        }
        // No page with that menu reference comes back as "[]".
        return "[]";
    }

    /**
     * Services
     */
    public boolean insertServicesNew(JSONArray allServices, Context myContext) {
        // Replaces all services inside one transaction, using a compiled insert with one row per
        // place; each place's phone, floor, floor name and coordinates are copied onto the service
        // object, and a service with no places gets one row. After the commit it downloads each
        // place's pictogram into the cache directory; because of these network reads it must run
        // off the main thread.
        SQLiteDatabase db = this.DBHelper.getWritableDatabase();
        // The delete and the inserts commit together, so a reader never finds the table empty.
        db.beginTransaction();
        db.execSQL("DELETE from bud_services");
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='bud_services';");
        // The nineteen column names here match bind indexes 1 to 19 below, in order.
        String sqlToCompile = "INSERT INTO bud_services (" +

            Services.OBJECTID.getName() + "," +
            Services.CREATEDAT.getName() + ", " +
           Services.UPDATEDAT.getName() +", " +
            Services.TYPE.getName() + ", " +
           Services.X.getName() + ", " +
            Services.Y.getName() + ", " +
            Services.FLOOR.getName() + ", " +
           Services.NAME.getName() + ", " +
            Services.DESCRIPTION.getName() + ", " +
            Services.IMAGES.getName() + ", " +
            Services.PHONE.getName() + ", " +
            Services.WEBSITE.getName() + ", " +
            Services.OPEN.getName() + ", " +
            Services.BANNERS.getName() + ", " +
            Services.LANG.getName() + ", " +
            Services.COUPONS.getName() + ", " +
            Services.PLACES.getName() + ", " +
            Services.FLOOR_NAME.getName() + ", " +
            Services.IMAGENAME.getName() +")" +
                "VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,? ) ;";
        SQLiteStatement stmt = db.compileStatement(sqlToCompile);
        File cacheDir = myContext.getCacheDir();
        // A child with an empty name resolves to the cache directory itself.
        File cachedir_images = new File(cacheDir, "");
        Log.e(getClass().getName(), "insertservices 1");


        // one row per place; a JSON or database error skips the rest of that service
        for (int i = 0; i < allServices.length(); i++)
        {
            try
            {
                JSONObject serviceJSON = allServices.getJSONObject(i);
                // getJSONArray throws when the places key is missing, so such a service gets no
                // row and is only logged.
                if(serviceJSON.getJSONArray(Services.PLACES.getName()) != null)
                {
                    JSONArray placesArray = serviceJSON.getJSONArray("places");

                    int placesLen = placesArray.length();

                    if (placesLen > 0)
                    {
                        for (int j = 0; j < placesLen; j++) {
                            JSONObject part = placesArray.getJSONObject(j);
                            // serviceJSON is changed in place, so the caller's array keeps the
                            // values of the last place; a key absent from the place is stored as
                            // "".
                            if(part.has("phone"))
                                serviceJSON.put(Services.PHONE.getName(),part.get("phone").toString());
                            else
                                serviceJSON.put(Services.PHONE.getName(),"");

                            if(part.has("floor"))
                                serviceJSON.put(Services.FLOOR.getName(),part.get("floor").toString());
                            else
                                serviceJSON.put(Services.FLOOR.getName(),"");

                            if(part.has("floor_name"))
                                serviceJSON.put(Services.FLOOR_NAME.getName(),part.get("floor_name").toString());
                            else
                                serviceJSON.put(Services.FLOOR_NAME.getName(),"");

                            if(part.has("x"))
                                serviceJSON.put(Services.X.getName(),part.get("x").toString());
                            else
                                serviceJSON.put(Services.X.getName(),"");

                            if(part.has("y"))
                                serviceJSON.put(Services.Y.getName(),part.get("y").toString());
                            else
                                serviceJSON.put(Services.Y.getName(),"");

                            // For objectid "abc" and place index 1 this gives "abc-1", which
                            // matches the pictogram file "abc-1.png" written by the download loop.
                            serviceJSON.put(Services.IMAGENAME.getName(),serviceJSON.getString(Services.OBJECTID.getName())+ "-" +j );


                            Log.e("inserting service","inserting service " + serviceJSON.toString());
                            // Every bound field must exist on the service object; a missing one
                            // throws, and the remaining places of this service are skipped while
                            // rows already executed stay.
                            stmt.bindString(1, serviceJSON.getString(Services.OBJECTID.getName()));
                            stmt.bindString(2, serviceJSON.getString(Services.CREATEDAT.getName()));
                            stmt.bindString(3, serviceJSON.getString(Services.UPDATEDAT.getName()));
                            stmt.bindString(4, serviceJSON.getString(Services.TYPE.getName()));
                            stmt.bindString(5, serviceJSON.getString(Services.X.getName()));
                            stmt.bindString(6, serviceJSON.getString(Services.Y.getName()));
                            stmt.bindString(7, serviceJSON.getString(Services.FLOOR.getName()));
                            stmt.bindString(8, serviceJSON.getString(Services.NAME.getName()));
                            stmt.bindString(9, serviceJSON.getString(Services.DESCRIPTION.getName()));
                            stmt.bindString(10, serviceJSON.getString(Services.IMAGES.getName()));
                            stmt.bindString(11, serviceJSON.getString(Services.PHONE.getName()));
                            stmt.bindString(12, serviceJSON.getString(Services.WEBSITE.getName()));
                            stmt.bindString(13, serviceJSON.getString(Services.OPEN.getName()));
                            stmt.bindString(14, serviceJSON.getString(Services.BANNERS.getName()));
                            stmt.bindString(15, serviceJSON.getString(Services.LANG.getName()));
                            stmt.bindString(16, serviceJSON.getString(Services.COUPONS.getName()));
                            stmt.bindString(17, serviceJSON.getString(Services.PLACES.getName()));
                            stmt.bindString(18, serviceJSON.getString(Services.FLOOR_NAME.getName()));
                            stmt.bindString(19, serviceJSON.getString(Services.IMAGENAME.getName()));
                            stmt.execute();
                            // Clearing the bindings lets the statement be reused for the next row.
                            stmt.clearBindings();
                        }

                    }
                    else
                    {
                        // With an empty places array the place fields must already exist on the
                        // service object itself, or the service is skipped.
                        serviceJSON.put(Services.IMAGENAME.getName(),"");
                        Log.e("inserting service","inserting service " + serviceJSON.toString());
                        stmt.bindString(1, serviceJSON.getString(Services.OBJECTID.getName()));
                        stmt.bindString(2, serviceJSON.getString(Services.CREATEDAT.getName()));
                        stmt.bindString(3, serviceJSON.getString(Services.UPDATEDAT.getName()));
                        stmt.bindString(4, serviceJSON.getString(Services.TYPE.getName()));
                        stmt.bindString(5, serviceJSON.getString(Services.X.getName()));
                        stmt.bindString(6, serviceJSON.getString(Services.Y.getName()));
                        stmt.bindString(7, serviceJSON.getString(Services.FLOOR.getName()));
                        stmt.bindString(8, serviceJSON.getString(Services.NAME.getName()));
                        stmt.bindString(9, serviceJSON.getString(Services.DESCRIPTION.getName()));
                        stmt.bindString(10, serviceJSON.getString(Services.IMAGES.getName()));
                        stmt.bindString(11, serviceJSON.getString(Services.PHONE.getName()));
                        stmt.bindString(12, serviceJSON.getString(Services.WEBSITE.getName()));
                        stmt.bindString(13, serviceJSON.getString(Services.OPEN.getName()));
                        stmt.bindString(14, serviceJSON.getString(Services.BANNERS.getName()));
                        stmt.bindString(15, serviceJSON.getString(Services.LANG.getName()));
                        stmt.bindString(16, serviceJSON.getString(Services.COUPONS.getName()));
                        stmt.bindString(17, serviceJSON.getString(Services.PLACES.getName()));
                        stmt.bindString(18, serviceJSON.getString(Services.FLOOR_NAME.getName()));
                        stmt.bindString(19, serviceJSON.getString(Services.IMAGENAME.getName()));
                        stmt.execute();
                        stmt.clearBindings();
                    }

                }
            } catch (JSONException | SQLException e) {
                e.printStackTrace();
            }

        }
        // Committing before the downloads means the database is not held in a transaction during
        // network reads.
        db.setTransactionSuccessful();
        db.endTransaction();
        // The statement is closed only after the transaction ends.
        stmt.close();
        // download the pictogram of each place into the cache directory
        for (int i = 0; i < allServices.length(); i++)
        {
            try
            {
                JSONObject serviceJSON = allServices.getJSONObject(i);
                if(serviceJSON.getJSONArray(Services.PLACES.getName()) != null)
                {
                    JSONArray placesArray = serviceJSON.getJSONArray("places");

                    int placesLen = placesArray.length();

                    if (placesLen > 0)
                    {
                        for (int j = 0; j < placesLen; j++) {
                            JSONObject part = placesArray.getJSONObject(j);


                            if(part.has("pictogram"))
                            {
                                // The file name uses the same objectid and index scheme as the
                                // imagename column, so the stored row can find its picture.
                                String url = part.getString("pictogram");
                                String fname = serviceJSON.getString(Services.OBJECTID.getName()) +"-" + j + ".png";
                                File alap = new File(cachedir_images, fname);
                                try {
                                    URL url2 = new URL(url);
                                    // A bad URL or failed download is logged and only that picture
                                    // is skipped.
                                    Utils.CopyStream(url2.openStream(), new FileOutputStream(alap));
                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }


                            }
                        }

                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Returns true in every case; failed rows and downloads are only logged.
        close_db();
        return true;
    }

    /**
     * Grouping by objectid gives one row per service, even though each place has its own row; the
     * result is sorted by name and covers every language.
     */
    public Cursor getAllItems(String type) {

        SQLiteDatabase db = this.DBHelper.getReadableDatabase();
        String aquery  = "select " + Services.OBJECTID.getName() + ", " +  Services.IMAGES.getName() + ", " + Services.LANG.getName() + " from " + "bud_services"+ " where " +  Services.TYPE.getName() + " = ? " + "group by " + Services.OBJECTID.getName() +  " order by " + Services.NAME.getName() +" ASC" ;

        Cursor myCursor = db.rawQuery(aquery, new String[]{String.valueOf(type)});
        close_db();
        return myCursor;
    }

    /**
     * Returns all rows of the service, one per place, as an open cursor.
     */
    public Cursor getItem(String objectid){
        SQLiteDatabase db = this.DBHelper.getReadableDatabase();
        String aquery  = "select * from " + "bud_services"+ " where " +  Services.OBJECTID.getName() + " = ?" ;
        Cursor myCursor = db.rawQuery(aquery, new String[]{String.valueOf(objectid)});
        close_db();
        return myCursor;
    }

    /**
     * Looks rows up by the idc column, which the constructor ensures exists.
     */
    public Cursor getItemFromId(String id){

        SQLiteDatabase db = this.DBHelper.getReadableDatabase();

        String  aquery = "select * from " + "bud_services"+ " where " + "idc" + " = ?" ;

        Cursor myCursor = db.rawQuery(aquery, new String[]{String.valueOf(id)});
        close_db();
        return myCursor;
    }

    /**
     * Returns one phone value per place row of the service.
     */
    public Cursor getPhones(String code) {

        SQLiteDatabase db = this.DBHelper.getReadableDatabase();

        String aquery = "select " + Services.PHONE.getName() + " from " + "bud_services"+ " where " +  Services.OBJECTID.getName() + " = ?" ;

        Cursor myCursor = db.rawQuery(aquery, new String[]{String.valueOf(code)});

        close_db();

        return myCursor;
    }

    public Cursor getLocations(String code) {

        SQLiteDatabase db = this.DBHelper.getReadableDatabase();

        String aquery = "select " + Services.FLOOR_NAME.getName() + ", "  + Services.FLOOR +" from " + "bud_services"+ " where " +  Services.OBJECTID.getName() + " = ?" ;

        Cursor myCursor = db.rawQuery(aquery, new String[]{String.valueOf(code)});

        close_db();

        return myCursor;
    }

    /**
     * Maps the floor code to the stored floor name: 20 gives "arrival", 21 gives "departure", any
     * other value gives "mezzanine". Rows are grouped by name, so places sharing a name appear
     * once.
     */
    public Cursor getServices(int afloor, String category, String lang) {
        SQLiteDatabase db = this.DBHelper.getReadableDatabase();
        String afloorstr ;
        if(afloor == 20)
        {
            afloorstr = "arrival";
        }
        else
        {
            if(afloor == 21)
            {
                afloorstr = "departure";
            }
            else
            {
                afloorstr = "mezzanine";
            }
        }

        // The floor name is built into the SQL text, but it can only be one of the three fixed
        // strings above; type and language are bound as parameters.
        String aquery  = "select * from " + "bud_services"+ " where type = ?" + " and floor = '" + afloorstr +"'" + " and lang = ?" +" group by "  +  Services.NAME.getName()  + " order by " + Services.NAME.getName()+ " asc" ;
        logger.showLog(aquery);
        Cursor myCursor = db.rawQuery(aquery, new String[]{String.valueOf(category), String.valueOf(lang)});
        close_db();
        return myCursor;
    }

    /**
     * Vége
     */

    /**
     *  Flights table
     */
    public boolean truncateFlightTable() {
        // Empties the flight detail table and restarts its id counter; getFlightData and related
        // queries read from it.
        SQLiteDatabase db = this.DBHelper.getWritableDatabase();
        db.execSQL("DELETE from bud_flights_base");
        db.execSQL("DELETE FROM SQLITE_SEQUENCE WHERE name='bud_flights_base';");
        return true;
    }

    /**
     * With null, the flight list is loaded from the cached row; otherwise the given list is saved
     * in the background and used directly. Direction 1 means arrival and any other value
     * departure; flag ma = 1 is today, else holnap = 1 tomorrow, else tegnap = 1 yesterday, and
     * flights with none of these appear only in flightsAll. For example direction 0 with holnap 1
     * goes to tomorrowDeparture.
     */
    public void buildFlights(JSONArray flights) throws JSONException {
        JSONArray todayArrival = new JSONArray();
        JSONArray yesterdayArrival = new JSONArray();
        JSONArray tomorrowArrival = new JSONArray();
        JSONArray todayDeparture = new JSONArray();
        JSONArray yesterdayDeparture = new JSONArray();
        JSONArray tomorrowDeparture = new JSONArray();
        JSONArray cachedFlights = new JSONArray();


        if(flights == null) // Ha meghívták DB-ből szedi ki
        {
            SQLiteDatabase db = this.DBHelper.getWritableDatabase();
            Cursor cursor = db.rawQuery("SELECT * FROM arteriesflights", null);
            cursor.moveToFirst();
            while (!cursor.isAfterLast())
            {
                // Only the last row is kept; if the cache table is empty, the list stays empty.
                cachedFlights = new JSONArray(cursor.getString(1));
                cursor.moveToNext();
            }
            cursor.close();
            close_db();
            flights = cachedFlights;
        }
        else
        {
            // The save starts before the split, so a JSONException below still leaves the new list
            // saved.
            new InsertFlightDataFromRestApi(flights).execute();
        }
        if (flights.length() > 0)
        {
            for (int i = 0; i < flights.length(); i++)
            {

                JSONObject flightObject = flights.getJSONObject(i);
                // A flight missing direction or a day flag makes this method throw before the
                // fields are assigned, so all seven keep their old values.
                int direction = flightObject.getInt(Flights.DIRECTION.getName());
                //arrival
                if(direction == 1)
                {
                    int dayFlag = flightObject.getInt(Flights.MA.getName());
                    if (dayFlag == 1 )
                    {
                        todayArrival.put(flightObject);
                    }
                    else
                    {
                        dayFlag = flightObject.getInt(Flights.HOLNAP.getName());
                        if (dayFlag == 1)
                        {
                            tomorrowArrival.put(flightObject);
                        }
                        else
                        {
                            dayFlag = flightObject.getInt(Flights.TEGNAP.getName());
                            if (dayFlag == 1)
                            {
                                yesterdayArrival.put(flightObject);
                            }
                        }
                    }
                }
                else
                {
                    int dayFlag = flightObject.getInt(Flights.MA.getName());
                    if (dayFlag == 1 )
                    {
                        todayDeparture.put(flightObject);
                    }
                    else
                    {
                        dayFlag = flightObject.getInt(Flights.HOLNAP.getName());
                        if (dayFlag == 1)
                        {
                            tomorrowDeparture.put(flightObject);
                        }
                        else
                        {
                            dayFlag = flightObject.getInt(Flights.TEGNAP.getName());
                            if (dayFlag == 1)
                            {
                                yesterdayDeparture.put(flightObject);
                            }
                        }
                    }
                }
            }
        }



        // All seven fields are assigned together only after every flight has been sorted.
        flightsTodayArrival = todayArrival;
        flightsYesterdayArrival = yesterdayArrival;
        flightsTomorrowArrival = tomorrowArrival;

        flightsTodayDeparture = todayDeparture;
        flightsYesterdayDeparture = yesterdayDeparture;
        flightsTomorrowDeparture = tomorrowDeparture;

        flightsAll = flights;

        logger.showLog("flightsall updated");

    }

    /**
     * Treats every given flight as an arrival without checking direction, and leaves flightsAll
     * and the departure arrays alone. An element with a missing day flag is skipped rather than
     * stopping the method.
     */
    public void buildFlightsArrival(JSONArray flights)
    {
        logger.showLog("arrivals refreshed");
        JSONArray todayArrival = new JSONArray();
        JSONArray yesterdayArrival = new JSONArray();
        JSONArray tomorrowArrival = new JSONArray();

        for(int i=0; i<flights.length(); i++)
        {
            try {

                JSONObject flightObject =  flights.getJSONObject(i);

                //arrival
                int dayFlag = flightObject.getInt(Flights.MA.getName());
                if (dayFlag == 1 )
                {
                    todayArrival.put(flightObject);
                }
                else
                {
                    dayFlag = flightObject.getInt(Flights.HOLNAP.getName());
                    if (dayFlag == 1)
                    {
                        tomorrowArrival.put(flightObject);
                    }
                    else
                    {
                        dayFlag = flightObject.getInt(Flights.TEGNAP.getName());
                        if (dayFlag == 1)
                        {
                            yesterdayArrival.put(flightObject);
                        }
                    }
                }




            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        flightsTodayArrival = todayArrival;
        flightsYesterdayArrival = yesterdayArrival;
        flightsTomorrowArrival = tomorrowArrival;



    }

    /**
     * Same as buildFlightsArrival but fills only the departure arrays; direction is not checked.
     */
    public void buildFlightsDeparture(JSONArray flights)
    {
        logger.showLog("departures refreshed");
        JSONArray todayDeparture = new JSONArray();
        JSONArray yesterdayDeparture = new JSONArray();
        JSONArray tomorrowDeparture = new JSONArray();
        for(int i=0; i<flights.length(); i++)
        {
            try {

                JSONObject flightObject =  flights.getJSONObject(i);

                //departure
                int dayFlag = flightObject.getInt(Flights.MA.getName());
                if (dayFlag == 1 )
                {
                    todayDeparture.put(flightObject);
                }
                else
                {
                    dayFlag = flightObject.getInt(Flights.HOLNAP.getName());
                    if (dayFlag == 1)
                    {
                        tomorrowDeparture.put(flightObject);
                    }
                    else
                    {
                        dayFlag = flightObject.getInt(Flights.TEGNAP.getName());
                        if (dayFlag == 1)
                        {
                            yesterdayDeparture.put(flightObject);
                        }
                    }
                }



            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        flightsTodayDeparture = todayDeparture;
        flightsYesterdayDeparture = yesterdayDeparture;
        flightsTomorrowDeparture = tomorrowDeparture;


    }

    /**
     * Builds a new flightsAll in which every entry with the same objectid is replaced by the given
     * flight. The day arrays still hold the old objects, and no table is written. If a read throws
     * partway, flightsAll stays as it was. Returns true in every case.
     */
    public boolean updateFlight(JSONObject flight){
        this.DBHelper.getWritableDatabase();

        try {
            JSONArray flightsAllUpdated = new JSONArray();
            for (int i = 0; i < flightsAll.length(); i++) {
                JSONObject currentFlight = flightsAll.getJSONObject(i);
                if (currentFlight.getString(Flights.OBJECTID.getName()).equals(flight.getString(Flights.OBJECTID.getName())))
                    currentFlight = flight;
                flightsAllUpdated.put(currentFlight);
            }
            flightsAll = flightsAllUpdated;
        } catch (JSONException e) {
            e.printStackTrace();
        }


        return true;
    }

    /**
     * Returns the first matching row's thirty columns as strings in the listed order, or an empty
     * list when no row matches.
     */
    public ArrayList<String> getFlightDataToArrayLIst(String objectid){
        SQLiteDatabase db = this.DBHelper.getReadableDatabase();
        String aquery  = "select jarat, jaratszam, honnan, terminal, tervezett_datumido, varhato_ido, tervezett_ido, megjegyzes, megjegyzes_eng, airline, airline_phone1, airline_website, belt, custom002, custom003, groundhandler_name, aircraft_type, custom004, custom005, tegnap, ma, holnap, gate, gotogate_datetime, gotogate_flag, gotogate_time, airline_webcheckin, checkin_range_allocated, custom001, direction " +
                " from " + "bud_flights_base"+ " WHERE " +  Flights.OBJECTID.getName() + " = ?" ;

        Cursor cursor = db.rawQuery(aquery, new String[]{String.valueOf(objectid)});
        ArrayList<String> dataList = new ArrayList<>();

        if (cursor != null && cursor.moveToFirst()) {
            for (int i = 0; i < cursor.getColumnCount(); i++) {
                dataList.add(i, cursor.getString(i));
            }
        }
        cursor.close();
        close_db();

        return dataList;
    }

    /**
     * Same thirty columns as getFlightDataToArrayLIst, but returned as an open cursor for the
     * caller to close.
     */
    public Cursor getFlightData(String objectid)
    {
        SQLiteDatabase db = this.DBHelper.getReadableDatabase();
        String aquery  = "select jarat, jaratszam, honnan, terminal, tervezett_datumido, varhato_ido, tervezett_ido, megjegyzes, megjegyzes_eng, airline, airline_phone1, airline_website, belt, custom002, custom003, groundhandler_name, aircraft_type, custom004, custom005, tegnap, ma, holnap, gate, gotogate_datetime, gotogate_flag, gotogate_time, airline_webcheckin, checkin_range_allocated, custom001, direction " +
                " from " + "bud_flights_base"+ " WHERE " +  Flights.OBJECTID.getName() + " = ?" ;
        logger.showLog(aquery);

        Cursor myCursor = db.rawQuery(aquery, new String[]{String.valueOf(objectid)});
        close_db();
        return myCursor;
    }

    /**
     * Returns the ten columns used for favorites in the order listed, as an open cursor.
     */
    public Cursor getFlightDataForFav(String objectid) {

        SQLiteDatabase db = this.DBHelper.getReadableDatabase();
        String aquery  = "select " + Flights.HONNAN.getName() + ", " + Flights.JARAT.getName() + ", " + Flights.JARATSZAM.getName() + ", " +
                Flights.TERVEZETT_IDO.getName() +  ", " + Flights.VARHATO_IDO.getName() + ", " + Flights.TERMINAL.getName() + ", " +
                Flights.MEGJEGYZES.getName() + ", " + Flights.MEGJEGYZES_ENG.getName() + ","+ Flights.OBJECTID.getName() + ", " +
                Flights.DIRECTION.getName() +
                " from " + "bud_flights_base"+ " where " +  Flights.OBJECTID.getName() + " = ?" ;
        Cursor myCursor = db.rawQuery(aquery, new String[]{String.valueOf(objectid)});
        close_db();
        return myCursor;
    }

    /**
     * Counts pairs of an arrival favorite and a flight in flightsAll with the same objectid. A
     * duplicated favorite row is counted once per copy, and a favorite whose flight is no longer
     * in flightsAll adds nothing. f_direction is text, hence the quoted '1'.
     */
    public int getCountArrivalFlight() {

        int count = 0;
        SQLiteDatabase db = this.DBHelper.getReadableDatabase();

        Cursor kedvencCursor =  db.rawQuery("select * from local_fav where f_direction = '1'", null);
        kedvencCursor.moveToFirst();
        while (!kedvencCursor.isAfterLast()) {
            for (int i = 0; i < flightsAll.length(); i++) {

                try {

                    JSONObject jo = flightsAll.getJSONObject(i);
                    if (jo.getString(Flights.OBJECTID.getName()).equals(kedvencCursor.getString(1)) ) {
                        count = count + 1;

                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
            kedvencCursor.moveToNext();

        }
        kedvencCursor.close();

        return count;


    }

    /**
     * Same counting as getCountArrivalFlight, but for favorites stored with direction '0'.
     */
    public int getCountDeparturesFlight() {
        int count = 0;

        SQLiteDatabase db = this.DBHelper.getReadableDatabase();

        Cursor kedvencCursor = db.rawQuery("select * from local_fav where f_direction = '0'", null);

        kedvencCursor.moveToFirst();
        while (!kedvencCursor.isAfterLast()) {
            for (int i = 0; i < flightsAll.length(); i++) {

                try {

                    JSONObject jo = flightsAll.getJSONObject(i);
                    if (jo.getString(Flights.OBJECTID.getName()).equals(kedvencCursor.getString(1))) {
                        count = count + 1;
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            kedvencCursor.moveToNext();
        }
        kedvencCursor.close();


        return count;

    }

    /**
     * Checks only the in-memory flightsAll, not a table; the loop keeps going after a match, and
     * entries without an objectid are skipped.
     */
    public boolean isFlightInDatabase(String objectid){
        boolean isInDatabase = false;

        for (int i = 0; i < flightsAll.length(); i++) {

            try {

                JSONObject jo = flightsAll.getJSONObject(i);
                if (jo.getString(Flights.OBJECTID.getName()).equals(objectid)) {
                    isInDatabase = true;

                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return isInDatabase;
    }



    /**
     * Aszinkron DATABASE WRITER THREAD / INSERTING THE FLIGHT DATA FROM THE BACK-END
     *
     */
    public class InsertFlightDataFromRestApi extends AsyncTask<Void, Void, Void> {
        /**
         * Runs on a background thread and replaces the cached flight row that buildFlights(null)
         * reads later.
         */
        private JSONArray allFlights;

        public InsertFlightDataFromRestApi(JSONArray allFlights) {
            this.allFlights = allFlights;
        }


        @Override
        protected Void doInBackground(Void... params) {
            SQLiteDatabase db = DBHelper.getWritableDatabase();
            ContentValues args = new ContentValues();

            args.put("mydata", allFlights.toString());
            // Deleting first keeps the cache at one row, so buildFlights reads the newest list.
            db.execSQL("DELETE from arteriesflights");
            db.insert("arteriesflights", null, args);
            logger.showLog("reallysaved");
            return null;
        }
    }


}
