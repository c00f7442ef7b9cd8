/*
 * An action-bar entry that holds a slot open: it returns image id 0, and a tap does nothing.
 */
package com.calveza.airport.utils;

import android.view.View;

import com.calveza.airport.actionbar.ActionBar;

/**
 * Empty action-bar slot: no image, no action.
 */
public class Blank implements ActionBar.Action {

    @Override
    public int getDrawable() {
        return 0;
    }

    @Override
    public void performAction(View view) {
    }
}
