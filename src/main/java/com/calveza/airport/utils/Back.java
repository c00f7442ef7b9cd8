/*
 * An action-bar back arrow that passes each tap to the activity given at construction. Back-stack
 * handling therefore stays in that activity's onBackPressed.
 */
package com.calveza.airport.utils;

import android.view.View;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.actionbar.ActionBar;

/**
 * Action-bar back arrow: acts like the back key.
 */
public class Back implements ActionBar.Action {

    private final MainActivity activity;

    public Back(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public int getDrawable() {
        return R.drawable.ic_action_back;
    }

    @Override
    public void performAction(View view) {
        activity.onBackPressed();
    }
}
