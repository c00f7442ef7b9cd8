/*
 * Shows a static layout for the More tab. It inflates R.layout.layout, lets BaseFragment apply its
 * common layout, and sets the tab title on each resume.
 */
package com.calveza.airport.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calveza.airport.R;
import com.calveza.airport.utils.SpecLogger;

public class FragmentMore extends BaseFragment{
    public static FragmentMore newInstance() {
        return new FragmentMore();
    }
    private View mainView;

    private SpecLogger logger = new SpecLogger(this.getClass().getSimpleName());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.showLog("FragmentMore created");

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mainView = inflater.inflate(R.layout.layout, null);
        super.setCommonlayout(mainView);

        return mainView;
    }



    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Relies on BaseFragment having set actionBar by the time onResume runs.
        actionBar.setTitle(R.string.tab_more);
    }




}
