/*
 * Fetches one flight by its object id and writes the first entry of the returned "flights" array
 * into the database via updateFlight. execute() sends the task to ThreadPoolManager's shared pool
 * from API 11 on. The updated flag records whether that write happened, and onPostExecute hands it
 * to an OnTaskCompleted listener, which takes a boolean, unlike SplshOnTaskCompleted.
 */
package com.calveza.airport.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.utils.JSONfunctions;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;

import groovyx.net.http.URIBuilder;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Downloads a single flight by its id and updates it in the database.
 */
public class UpdateOneFlight extends AsyncTask<Void, Void, Void> {

	private SpecLogger logger = new SpecLogger("updateoneflight", getClass().getSimpleName());

	/**
	 * Database where the flights are stored
	 * */
	private DBBudSQLLiteDatabase database;

	/**
	 * The listener
	 */
	private OnTaskCompleted listener;

	private Context mContext;

	private String objectId;
	/**
	 * Starts false, is set only in doInBackground after updateFlight returns, and is read in
	 * onPostExecute.
	 */
	private boolean updated;

	public UpdateOneFlight(DBBudSQLLiteDatabase db, Context context, OnTaskCompleted listener, String objectId) {
		this.mContext = context;
		this.listener = listener;
		this.database = db;
		this.objectId = objectId;

		logger.showLog("start run");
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
			logger.showLog("splshgetallflightsrest start query");
			JSONfunctions mFunction = new JSONfunctions();
			// The id becomes a path segment: objectId "abc" gives baseUrl + "api/flight/abc".
			URIBuilder builder = new URIBuilder(mFunction.baseUrl + "api/flight/" + objectId);
			builder.addQueryParam("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));
			JSONObject json = mFunction.getJSONFromUrl(mContext, builder.toURI(), null);

			if (json != null) {
				JSONArray flightsjson = json.getJSONArray("flights");
				// An empty array leaves updated false; any entries after the first are ignored.
				if (flightsjson.length() > 0) {
					database.updateFlight(flightsjson.getJSONObject(0));
					updated = true;
				}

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
		// The listener must be non-null. It receives false when the request or parsing failed.
		listener.onTaskCompleted(updated);
	}

}
