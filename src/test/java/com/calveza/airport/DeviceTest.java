/*
 * Robolectric tests of device-level behaviour, run through the real app: a new push token, the
 * work MainActivity redoes on resume, the distance computed from a location fix, and the
 * location-permission request. Each test starts the app with AppRun.start, which uses the backend
 * running in the same process. The checks read preferences, the database, Global or the recorded
 * permission requests rather than the screen.
 */
package com.calveza.airport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.widget.ListView;

import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.firebase.MyFirebaseInstanceIDService;
import com.calveza.airport.fragments.FragmentShopping;
import com.calveza.airport.utils.Global;
import com.calveza.airport.utils.PreferencesUtil;
import com.google.android.gms.location.LocationResult;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

/**
 * Job 10, the device: push-token refresh, the periodic refresh and the distance from the terminal.
 */
@RunWith(RobolectricTestRunner.class)
public class DeviceTest {

    /**
     * The Robolectric application, whose preferences the app writes, so saved values can be read
     * back here.
     */
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void newPushTokenReregistersAndOpensMain() throws Exception {
        AppRun.start();
        // The installation id saved during start. It is compared later to show that the token
        // refresh keeps it.
        String id = PreferencesUtil.savedData(ctx, PreferencesUtil.INSTALLATIONID);
        MyFirebaseInstanceIDService service = Robolectric.buildService(MyFirebaseInstanceIDService.class).create().get();
        // Called directly, as the messaging service would call it with a new token.
        service.onNewToken("tok");
        // Asserted right away, so the token must be saved synchronously inside onNewToken.
        assertEquals("tok", PreferencesUtil.savedData(ctx, PreferencesUtil.DEVICETOKEN));
        Intent[] next = new Intent[1];
        // Waits, because the activity start may come only after background work.
        AppRun.waitFor(() -> (next[0] = shadowOf(service).getNextStartedActivity()) != null);
        // DEVICETOKENRENEWED false means no registration is left pending after the new token.
        assertFalse(renewed());
        // The id is unchanged, so the new token re-registers the existing installation rather than
        // creating another.
        assertEquals(id, PreferencesUtil.savedData(ctx, PreferencesUtil.INSTALLATIONID));
        assertEquals(MainActivity.class.getName(), next[0].getComponent().getClassName());
        // Masks the flags so only NEW_TASK is checked. A start from a Service needs that flag
        // because there is no activity task to join.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        assertTrue(((Activity) Splashscreen.mContext).isFinishing());
    }

    @Test
    public void resumeRunsTheScheduledRegistrationAndFlightDownload() throws Exception {
        ActivityController<MainActivity> main = AppRun.start();
        // Shopping, unlike Home, downloads no flights of its own.
        ListView menu = main.get().findViewById(R.id.menu);
        // A hard-coded menu position, unlike the AppMenuItems ordinals used elsewhere. Reordering
        // the menu changes what this taps.
        menu.performItemClick(null, 4, 0);
        AppRun.waitFor(() -> MainActivity.mCurrentFragment instanceof FragmentShopping
                && MainActivity.mCurrentFragment.isResumed());
        // Pauses first, so the changes below happen while the activity is in the background and
        // resume has work to do.
        main.pause();
        // Marks a registration as pending. Resume is expected to run it and clear the flag.
        PreferencesUtil.savePrefBool(ctx, PreferencesUtil.DEVICETOKENRENEWED, true);
        DBBudSQLLiteDatabase db = DBBudSQLLiteDatabase.getInstance(ctx);
        // Empties the flight data, so the length checked below can only come from the download
        // after resume.
        db.buildFlights(new JSONArray());
        main.resume();
        AppRun.waitFor(() -> !renewed() && db.flightsAll.length() == 12);
    }

    @Test
    public void locationNearTerminal2GivesSmallDistance() throws Exception {
        MainActivity main = AppRun.start().get();
        // The provider name "fused" only labels the fix.
        Location here = new Location("fused");
        here.setLatitude(47.4330);
        here.setLongitude(19.2610);
        // Feeds the fix straight into the activity's location callback, as the fused provider
        // would.
        main.mLocationCallback.onLocationResult(LocationResult.create(List.of(here)));
        // Global.locDistance is in metres. On failure, the message shows the value that fell
        // outside 20 to 35.
        assertTrue("distance " + Global.locDistance, Global.locDistance >= 20 && Global.locDistance <= 35);
    }

    /** A declined location request is not asked again when the client reconnects on resume. */
    @Test
    public void declinedLocationPermissionIsAskedOnce() throws Exception {
        MainActivity main = AppRun.start().get();
        // A null bundle stands for the location client connecting, which asks for permission the
        // first time.
        main.onConnected(null);
        ShadowActivity.PermissionsRequest asked = shadowOf(main).getLastRequestedPermission();
        assertNotNull(asked);
        // One DENIED result for each of the two entries, so every requested permission is refused.
        main.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        main.onConnected(null);
        // assertSame: the last request is still the first object, so the second connect made no
        // new request.
        assertSame(asked, shadowOf(main).getLastRequestedPermission());
    }

    private boolean renewed() {
        return PreferencesUtil.savedDataBool(ctx, PreferencesUtil.DEVICETOKENRENEWED);
    }
}
