/*
 * Keeps a favourite in step between the local database and the server, then reports on the UI
 * thread whether the server answered. The constructor fixes the object id, type, action and
 * permission flag, and works out the language once. On save, a flight is looked up in the cached
 * flight array and stored with its display fields, while other types store only id and type. On
 * delete, the local row is removed first. Either action then sends the same JSON body to
 * api/favourite, and the delete request is made with the DELETE flag on.
 */
package com.calveza.airport.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calveza.airport.R;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.enums.FavoriteType;
import com.calveza.airport.enums.Flights;
import com.calveza.airport.utils.JSONfunctions;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;

import groovyx.net.http.URIBuilder;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adds or removes a favourite both in the local database and on the server. methode must be "save"
 * or "delete". Any other value does nothing, and the listener receives false.
 */
public class SaveFavirteTask extends AsyncTask<Void, String, Void> {
    private Context mContext;
    private SpecLogger logger = new SpecLogger(getClass().getSimpleName());
    private OnTaskCompleted listener;
    /** True only when the server answered the request. */
    private boolean result;
    private String objectId;
    private String type;
    private String methode;
    private DBBudSQLLiteDatabase db_bud;
    private boolean isUserAllowed;
    private String lang;

    public SaveFavirteTask(Context context, String objectId, String type, String methode, OnTaskCompleted listener, boolean isUserAllowed) {
        mContext = context;
        this.listener = listener;
        this.objectId = objectId;
        this.type = type;
        this.isUserAllowed = isUserAllowed;
        this.methode = methode;

        // Fetched once here, so doInBackground can use it without the context.
        db_bud = DBBudSQLLiteDatabase.getInstance(mContext);

        // Falls back to "hu" if looking up the resource throws a NullPointerException. That value
        // also selects the Hungarian note column below.
        try {
            lang = mContext.getResources().getString(R.string.lang);
        } catch (NullPointerException ex) {
            lang = "hu";
        }
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        if (methode.equals("save")) {
            // A flight needs its details copied into the local row, so the cached flightsAll array
            // is scanned for the first entry whose object id matches.
            if (type.equals(FavoriteType.FLIGHT.getName())) {
                try {
                    JSONObject flight = null;
                    if (db_bud.flightsAll != null) {
                        for (int i = 0; i < db_bud.flightsAll.length(); i++) {
                            if (db_bud.flightsAll.getJSONObject(i).getString(Flights.OBJECTID.getName()).equals(objectId)) {
                                flight = db_bud.flightsAll.getJSONObject(i);
                                break;
                            }
                        }
                    }
                    // If the flight is not cached, or if parsing throws, no local row is written.
                    // The server request below is still sent because it is in a separate try.
                    if (flight != null) {
                        // The note column follows the language: "hu" reads MEGJEGYZES, and any
                        // other value reads MEGJEGYZES_ENG.
                        String additionalInfo = (lang.equals("hu") ? flight.getString(Flights.MEGJEGYZES.getName()) : flight.getString(Flights.MEGJEGYZES_ENG.getName()));
                        // The flight number is JARAT followed directly by JARATSZAM, so "AB" and
                        // "123" give "AB123". The terminal is stored as "Terminal " plus its
                        // value.
                        db_bud.insertFlightTitle(objectId, type, flight.getString(Flights.HONNAN.getName()), flight.getString(Flights.JARAT.getName()) + flight.getString(Flights.JARATSZAM.getName()), flight.getString(Flights.TERVEZETT_IDO.getName()), flight.getString(Flights.VARHATO_IDO.getName()), "Terminal " + flight.getString(Flights.TERMINAL.getName()), additionalInfo, flight.getString(Flights.DIRECTION.getName()));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                db_bud.insertTitle(objectId, type);
            }
            try {
                JSONfunctions json = new JSONfunctions();

                URIBuilder builder = new URIBuilder(json.baseUrl + "api/favourite");
                JSONObject req = new JSONObject();
                req.put("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));
                req.put("favoritable_type", type);
                req.put("favoritable_id", objectId);
                // The boolean is sent as the string "1" or "0", not as a JSON boolean.
                req.put("is_user_allowed", isUserAllowed ? "1" : "0");

                // The installation id goes both in the body and in the query string.
                builder.addQueryParam("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));

                JSONObject response = json.getJSONFromUrl(mContext, builder.toURI(), req.toString());
                if (response != null) {
                    logger.showLog(getClass().getName() + " end query1 asdklj added favorite " + response.toString());
                }
                // Set only when the request completes. If an exception is thrown, result keeps its
                // default of false.
                result = response != null;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // The two actions are separate ifs. A single methode string cannot equal both, so at most
        // one branch runs.
        if (methode.equals("delete")) {
            // The local row is removed before the server call and is not restored if the call
            // fails.
            db_bud.deleteTitle(objectId);
            try {
                JSONfunctions json = new JSONfunctions();
                // Set before the request, so this instance makes the call with its DELETE flag on.
                // The body is the same as for save.
                json.DELETE = true;

                URIBuilder builder = new URIBuilder(json.baseUrl + "api/favourite");
                JSONObject req = new JSONObject();
                req.put("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));
                req.put("favoritable_type", type);
                req.put("favoritable_id", objectId);
                req.put("is_user_allowed", isUserAllowed ? "1" : "0");

                builder.addQueryParam("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));

                JSONObject response = json.getJSONFromUrl(mContext, builder.toURI(), req.toString());
                if (response != null) {
                    logger.showLog(getClass().getName() + " end query1 asdklj deleted favorite " + response.toString());
                }
                result = response != null;
            } catch (URISyntaxException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        if (listener != null) {
            // The listener gets false for a failed request and for an unknown methode.
            listener.onTaskCompleted(result);
        }
    }
}
