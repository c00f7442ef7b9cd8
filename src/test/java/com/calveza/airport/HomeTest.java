/*
 * Robolectric tests of the home screen. home() starts the app, waits until the main news is
 * visible, then calls settle(0) so the start-up loading is done. settle() is also used by
 * FlightBoardTest: it waits on counters of the app's shared executor, then idles the main looper
 * so results that tasks post back to the UI are delivered. Tests reach views through AppRun and
 * check started intents and saved preferences through Robolectric shadows.
 */
package com.calveza.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.fragments.FragmentFlights;
import com.calveza.airport.fragments.FragmentNews;
import com.calveza.airport.task.ThreadPoolManager;
import com.calveza.airport.utils.PreferencesUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Home (job 3): today's flights, pull-to-refresh, opening a flight, weather, banner, main news and
 * the language dialog. A tall screen lets every row of the list be laid out.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1600dp")
public class HomeTest {

    /**
     * Runs the looper until more than that many tasks have gone to the app's executor and all of
     * them have finished and reported.
     */
    static void settle(long before) {
        ThreadPoolExecutor pool = ThreadPoolManager.getExecutor();
        // For example, with before = 5 it waits until at least six tasks have been sent and the
        // completed count equals the sent count; with 0, at least one task is needed.
        AppRun.waitFor(() -> pool.getTaskCount() > before && pool.getCompletedTaskCount() == pool.getTaskCount());
        // Tasks report on the main looper, so their results only reach the views after it is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static MainActivity home() throws Exception {
        MainActivity main = AppRun.start().get();
        AppRun.waitFor(() -> AppRun.view(R.id.main_news).getVisibility() == View.VISIBLE);
        settle(0);
        return main;
    }

    @Test
    public void listsTodaysArrivalsThenDepartures() throws Exception {
        home();
        ListView list = AppRun.view(R.id.list);
        List<String> arrivals = AppRun.texts(list);
        assertTrue(arrivals.toString(), arrivals.containsAll(List.of("Dublin", "FR8322", "LANDED",
                "Amsterdam", "KL1975", "DELAYED")));
        // London Luton is yesterday's arrival on the board, and home lists only today's flights.
        assertFalse(arrivals.contains("London Luton"));

        AppRun.view(R.id.departures).performClick();
        AppRun.waitFor(() -> AppRun.texts(list).contains("W62301"));
        // A departure without the custom005 flag (Frankfurt) is not listed.
        assertFalse(AppRun.texts(list).toString(), AppRun.texts(list).contains("Frankfurt"));
        assertFalse(AppRun.texts(list).contains("Dublin"));
    }

    @Test
    public void pullToRefreshFetchesFlightsAndHidesHeader() throws Exception {
        home();
        DBBudSQLLiteDatabase db = DBBudSQLLiteDatabase.getInstance(RuntimeEnvironment.getApplication());
        // With today's arrivals emptied in the cache, only a backend fetch by pull-to-refresh can
        // bring Dublin back.
        db.flightsTodayArrival = new JSONArray();
        AppRun.view(R.id.arrivals).performClick();
        ListView list = AppRun.view(R.id.list);
        AppRun.waitFor(() -> !AppRun.texts(list).contains("Dublin"));
        // Adapter position 0 is the pull header; the assertions below show that its text and
        // padding follow the gesture.
        TextView header = (TextView) list.getAdapter().getView(0, null, list);

        long t = SystemClock.uptimeMillis();
        // Pressing at y = 5 and dragging to y = 400 pulls the header far enough to switch it to
        // release.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 5, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 100, 400, 0));
        assertEquals("Release to refresh", header.getText().toString());
        // Letting go in the pulled state starts the refresh.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals("Refreshing…", header.getText().toString());

        AppRun.waitFor(() -> AppRun.texts(list).contains("Dublin"));
        assertEquals("Pull to refresh", header.getText().toString());
        // Once the refresh is done, the header is pushed out of sight by a large negative top
        // padding.
        assertEquals(-10000, header.getPaddingTop());
    }

    @Test
    public void tappingAFlightOpensItOnTheBoard() throws Exception {
        home();
        ListView list = AppRun.view(R.id.list);
        // Position 0 is the pull header, so position 2 is the second arrival, Amsterdam.
        list.performItemClick(list.getChildAt(2), 2, 0);
        AppRun.waitFor(() -> MainActivity.mCurrentFragment instanceof FragmentFlights
                && MainActivity.mCurrentFragment.isResumed());
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("KL1975", ((TextView) popup.getContentView().findViewById(R.id.flight_text)).getText().toString());
    }

    @Test
    public void showsWeatherBannerAndMainNews() throws Exception {
        MainActivity main = home();
        assertEquals("21°C", ((TextView) AppRun.view(R.id.temperature)).getText().toString());
        assertEquals(main.getString(R.string.weather_cloudy),
                ((TextView) AppRun.view(R.id.weatherstyle)).getText().toString());

        // The banner is fetched in the background and saved as JSON in preferences, so the test
        // waits until it is stored.
        AppRun.waitFor(() -> !PreferencesUtil.savedData(main, PreferencesUtil.MAINBANNER).isEmpty());
        assertEquals("Summer offers", new JSONObject(PreferencesUtil.savedData(main, PreferencesUtil.MAINBANNER)).getString("title"));
        AppRun.view(R.id.banner).performClick();
        Intent banner = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, banner.getAction());
        assertEquals("https://example.com/summer", banner.getDataString());

        assertEquals("New routes this summer", ((TextView) AppRun.view(R.id.title)).getText().toString());
        // The main news item opens the news tab.
        AppRun.view(R.id.main_news).performClick();
        AppRun.waitFor(() -> MainActivity.mCurrentFragment instanceof FragmentNews
                && MainActivity.mCurrentFragment.isResumed());
        // The news screen opens headed by the main item.
        assertTrue(AppRun.texts(MainActivity.mCurrentFragment.getView()).contains("New routes this summer"));
    }

    @Test
    public void languageDialogSavesHungarianAndRestarts() throws Exception {
        MainActivity main = home();
        AppRun.view(R.id.rl_lang_cont).performClick();
        // Item 1 of the language list is Hungarian.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        assertEquals("hu", PreferencesUtil.savedData(main, "appLang"));
        // Choosing a language saves it under "appLang", finishes the activity and starts the
        // splash screen again.
        assertTrue(main.isFinishing());

        Intent restart = shadowOf(main).getNextStartedActivity();
        assertEquals(Splashscreen.class.getName(), restart.getComponent().getClassName());
        // A splash built from the restart intent resolves its resources in the saved language.
        Splashscreen splash = Robolectric.buildActivity(Splashscreen.class, restart).setup().get();
        assertEquals("hu", splash.getString(R.string.lang));
    }
}
