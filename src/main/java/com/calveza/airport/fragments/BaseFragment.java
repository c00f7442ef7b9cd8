/*
 * Common base for the app's fragments. It caches the hosting MainActivity on creation and binds
 * the shared action bar from the fragment's own layout. On every screen except FragmentFavorites
 * it adds an add-to-favorites action if the bar has none. Subclasses call setCommonlayout with
 * their inflated view, and actionBar stays null until they do. It also holds a tab id that
 * defaults to 4, and a back-press hook.
 */
package com.calveza.airport.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.actionbar.ActionBar;
import com.calveza.airport.utils.AddToFavorites;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseFragment extends Fragment {


	public ActionBar actionBar;
	public MainActivity mActivity;
	public int tabId = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = (MainActivity) getActivity();
		try{
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("title", actionBar.getTitle());
		}catch (NullPointerException e){}

	}

	public void setCommonlayout(View view){
		actionBar = (ActionBar) view.findViewById(R.id.actionbar);
		if(this.getClass() != FragmentFavorites.class){
			boolean noKedvencek = true;
			View tmp;
			// An existing favorites action is recognised by its AddToFavorites tag, not by the
			// view's type, so calling this again on the same bar adds no second action.
			int countChild = actionBar.mActionsView.getChildCount();
			for (int i = 0; i < countChild; i++) {
				tmp = actionBar.mActionsView.getChildAt(i);
				if(tmp != null && tmp.getTag() instanceof AddToFavorites){
					noKedvencek = false;
				}
			}
			if(noKedvencek){
				addFavoriteAction();
			}
		}
	}

	public void addFavoriteAction(){
		Log.e("addfavoriteactions", "addfavoriteAction " +getActivity()+" "+MainActivity.mAct);
        if(actionBar != null) {
            actionBar.addAction(new AddToFavorites());
        }
	}

	public void setTabId(int tabId){
		this.tabId = tabId;
	}

	public int getTabId(){
		// -1 means no tab was set, and such a fragment reports tab 4; for example, a fresh
		// fragment returns 4, while after setTabId(2) it returns 2.
		return tabId == -1 ? 4 : tabId;
	}

	/**
	 * Default hook that reports the back press as not handled.
	 */
	public boolean onBackPressed(){
		return false;
	}
}
