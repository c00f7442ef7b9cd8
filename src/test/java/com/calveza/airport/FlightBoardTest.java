package com.calveza.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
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
import com.calveza.airport.utils.PreferencesUtil;
import com.facebook.FacebookActivity;
import com.facebook.internal.FacebookInitProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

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

    private MainActivity main;

    /** Starts the app, taps the flights tab and waits until the board's first reload is done. */
    private FragmentFlights board() throws Exception {
        main = AppRun.start().get();
        HomeTest.settle(0);
        long before = ThreadPoolManager.getExecutor().getTaskCount();
        // Robolectric's TabHost keeps the indicators itself; the first one is the flights tab.
        MainActivity.mTabHost.findViewById(R.id.tabholder).performClick();
        AppRun.waitFor(() -> MainActivity.mCurrentFragment instanceof FragmentFlights
                && MainActivity.mCurrentFragment.isResumed());
        HomeTest.settle(before);
        return (FragmentFlights) MainActivity.mCurrentFragment;
    }

    /** The section header of the day that many days from today, e.g. "May 3, Friday". */
    private static String day(int offset) {
        Calendar date = Calendar.getInstance();
        date.add(Calendar.DAY_OF_YEAR, offset);
        return new SimpleDateFormat("MMMM d, EEEE", Locale.ENGLISH).format(date.getTime());
    }

    /** Day headers and origins shown in the list, in order. */
    private static List<String> board(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View cell = list.getChildAt(i);
            TextView text = cell.findViewById(R.id.dateText);
            out.add((text != null ? text : (TextView) cell.findViewById(R.id.target)).getText().toString());
        }
        return out;
    }

    private static String text(PopupWindow popup, int id) {
        return ((TextView) popup.getContentView().findViewById(id)).getText().toString();
    }

    private static void click(PopupWindow popup, int id) {
        popup.getContentView().findViewById(id).performClick();
    }

    /** Taps the row of the flight from that origin and returns the popup it opens. */
    private static PopupWindow open(ListView list, String origin) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (AppRun.texts(list.getChildAt(i)).contains(origin)) {
                list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
            }
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        return popup;
    }

    @Test
    public void showsYesterdayTodayAndTomorrowSections() throws Exception {
        ListView list = board().mFlightListWithSection.getListView();
        assertEquals(List.of(day(-1), "London Luton", "Frankfurt", day(0), "Dublin", "Amsterdam",
                day(1), "Rome Fiumicino", "Munich"), board(list));

        AppRun.view(R.id.departures).performClick();
        AppRun.waitFor(() -> board(list).size() == 9);
        assertEquals(List.of(day(-1), "Dublin", "Amsterdam", day(0), "London Luton", "Frankfurt",
                day(1), "Barcelona", "Amsterdam"), board(list));
    }

    @Test
    public void searchFiltersRowsByFlightNumber() throws Exception {
        ListView list = board().mFlightListWithSection.getListView();
        EditText search = AppRun.view(R.id.search);
        search.setText("w623");
        AppRun.waitFor(() -> board(list).size() == 4);
        // JARAT + JARATSZAM matches W62302 and W62310; today has no match and no section.
        assertEquals(List.of(day(-1), "London Luton", day(1), "Rome Fiumicino"), board(list));

        search.setText("");
        AppRun.waitFor(() -> board(list).size() == 9);
    }

    @Test
    public void flightPopupShowsDetailsAndButtonsWork() throws Exception {
        FragmentFlights flights = board();
        DBBudSQLLiteDatabase db = DBBudSQLLiteDatabase.getInstance(main);
        // Dublin's cached airline goes stale (f105 is the fifth flight of the backend's list).
        assertEquals("f105", db.flightsAll.getJSONObject(4).put("airline", "Stale").getString("id"));
        PopupWindow popup = open(flights.mFlightListWithSection.getListView(), "Dublin");
        assertEquals(List.of("FR8322", "Dublin", "Budapest", "LANDED", "STALE"), List.of(text(popup, R.id.flight_text),
                text(popup, R.id.fromFirstLine), text(popup, R.id.toFirstLine), text(popup, R.id.status), text(popup, R.id.airline)));

        // Refresh fetches api/flight/f105 and shows the popup again with the backend's data.
        click(popup, R.id.button_refresh);
        AppRun.waitFor(() -> text(popup, R.id.airline).equals("RYANAIR"));

        click(popup, R.id.star);
        String installation = PreferencesUtil.savedData(main, PreferencesUtil.INSTALLATIONID);
        AppRun.waitFor(() -> AppRun.backend.favouriteCount(installation) == 1);

        click(popup, R.id.call);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, call.getAction());
        assertEquals("tel:+353 1 945 1212", call.getDataString());

        click(popup, R.id.web);
        assertEquals("https://www.ryanair.com", shadowOf(main).getNextStartedActivity().getDataString());

        click(popup, R.id.message);
        Intent mail = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@ryanair.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        click(popup, R.id.button_close);
        assertFalse(popup.isShowing());
    }

    @Test
    public void departurePopupShowsTheGroundHandlersLounge() throws Exception {
        ListView list = board().mFlightListWithSection.getListView();
        AppRun.view(R.id.departures).performClick();
        AppRun.waitFor(() -> board(list).contains("London Luton"));
        // W62301 is handled by Menzies Aviation; Wizz Air has no lounge of its own.
        assertEquals("Menzies Aviation lounge", text(open(list, "London Luton"), R.id.lounge_value));
    }

    @Test
    public void shareOffersFacebookTwitterAndEmail() throws Exception {
        // What Android does and Robolectric leaves out: it starts the manifest's providers (the
        // Facebook SDK's start-up) and grants the install-time INTERNET permission.
        Robolectric.buildContentProvider(FacebookInitProvider.class).create("com.calveza.airport.FacebookInitProvider");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        PopupWindow popup = open(board().mFlightListWithSection.getListView(), "Dublin");
        String text = "Ryanair FR8322 from Dublin to Budapest at 10:15 today";

        click(popup, R.id.share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        Intent tweet = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, tweet.getAction());
        assertEquals("https://twitter.com/intent/tweet?source=webclient&text=" + text, tweet.getDataString());

        click(popup, R.id.share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(text, mail.getStringExtra(Intent.EXTRA_TEXT));

        click(popup, R.id.share);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent facebook = shadowOf(main).getNextStartedActivity();
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        Bundle feed = facebook.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getBundle("params");
        assertEquals(text, feed.getString("quote"));
    }
}
