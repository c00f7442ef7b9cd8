/*
 * Boots the app through AppRun under Robolectric and prints what Home shows; it is a run to look
 * at, not a check, since it asserts nothing.
 */
package com.calveza.airport;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app (README: "Start the app"): the backend stand-in, the splash screen under
 * BudApplication, device registration and the first flight download, then MainActivity's Home
 * screen, whose visible texts it prints.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        MainActivity main = AppRun.start().get();
        // The news view turning visible is the cue used here that Home has filled in before its
        // texts are read.
        AppRun.waitFor(() -> AppRun.view(R.id.main_news).getVisibility() == View.VISIBLE);
        System.out.println("== " + MainActivity.mCurrentFragment.getClass().getSimpleName() + " ==");
        for (String text : AppRun.texts(main.getWindow().getDecorView())) {
            System.out.println(text);
        }
    }
}
