package com.calveza.airport.utils;

import android.view.View;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.actionbar.ActionBar;
import com.calveza.airport.fragments.FragmentFavorites;

/**
 * Action-bar star: opens the favourites screen on the current tab.
 */
public class AddToFavorites implements ActionBar.Action {

    @Override
    public int getDrawable() {
        return R.drawable.ic_action_star;
    }

    @Override
    public void performAction(View view) {
        ((MainActivity) MainActivity.mAct).pushFragments(MainActivity.mCurrentTab,
                FragmentFavorites.newInstance(), true, true);
    }
}
