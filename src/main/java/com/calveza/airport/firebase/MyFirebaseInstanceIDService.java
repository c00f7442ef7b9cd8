/*
 * Stores each refreshed Firebase messaging token in preferences, marks it as renewed, and then
 * starts device registration through RegisterDeviceTask, which receives this service as its
 * context.
 */
package com.calveza.airport.firebase;

import android.util.Log;

import com.calveza.airport.task.RegisterDeviceTask;
import com.calveza.airport.utils.PreferencesUtil;
import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseInstanceIDService extends FirebaseMessagingService {
    private static final String TAG = "MyFirebaseIIDService";

    @Override
    public void onNewToken(String refreshedToken) {
        Log.d(TAG, "Refreshed token: " + refreshedToken);
        // The token and the renewed flag are saved before registration starts, so both are already
        // stored when the task runs.
        PreferencesUtil.savePrefText(this, PreferencesUtil.DEVICETOKEN, refreshedToken);
        PreferencesUtil.savePrefBool(this, PreferencesUtil.DEVICETOKENRENEWED, true);
        sendRegistrationToServer(refreshedToken);

    }

    private void sendRegistrationToServer(String token) {
        RegisterDeviceTask.getData(this);
    }
}
