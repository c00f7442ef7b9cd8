/*
 * Tests DBBudSQLLiteDatabase and JSONfunctions directly, without the UI: each test builds its
 * input with org.json, feeds it in and reads the public lists, cursors or query results back. The
 * flight and coupon tests also create a second database object to show that what was stored
 * reloads unchanged, polling with AppRun.waitFor until the reload is complete. Favourite counts
 * depend on flightsAll, so that test sets the current flights first. The helper test runs a local
 * HTTP server that echoes each request's method and body, so every request shape can be checked.
 */
package com.calveza.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.models.Coupon;
import com.calveza.airport.utils.JSONfunctions;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The rules under the jobs: flight lists by day and direction, coupon validity, the favourite
 * counts behind the caps, and the JSON helper's requests and failures.
 */
@RunWith(RobolectricTestRunner.class)
public class RulesTest {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Builds a minimal flight: direction 1 is filed as an arrival and other values as departures,
     * while the ma, holnap and tegnap flags choose its day list.
     */
    private static JSONObject flight(String id, int direction, int ma, int holnap, int tegnap) throws Exception {
        return new JSONObject().put("id", id).put("direction", direction)
                .put("ma", ma).put("holnap", holnap).put("tegnap", tegnap);
    }

    /**
     * Joins the flights' ids with commas, giving an empty string for an empty list.
     */
    private static String ids(JSONArray list) throws Exception {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            out.add(list.getJSONObject(i).getString("id"));
        }
        return String.join(",", out);
    }

    /**
     * Joins the six day and direction lists with bars, so one string shows where each flight went.
     */
    private static String lists(DBBudSQLLiteDatabase db) throws Exception {
        return ids(db.flightsTodayArrival) + "|" + ids(db.flightsTomorrowArrival) + "|"
                + ids(db.flightsYesterdayArrival) + "|" + ids(db.flightsTodayDeparture) + "|"
                + ids(db.flightsTomorrowDeparture) + "|" + ids(db.flightsYesterdayDeparture);
    }

    @Test
    public void flightsSplitByDayAndDirectionAndComeBackFromTheCache() throws Exception {
        // Worked case: a1 has both ma and holnap set but is expected only in the first list, so ma
        // takes precedence. a4 has no flag and lands in no list, and d3 with direction 2 is filed
        // as a departure.
        JSONArray flights = new JSONArray().put(flight("a1", 1, 1, 1, 0)).put(flight("a2", 1, 0, 1, 0))
                .put(flight("a3", 1, 0, 0, 1)).put(flight("a4", 1, 0, 0, 0)).put(flight("d1", 0, 1, 0, 0))
                .put(flight("d2", 0, 0, 1, 0)).put(flight("d3", 2, 0, 0, 1));
        DBBudSQLLiteDatabase db = new DBBudSQLLiteDatabase(ctx);
        db.buildFlights(flights);
        String expected = "a1|a2|a3|d1|d2|d3";
        assertEquals(expected, lists(db));
        // All seven flights, a4 included, stay in flightsAll.
        assertEquals(7, db.flightsAll.length());

        DBBudSQLLiteDatabase restarted = new DBBudSQLLiteDatabase(ctx);
        AppRun.waitFor(() -> {
            try {
                // A null array makes buildFlights load the stored flights instead; this is polled
                // until all seven come back, and any exception fails the test.
                restarted.buildFlights(null);
                return restarted.flightsAll.length() == 7;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        assertEquals(expected, lists(restarted));
    }

    @Test
    public void couponsHoldOnlyWithinTheirWindowAndSurviveARestart() throws Exception {
        // Times have minute precision, so next and prev sit one minute on either side of now.
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        long t = System.currentTimeMillis();
        String now = fmt.format(new Date(t)), next = fmt.format(new Date(t + 60000)),
                prev = fmt.format(new Date(t - 60000)), far = fmt.format(new Date(t + 86400000));
        // Only "valid" is live now and in English. "expired" ended a minute ago, "later" starts in
        // a minute, "hu" has another language, "other" another category, and "bad" has a start
        // that is not a date.
        String[][] rows = {
                // id, lang, category, service, valid after, valid before
                {"expired", "en", "cat1", "s1", "2020-01-01 00:00", prev},
                {"valid", "en", "cat1", "s1", now, next},
                {"later", "en", "cat1", "s2", next, far},
                {"hu", "hu", "cat1", "s3", now, far},
                {"other", "en", "cat2", "s4", now, far},
                {"bad", "en", "cat1", "s5", "soon", far}};
        JSONArray coupons = new JSONArray();
        for (String[] r : rows) {
            coupons.put(new JSONObject().put("id", r[0]).put("lang", r[1]).put("category_id", r[2])
                    .put("service_id", r[3]).put("coupon_valid_after", r[4]).put("coupon_valid_before", r[5])
                    .put("created_at", "2024-01-02 03:04").put("updated_at", "2024-05-06 07:08"));
        }
        DBBudSQLLiteDatabase db = new DBBudSQLLiteDatabase(ctx);
        db.insertCouponsJSON(coupons);
        // getCoupons filters by category, language and validity window, so cat1 in English gives
        // only "valid".
        assertEquals("valid", single(db.getCoupons("cat1", "en")));
        assertEquals("other", single(db.getCoupons("cat2", "en")));
        assertEquals("valid", db.getServiceCoupon("s1").id);
        // Service lookups apply the window too: s2 is not yet valid, and s5's unparsable start
        // counts as not valid.
        assertNull(db.getServiceCoupon("s2"));
        assertNull(db.getServiceCoupon("s5"));

        DBBudSQLLiteDatabase restarted = new DBBudSQLLiteDatabase(ctx);
        AppRun.waitFor(() -> {
            restarted.loadCouponsFromDB();
            // All six rows come back, so every coupon is stored and the window applies only when
            // querying.
            return restarted.couponsArray.size() == rows.length;
        });
        Coupon valid = restarted.getServiceCoupon("s1");
        // The timestamps survive the round trip exactly as written.
        assertEquals("2024-01-02 03:04", valid.createdAt);
        assertEquals("2024-05-06 07:08", valid.updatedAt);
        assertEquals("valid", single(restarted.getCoupons("cat1", "en")));
    }

    private static String single(List<Coupon> coupons) {
        // Fails unless the list holds exactly one coupon.
        assertEquals(1, coupons.size());
        return coupons.get(0).id;
    }

    @Test
    public void favouriteFlightsAreCountedByDirectionAmongCurrentFlights() throws Exception {
        DBBudSQLLiteDatabase db = new DBBudSQLLiteDatabase(ctx);
        // Only these three are current flights, and the favourites below are counted against them.
        db.flightsAll = new JSONArray().put(flight("a1", 1, 1, 0, 0)).put(flight("a2", 1, 1, 0, 0))
                .put(flight("d1", 0, 1, 0, 0));
        // "gone" is saved as a favourite arrival but has no current flight, so the arrival count
        // is 2, not 3.
        for (String[] f : new String[][]{{"a1", "1"}, {"a2", "1"}, {"gone", "1"}, {"d1", "0"}}) {
            db.insertFlightTitle(f[0], "flight", "London", "W62302", "08:10", "08:05", "Terminal 2B", "Landed", f[1]);
        }
        assertEquals(2, db.getCountArrivalFlight());
        assertEquals(1, db.getCountDeparturesFlight());
        // True only for an id saved as a favourite; d2 never was.
        assertTrue(db.getKedvencekCount("a1"));
        assertFalse(db.getKedvencekCount("d2"));

        // Deleting favourites lowers each direction's count: arrivals go from 2 to 1 and
        // departures from 1 to 0.
        db.deleteTitle("a1");
        db.deleteTitle("d1");
        assertEquals(1, db.getCountArrivalFlight());
        assertEquals(0, db.getCountDeparturesFlight());
        assertFalse(db.getKedvencekCount("a1"));

        // Listing refreshes a2 from today's arrivals: planned time 08:10, expected 08:25.
        db.buildFlights(new JSONArray().put(flight("a2", 1, 1, 0, 0).put("honnan", "London").put("custom007", "W62302")
                .put("tervezett_ido", "08:10").put("varhato_ido", "08:25").put("terminal", "2B").put("megjegyzes_eng", "Delayed")));
        try (Cursor c = db.getAllFavorites("en")) {
            // Skips rows until the one for a2; column 1 holds the flight id.
            while (c.moveToNext() && !c.getString(1).equals("a2")) { }
            // Columns 5, 6 and 8 hold planned time, expected time and remark. They now come from
            // the refreshed flight rather than the 08:05 and Landed first saved.
            assertEquals("08:10|08:25|Delayed", c.getString(5) + "|" + c.getString(6) + "|" + c.getString(8));
        }
    }

    @Test
    public void pageBannersComeFromTheStoredPages() throws Exception {
        JSONArray banners = new JSONArray().put(new JSONObject().put("image_url", "b.png").put("redirect_url", "https://x"));
        // Every field the page insert reads is present, even when empty.
        JSONObject page = new JSONObject().put("objectId", "p1").put("title", "Parking").put("lead", "").put("image_url", "")
                .put("menu_reference", "info_parking").put("banners", banners).put("lang", "en")
                .put("body", new JSONArray()).put("link_page", "");
        DBBudSQLLiteDatabase db = new DBBudSQLLiteDatabase(ctx);
        db.insertPages(new JSONArray().put(page));
        // The stored banners come back as the same JSON text.
        assertEquals(banners.toString(), db.getBannerString("info_parking"));
        // An unknown menu reference gives an empty array, not null.
        assertEquals("[]", db.getBannerString("info_none"));
    }

    @Test
    public void jsonHelperSendsEachMethodAndAnswersNullOnFailure() throws Exception {
        // Port 0 lets the system pick a free port, which is read back through getAddress.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // /text answers plain text that is not JSON and /error answers a 500; every other path
            // echoes the request's method and body as JSON.
            byte[] out = (path.equals("/text") ? "hello"
                    : "{\"method\":\"" + ex.getRequestMethod() + "\",\"body\":" + JSONObject.quote(body) + "}")
                    .getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(path.equals("/error") ? 500 : 200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        URI echo = URI.create(base + "echo?installationId=x");
        String body = "{\"favoritable_id\":\"f101\"}";
        try {
            JSONfunctions json = new JSONfunctions();
            // A null body sends a GET, and a non-null body a POST.
            assertEquals("GET", json.getJSONFromUrl(ctx, echo, null).getString("method"));
            JSONObject post = json.getJSONFromUrl(ctx, echo, body);
            assertEquals("POST " + body, post.getString("method") + " " + post.getString("body"));
            // With DELETE set, every request is a DELETE, with or without a body.
            json.DELETE = true;
            JSONObject delete = json.getJSONFromUrl(ctx, echo, body);
            assertEquals("DELETE " + body, delete.getString("method") + " " + delete.getString("body"));
            assertEquals("DELETE", json.getJSONFromUrl(ctx, echo, null).getString("method"));

            // A reply that does not parse as JSON and an error status both give null.
            assertNull(json.getJSONFromUrl(ctx, URI.create(base + "text"), null));
            assertNull(json.getJSONFromUrl(ctx, URI.create(base + "error"), null));
        } finally {
            server.stop(0);
        }
        // Once the server is stopped the connection fails, and that also gives null rather than an
        // exception.
        assertNull(new JSONfunctions().getJSONFromUrl(ctx, echo, null));
    }
}
