/*
 * Four static helpers, one for each pair of duration (short or long) and message kind (text or
 * string resource id). Each checks the context before calling Toast.makeText and show.
 */
package com.calveza.airport.utils;

import android.content.Context;
import android.widget.Toast;

/**
 * Toast shortcuts. A null context (a callback after the fragment left its activity) shows nothing.
 */
public class ToastUtils {

    public static void showShortToastMessage(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * This overload takes a resource id. A number meant to be shown as text would pick this
     * overload and be looked up as an id.
     */
    public static void showShortToastMessage(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToastMessage(Context context, String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showLongToastMessage(Context context, int resId) {
        if (context != null) {
            Toast.makeText(context, resId, Toast.LENGTH_LONG).show();
        }
    }
}
