/*
 * Robolectric tests that drive the flight board through the real activity. Each test starts the
 * app and switches to the flights tab with board(), then reads rows, popups and started intents
 * from Robolectric's shadows. Several tests change cached JSON in the DBBudSQLLiteDatabase
 * singleton after the first reload, then tap arrivals or departures to reload from that cache, so
 * each change must come before its tap. The static helpers keep no state of their own. open()
 * takes whatever popup the application shadow saw last, so it relies on the row click having just
 * opened one.
 */
package com.calveza.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.fragments.FragmentFlights;
import com.calveza.airport.task.ThreadPoolManager;
import com.calveza.airport.utils.Global;
import com.calveza.airport.utils.PreferencesUtil;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The flight board (job 4): day sections, search, the flight popup and its buttons, and sharing.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class FlightBoardTest {

    /**
     * Set by board() and used afterwards for system services, the database singleton and started
     * intents, so every test calls board() before it touches this.
     */
    private MainActivity main;

    /** Starts the app, taps the flights tab and waits until the board's first reload is done. */
    private FragmentFlights board() throws Exception {
        // settle(0) waits until the app has sent at least one task to its executor and all of them
        // have finished, so the start-up loading is done before the tab click.
        main = AppRun.start().get();
        HomeTest.settle(0);
        // Counted before the click, so settle(before) waits for at least one new task from the
        // flights fragment and not only for the ones already finished.
        long before = ThreadPoolManager.getExecutor().getTaskCount();
        // Robolectric's TabHost keeps the indicators itself; the first one is the flights tab.
        MainActivity.mTabHost.findViewById(R.id.tabholder).performClick();
        // The cast on the return line relies on this wait having seen a resumed FragmentFlights.
        AppRun.waitFor(() -> MainActivity.mCurrentFragment instanceof FragmentFlights
                && MainActivity.mCurrentFragment.isResumed());
        HomeTest.settle(before);
        return (FragmentFlights) MainActivity.mCurrentFragment;
    }

    /** The section header of the day that many days from today, e.g. "May 3, Friday". */
    private static String day(int offset) {
        // Uses the current time and the default time zone, so yesterday, today and tomorrow match
        // what the app computes at run time.
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, offset);
        // Locale.ENGLISH keeps month and weekday names English whatever the device locale is; for
        // example, on May 3, day(1) gives "May 4, Saturday".
        return new SimpleDateFormat("MMMM d, EEEE", Locale.ENGLISH).format(date.getTime());
    }

    /** Day headers and origins shown in the list, in order. */
    private static List<String> board(ListView list) {
        // Only child views that are laid out are read, which is why the class asks for a tall
        // screen: rows below the fold would be missing.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            // Section headers carry dateText; flight rows do not, so for them the origin or
            // destination in target is read instead.
            TextView text = cell.findViewById(R.id.dateText);
            out.add((text != null ? text : (TextView) cell.findViewById(R.id.target)).getText().toString());
        }
        return out;
    }

    /**
     * Assumes the popup holds a TextView with that id; otherwise this throws.
     */
    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    private static void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    /** Taps the row of the flight from that origin and returns the popup it opens. */
    private static PopupWindow open(ListView list, String origin) {
        // Every row that contains the origin is clicked, so an origin listed twice opens two
        // popups and the last one is returned.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(origin)) {
                // performItemClick takes an adapter position, while i counts visible children,
                // hence the first-visible offset.
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        // If no row matched, this is an older popup or null, and the next line fails.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void showsYesterdayTodayAndTomorrowSections() throws Exception {
        ListView list = board().mFlightListWithSection.getListView();
        // Arrivals are shown first: each of the three days has a header and two flights, nine
        // entries in all.
        assertEquals(List.of(day(-1), "London Luton", "Frankfurt", day(0), "Dublin", "Amsterdam",
                day(1), "Rome Fiumicino", "Munich"), board(list));

        AppRun.view(R.id.departures).performClick();
        AppRun.waitFor(() -> board(list).size() == 9);
        assertEquals(List.of(day(-1), "Dublin", "Amsterdam", day(0), "London Luton", "Frankfurt",
                day(1), "Barcelona", "Amsterdam"), board(list));
    }

    @Test
    public void yesterdayAloneIsShown() throws Exception {
        ListView list = board().mFlightListWithSection.getListView();
        DBBudSQLLiteDatabase db = DBBudSQLLiteDatabase.getInstance(main);
        // Today's and tomorrow's flights are emptied in both directions, while yesterday's stay
        // cached.
        db.flightsTodayDeparture = db.flightsTomorrowDeparture = new JSONArray();
        db.flightsTodayArrival = db.flightsTomorrowArrival = new JSONArray();
        AppRun.view(R.id.departures).performClick();
        // Three entries mean one header and two flights: days without flights get no section
        // header at all.
        AppRun.waitFor(() -> board(list).size() == 3);
        assertEquals(List.of(day(-1), "Dublin", "Amsterdam"), board(list));
        AppRun.view(R.id.arrivals).performClick();
        AppRun.waitFor(() -> board(list).contains("London Luton"));
        assertEquals(List.of(day(-1), "London Luton", "Frankfurt"), board(list));
    }

    @Test
    public void searchFiltersRowsByFlightNumber() throws Exception {
        ListView list = board().mFlightListWithSection.getListView();
        EditText search = AppRun.view(R.id.search);
        // The query is lower case, yet it matches upper-case flight numbers, so the search ignores
        // case.
        search.setText("w623");
        // Four entries: two headers, each with one matching flight.
        AppRun.waitFor(() -> board(list).size() == 4);
        // JARAT + JARATSZAM matches W62302 and W62310; today has no match and no section.
        assertEquals(List.of(day(-1), "London Luton", day(1), "Rome Fiumicino"), board(list));

        search.setText("");
        // Clearing the query brings back all nine entries.
        AppRun.waitFor(() -> board(list).size() == 9);
    }

    @Test
    public void flightPopupShowsDetailsAndButtonsWork() throws Exception {
        FragmentFlights flights = board();
        DBBudSQLLiteDatabase db = DBBudSQLLiteDatabase.getInstance(main);
        // Dublin's cached airline goes stale (f105 is the fifth flight of the backend's list).
        assertEquals("f105", db.flightsAll.getJSONObject(4).put("airline", "Stale").getString("id"));
        PopupWindow popup = open(flights.mFlightListWithSection.getListView(), "Dublin");
        // The airline is shown in capitals, so the cached "Stale" appears as "STALE".
        assertEquals(List.of("FR8322", "Dublin", "Budapest", "LANDED", "STALE"), List.of(text(popup, R.id.flight_text),
                text(popup, R.id.fromFirstLine), text(popup, R.id.toFirstLine), text(popup, R.id.status), text(popup, R.id.airline)));

        // Refresh fetches api/flight/f105 and shows the popup again with the backend's data.
        click(popup, R.id.button_refresh);
        AppRun.waitFor(() -> text(popup, R.id.airline).equals("RYANAIR"));
        // Offline, refresh does nothing and leaves no progress dialog over the screen.
        ConnectivityManager cm = main.getSystemService(ConnectivityManager.class);
        // Kept so the network can be restored for the star, which must reach the backend.
        NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        click(popup, R.id.button_refresh);
        // The dialog already exists from the online refresh above; offline, it must not be shown
        // again.
        assertFalse(flights.progressDialog.isShowing());
        shadowOf(cm).setActiveNetworkInfo(online);

        click(popup, R.id.star);
        String installation = PreferencesUtil.savedData(main, PreferencesUtil.INSTALLATIONID);
        // The favourite is stored on the backend under this installation id.
        AppRun.waitFor(() -> AppRun.backend.favouriteCount(installation) == 1);

        click(popup, R.id.call);
        // The call button asks first; the looper is then idled so the work started by the
        // confirmation runs before the intent is read.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+353 1 945 1212", call.getDataString());

        click(popup, R.id.web);
        assertEquals("https://www.ryanair.com", shadowOf(main).getNextStartedActivity().getDataString());

        click(popup, R.id.message);
        // The message button starts a chooser whose EXTRA_INTENT carries the mail intent.
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@ryanair.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(popup, R.id.button_close);
        assertFalse(popup.isShowing());
    }

    @Test
    public void unlistedGroundHandlerHasNoLostAndFoundButTheAirlineCanBeCalled() throws Exception {
        ListView list = board().mFlightListWithSection.getListView();
        // Amsterdam's cached handler becomes one the app has no contacts for (f106 is the sixth).
        JSONObject amsterdam = DBBudSQLLiteDatabase.getInstance(main).flightsAll.getJSONObject(5);
        // The same put-then-read check as above confirms that the sixth entry is Amsterdam's
        // flight.
        assertEquals("f106", amsterdam.put("groundhandler_name", "Swissport").getString("id"));
        // Dublin's popup is opened and closed first, so the popup read next is the one Amsterdam's
        // row opens.
        click(open(list, "Dublin"), R.id.button_close);
        PopupWindow popup = open(list, "Amsterdam");
        // A handler with no known contacts shows "-" for its telephone, yet the call button below
        // still dials the airline's number.
        assertEquals("-", text(popup, R.id.telephone_value));
        click(popup, R.id.call);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:+31 20 474 7747", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void departurePopupShowsTheGroundHandlersLounge() throws Exception {
        ListView list = board().mFlightListWithSection.getListView();
        // An arrival's popup, which hides the lounge row, closed first as the back key does.
        open(list, "Dublin").dismiss();
        AppRun.view(R.id.departures).performClick();
        AppRun.waitFor(() -> board(list).contains("London Luton"));
        // W62301 is handled by Menzies Aviation; Wizz Air has no lounge of its own.
        assertTrue(AppRun.texts(open(list, "London Luton").getContentView()).contains("Menzies Aviation lounge"));
    }

    @Test
    public void reopenedDeparturePopupStopsTheOldCountdown() throws Exception {
        FragmentFlights flights = board();
        ListView list = flights.mFlightListWithSection.getListView();
        // W62301 (f107, the seventh) gets no gate yet and a go-to-gate time half an hour away.
        Calendar at = Calendar.getInstance();
        at.add(Calendar.MINUTE, 30);
        // If those 30 minutes cross midnight, the flight is marked as tomorrow's: at 23:45 the
        // time becomes 00:15, the dates differ, so ma is "0" and holnap is "1".
        String today = at.get(Calendar.DATE) == Calendar.getInstance().get(Calendar.DATE) ? "1" : "0";
        JSONObject luton = DBBudSQLLiteDatabase.getInstance(main).flightsAll.getJSONObject(6);
        String time = new SimpleDateFormat("HH:mm", Locale.ENGLISH).format(at.getTime());
        assertEquals("f107", luton.put("gate", "").put("gotogate_time", time).put("ma", today)
                .put("holnap", today.equals("1") ? "0" : "1").getString("id"));
        // The old value is kept so it can be restored at the end of the test.
        int distance = Global.locDistance;
        Global.locDistance = 0;
        AppRun.view(R.id.departures).performClick();
        AppRun.waitFor(() -> board(list).contains("London Luton"));
        // The countdown thread is read by reflection from the fragment's private gateThread field.
        Field countdown = FragmentFlights.class.getDeclaredField("gateThread");
        countdown.setAccessible(true);
        open(list, "London Luton").dismiss();
        // Read after the first popup is dismissed, so this is the countdown the first opening
        // started.
        Thread first = (Thread) countdown.get(flights);
        PopupWindow popup = open(list, "London Luton");
        // Waits up to three seconds; the assertion then shows that reopening the popup ended the
        // earlier thread.
        first.join(3000);
        assertFalse(first.isAlive());
        click(popup, R.id.button_close);
        Global.locDistance = distance;
    }

    @Test
    public void shareOffersFacebookTwitterAndEmail() throws Exception {
        // What Android does and Robolectric leaves out: it starts the manifest's providers (the
        // Facebook SDK's start-up) and grants the install-time INTERNET permission.
        Robolectric.buildContentProvider(FacebookInitProvider.class).create("com.calveza.airport.FacebookInitProvider");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        PopupWindow popup = open(board().mFlightListWithSection.getListView(), "Dublin");
        // The same text must appear in the tweet link, in the mail body and in the Facebook quote.
        String text = "Ryanair FR8322 from Dublin to Budapest at 10:15 today";

        click(popup, R.id.share);
        // The share dialog lists Facebook, Twitter and email, in that order; item 1 is Twitter.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent tweet = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        // The text is expected in the link exactly as written, spaces included.
        assertEquals("https://twitter.com/intent/tweet?source=webclient&text=" + text, tweet.getDataString());

        click(popup, R.id.share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        // Item 2 sends the text by mail through a chooser, whose EXTRA_INTENT holds the mail
        // intent.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

        click(popup, R.id.share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        // The Facebook SDK's activity intent carries its method arguments; the text travels as the
        // quote inside their params bundle.
        Bundle feed = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals(text, feed.getString("quote"));
    }
}
