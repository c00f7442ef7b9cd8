/*
 * Fetches coupon categories in the app's configured language and stores the "categories" array in
 * the database. The language is read from the string resource R.string.lang when the task is
 * constructed and is sent as the lang query parameter next to the installation id. execute() runs
 * the task on ThreadPoolManager's shared pool from API 11 on. After the background step, the
 * shopping fragment is told to refresh if it is the one shown, even when the download failed.
 */
package com.calveza.airport.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.fragments.FragmentShopping;
import com.calveza.airport.utils.JSONfunctions;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;

import groovyx.net.http.URIBuilder;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads all coupon categories for the current language and stores them in
 * the database.
 */
public class SplshGetAllCouponCategory extends AsyncTask<Void, Void, Void> {

	private SpecLogger logger = new SpecLogger(getClass().getSimpleName(), "getallcouponcategory");

	private DBBudSQLLiteDatabase database;

	private Context mContext;
	private String lang;

	public SplshGetAllCouponCategory(DBBudSQLLiteDatabase db, Context context) {
		// Read once here on the constructing thread, so the language used is the one in effect
		// when the task was created, not when it runs.
		lang = context.getResources().getString(R.string.lang);

		database = db;

		mContext = context;

		logger.showLog("start run SplshGetAllCouponCategory coupon query");
	}

	/**
	 * Routes the task to the shared bounded pool on API 11 and later; the null params are ignored
	 * by doInBackground.
	 */
	@SuppressLint("NewApi")
	public AsyncTask<Void, Void, Void> execute() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			return super.executeOnExecutor(ThreadPoolManager.getExecutor(), new Void[] { null, null, null });
		else
			return super.execute();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONfunctions mFunction = new JSONfunctions();
			URIBuilder builder = new URIBuilder(mFunction.baseUrl + "api/couponCategories");

			builder.addQueryParam("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));
			builder.addQueryParam("lang", lang);

			JSONObject json = mFunction.getJSONFromUrl(mContext, builder.toURI(), null);
			logger.showLog("SplshGetAllCouponCategory end query1 " + builder.toURI().toString());

			if (json != null) {
				logger.showLog("SplshGetAllCouponCategory end query1 " + json.toString());

				// A response without "categories" throws JSONException here and skips the insert;
				// onPostExecute still runs afterwards.
				database.insertCouponCategories(json.getJSONArray("categories"));
			}

		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if (MainActivity.mCurrentFragment != null) {

			// Only an exact FragmentShopping instance gets onTaskCompleted(1); any other fragment,
			// or none, gets nothing.
			if (MainActivity.mCurrentFragment.getClass() == FragmentShopping.class) {
				((FragmentShopping) MainActivity.mCurrentFragment).onTaskCompleted(1);
			}

		}
	}

}
