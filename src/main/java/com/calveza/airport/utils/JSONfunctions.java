/*
 * Makes one HTTP request per call to a URI the caller builds, usually from baseUrl. It writes an
 * optional JSON body and reads the whole answer into a JSONObject. The DELETE flag and the
 * presence of a body choose the method. Any failure is logged and turned into null, so callers
 * check for null instead of catching exceptions.
 */
package com.calveza.airport.utils;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;

/**
 * Calls the app's REST server and parses its JSON answer.
 */
public class JSONfunctions {

    private SpecLogger logger = new SpecLogger("json", "JSONfunctions");

    /** Server root, always ending in "/"; callers append "api/...". */
    public String baseUrl = System.getProperty("airport.baseUrl", "http://localhost:8080/");

    /** When set, the request goes out as DELETE. */
    public boolean DELETE = false;

    /**
     * GET when body is null, POST of the JSON body otherwise, DELETE (with the body, if any) when
     * DELETE is set. Returns null on any failure: no connection, a non-2xx status or a non-JSON
     * answer.
     */
    public JSONObject getJSONFromUrl(Context ctx, URI uri, String body) {
        // Declared outside the try so that finally can disconnect it on every path, including the
        // early return.
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) uri.toURL().openConnection();
            // Allows 5 s to connect and 5 s per read. A timeout throws and ends in the catch,
            // which returns null.
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            // DELETE is a field that this method never resets, so once set it applies to every
            // later call on this instance until a caller clears it.
            conn.setRequestMethod(DELETE ? "DELETE" : body != null ? "POST" : "GET");
            conn.setRequestProperty("Accept", "application/json");
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            // Reading the status sends the request. A 404 or 500, for example, logs the method,
            // URI and status and returns null without reading the body.
            int status = conn.getResponseCode();
            if (status < 200 || status > 299) {
                logger.showLog(conn.getRequestMethod() + " " + uri + " -> " + status);
                return null;
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream answer = new ByteArrayOutputStream();
            // CopyStream also closes answer. toString still works afterwards, because closing a
            // ByteArrayOutputStream leaves its bytes in place.
            Utils.CopyStream(in, answer);
            in.close();
            // A JSON array or any body that is not an object makes the constructor throw, and the
            // catch turns that into null.
            return new JSONObject(answer.toString("UTF-8"));
        } catch (Exception e) {
            logger.showLog(uri + " failed: " + e);
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
