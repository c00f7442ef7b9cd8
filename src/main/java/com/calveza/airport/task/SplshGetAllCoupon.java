/*
 * Fetches the coupon list for this installation from the server on a background thread and hands
 * the "coupons" array to the database. A caller builds the task with a database and context, then
 * calls execute(), which routes it to ThreadPoolManager's shared pool on API 11 and later.
 * doInBackground does the request and the insert. onPostExecute then tells the coupon gallery to
 * refresh if it is the fragment on screen. Request and parse errors are printed and swallowed, so
 * that refresh is sent either way.
 */
package com.calveza.airport.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.calveza.airport.MainActivity;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.fragments.FragmentCuponGallery;
import com.calveza.airport.utils.JSONfunctions;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;

import groovyx.net.http.URIBuilder;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads all coupons from the server and stores them in the database.
 */
public class SplshGetAllCoupon extends AsyncTask<Void, Void, Void> {

	private SpecLogger logger = new SpecLogger("splshgetallcoupon", getClass().getSimpleName());

	private DBBudSQLLiteDatabase database;

	private Context mContext;

	public SplshGetAllCoupon(DBBudSQLLiteDatabase db, Context context) {
		database = db;

		mContext = context;

		logger.showLog("start run: getallcoupon");
	}

	/**
	 * Overloads execute with no arguments; the three null params are ignored by doInBackground.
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
		logger.showLog("start doInBackground");
		try {
			JSONfunctions mFunction = new JSONfunctions();
			URIBuilder builder = new URIBuilder(mFunction.baseUrl + "api/coupons");

			builder.addQueryParam("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));

			JSONObject json = mFunction.getJSONFromUrl(mContext, builder.toURI(), null);
			// Only a non-null response is parsed; a response without a "coupons" array makes
			// getJSONArray throw, which skips the insert.
			if (json != null) {
				logger.showLog("end query1 coupons asdklj " + json.toString());

				database.insertCouponsJSON(json.getJSONArray("coupons"));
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

			// Exact class match, so a subclass of FragmentCuponGallery is not notified; code 1 is
			// passed whether or not the insert happened.
			if (MainActivity.mCurrentFragment.getClass() == FragmentCuponGallery.class) {
				((FragmentCuponGallery) MainActivity.mCurrentFragment).onTaskCompleted(1);
			}

		}
	}

}
