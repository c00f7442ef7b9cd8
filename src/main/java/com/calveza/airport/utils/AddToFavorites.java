/*
 * Supplies the star image for an action-bar slot. A tap pushes a fresh favourites fragment onto
 * the flights tab through the shared main activity.
 */
package com.calveza.airport.utils;

import android.view.View;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.actionbar.ActionBar;
import com.calveza.airport.fragments.FragmentFavorites;

/**
 * Action-bar star: opens the favourites screen on the flights tab, as the other stars do.
 */
public class AddToFavorites implements ActionBar.Action {

    @Override
    public int getDrawable() {
        return R.drawable.ic_action_star;
    }

    /**
     * Casts the static MainActivity.mAct, so a MainActivity must be running when the star is
     * tapped.
     */
    @Override
    public void performAction(View view) {
        ((MainActivity) MainActivity.mAct).pushFragments("tab_flights",
                FragmentFavorites.newInstance(), true, true);
    }
}
