/*
 * Test support that boots the app under Robolectric against a BackendServer started in the same
 * process. The static block runs once per class loader: it starts the server and points the app at
 * it through the airport.baseUrl property. start then clears the database singleton, runs the
 * splash screen and builds MainActivity from the intent the splash issues. waitFor, view and texts
 * let tests drive and read whatever fragment is current.
 */
package com.calveza.airport;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calveza.airport.db.DBBudSQLLiteDatabase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Starts the app as Android would under Robolectric, against the backend stand-in on this machine.
 */
public class AppRun {

    public static final BackendServer backend;

    static {
        try {
            // The URL below is built from getPort, not from the 0 passed here, so it uses whatever
            // port the server reports.
            backend = BackendServer.start(0);
        } catch (Exception e) {
            // Any start failure becomes an unchecked exception. That fails class initialisation,
            // and so every test that touches AppRun fails.
            throw new IllegalStateException(e);
        }
        // JSONfunctions reads this property in a field initialiser, so it must be set before any
        // JSONfunctions instance is created. Tests reach this block by calling AppRun first.
        System.setProperty("airport.baseUrl", "http://127.0.0.1:" + backend.getPort() + "/");
    }

    /** Forgets the database singleton of an earlier run, whose files Robolectric has removed. */
    public static void reset() throws Exception {
        // Sets the static field mInstance to null by reflection; the null target is correct for a
        // static field. Renaming that field makes this throw NoSuchFieldException.
        Field instance = DBBudSQLLiteDatabase.class.getDeclaredField("mInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** Runs the main looper until the condition holds (the app's tasks work on real threads). */
    public static void waitFor(BooleanSupplier condition) {
        // The 20 s limit is measured on the wall clock, not on Robolectric's looper clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Idles the main looper on each pass, so callbacks that background work has posted
            // there run before the condition is checked.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            try {
                // Sleeps 20 ms between checks to give the app's background threads time to work.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Launches the splash screen and follows it into MainActivity, as the launcher would. */
    public static ActivityController<MainActivity> start() throws Exception {
        reset();
        ActivityController<Splashscreen> splash = Robolectric.buildActivity(Splashscreen.class).setup();
        // A one-element array, because a lambda can only assign into an effectively final holder.
        Intent[] next = new Intent[1];
        // Polls until the splash screen has started an activity, and keeps the intent it started.
        waitFor(() -> (next[0] = shadowOf(splash.get()).getNextStartedActivity()) != null);
        // Building MainActivity from that intent passes on whatever extras the splash screen set.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, next[0]).setup();
        // Returns only once a fragment is shown and resumed, so tests can look up its views at
        // once.
        waitFor(() -> MainActivity.mCurrentFragment != null && MainActivity.mCurrentFragment.isResumed());
        return main;
    }

    /** The view with that id on the screen the app shows now. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(int id) {
        // Unchecked cast: asking for the wrong view type fails with ClassCastException where the
        // caller assigns the result. The result is null when no view has the id.
        return (T) MainActivity.mCurrentFragment.getView().findViewById(id);
    }

    /** The texts of the visible views under the given one, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        // A view that is INVISIBLE or GONE cuts off its whole subtree, children included.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        // Walks depth first, with a view's own text before its children's. For example, a row with
        // TextViews "A" and "B" gives [A, B]. Buttons are TextViews, so their labels count too.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
