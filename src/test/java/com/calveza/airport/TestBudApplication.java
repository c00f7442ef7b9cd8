/*
 * Gives the app's package info in Robolectric's package manager a one-entry signature array before
 * BudApplication.onCreate runs, so anything reading it there finds a signature.
 */
package com.calveza.airport;

import static org.robolectric.Shadows.shadowOf;

import android.content.pm.Signature;

/**
 * BudApplication as Robolectric installs it, with the signing certificate that a real install
 * has and Robolectric's package manager leaves out.
 */
public class TestBudApplication extends BudApplication {

    @Override
    public void onCreate() {
        shadowOf(getPackageManager()).getInternalMutablePackageInfo(getPackageName()).signatures =
                new Signature[]{new Signature("00")};
        super.onCreate();
    }
}
