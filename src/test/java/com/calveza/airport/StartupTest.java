/*
 * Checks the app's start-up under Robolectric against the in-memory backend that AppRun exposes.
 * The online test starts the app, reads the installation id the app saved in preferences, and
 * confirms the backend knows that id. It then waits for the SQLite flight cache to hold 12 flights
 * and checks that Home is the current fragment. The offline test removes the active network and
 * walks three splash starts: one finished before its load ends, one before any completed run, and
 * one after an online AppRun.start.
 */
package com.calveza.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Looper;

import com.calveza.airport.fragments.FragmentHome;
import com.calveza.airport.utils.PreferencesUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.concurrent.ThreadPoolExecutor;

/**
 * Job 1, start-up: registration, first flight download and Home; the offline start dialogs.
 */
@RunWith(RobolectricTestRunner.class)
public class StartupTest {

    /**
     * The Robolectric application; it serves the preferences, the connectivity service and the
     * database path used below.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void onlineStartRegistersDownloadsFlightsAndOpensHome() throws Exception {
        AppRun.start();
        String id = PreferencesUtil.savedData(ctx, PreferencesUtil.INSTALLATIONID);
        // The count is nonzero only once the backend has made an installation for this id, which
        // it does on the first request carrying it, filling it from the seed's messages.
        assertTrue("the stand-in knows the saved id", AppRun.backend.messageCount(id) > 0);
        AppRun.waitFor(() -> cachedFlights() == 12);
        assertTrue(MainActivity.mCurrentFragment instanceof FragmentHome);
    }

    @Test
    public void offlineStartAsksForNetworkUntilOneRunCompleted() throws Exception {
        ConnectivityManager cm = ctx.getSystemService(ConnectivityManager.class);
        // The current network is kept so it can be restored later for the online run.
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the splash screen takes its offline branch.
        shadowOf(cm).setActiveNetworkInfo(null);
        AppRun.reset();
        // A splash left before its load ends shows no dialog.
        ThreadPoolExecutor loads = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
        // The completed count is taken first, so the wait below can tell that this splash's own
        // load has finished rather than an earlier one.
        long loaded = loads.getCompletedTaskCount();
        Robolectric.buildActivity(Splashscreen.class).create().get().finish();
        // The load is over when the completed count has grown and no task is still running in the
        // pool.
        AppRun.waitFor(() -> loads.getCompletedTaskCount() > loaded && loads.getActiveCount() == 0);
        // AsyncTask results reach the main looper, so idling it lets any dialog posted by that
        // load appear before the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // setup() drives the activity through resume; with no network and no completed run, the
        // first dialog is expected.
        Activity splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        AlertDialog first = shownDialog();
        assertEquals(ctx.getString(R.string.nonet_alert_message), shadowOf(first).getMessage());
        // The positive button closes the splash and hands the user to the Wi-Fi picker.
        first.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(splash::isFinishing);
        assertEquals("android.net.wifi.PICK_WIFI_NETWORK", shadowOf(splash).getNextStartedActivity().getAction());

        // The network is restored only for this AppRun.start, so that one online run completes
        // before it is removed again.
        shadowOf(cm).setActiveNetworkInfo(online);
        AppRun.start();
        shadowOf(cm).setActiveNetworkInfo(null);
        splash = Robolectric.buildActivity(Splashscreen.class).setup().get();
        AlertDialog offline = shownDialog();
        // Once a run has completed, an offline start gets a different message.
        assertEquals(ctx.getString(R.string.offline_alert_message), shadowOf(offline).getMessage());
        offline.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppRun.waitFor(splash::isFinishing);
        Intent next = shadowOf(splash).getNextStartedActivity();
        // Here the positive button goes on to MainActivity instead of the Wi-Fi picker.
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Waits for the splash screen's alert dialog. */
    private static AlertDialog shownDialog() {
        // The latest dialog may still be one dismissed earlier in the same test, so it counts only
        // once it is showing.
        AppRun.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Number of flights in the app's SQLite cache (0 while none is stored). */
    private int cachedFlights() {
        // The app's bud.db is opened read-only; the first row's mydata text is parsed as a JSON
        // array whose length is the count, for example "[{...},{...}]" gives 2.
        try (SQLiteDatabase db = SQLiteDatabase.openDatabase(ctx.getDatabasePath("bud.db").getPath(), null,
                SQLiteDatabase.OPEN_READONLY);
             Cursor c = db.rawQuery("SELECT mydata FROM arteriesflights", null)) {
            return c.moveToFirst() ? new JSONArray(c.getString(0)).length() : 0;
        } catch (Exception e) {
            // A missing database file or bad JSON becomes an unchecked exception, since this
            // method declares no checked ones.
            throw new IllegalStateException(e);
        }
    }
}
