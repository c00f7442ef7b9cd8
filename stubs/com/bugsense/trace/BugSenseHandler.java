/*
 * Ignores the API key and sends no reports, unlike the BugSense SDK.
 */
package com.bugsense.trace;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the BugSense crash-reporting SDK, which no package registry serves. It reports
 * nothing: it only notes that a session was asked for.
 */
public class BugSenseHandler {

    public static void initAndStartSession(Context context, String apiKey) {
        Log.i("BugSenseHandler", "crash reporting stand-in: no session started");
    }
}
