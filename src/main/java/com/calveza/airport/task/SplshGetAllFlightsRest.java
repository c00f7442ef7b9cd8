/*
 * Downloads every flight for this installation, passes the "flights" array to the database's
 * buildFlights, then tells a listener that the refresh is done. Callers normally go through
 * getData, which builds a fresh task and runs it on ThreadPoolManager's shared pool from API 11
 * on. When no listener is given, onPostExecute picks the currently shown fragment if it is the
 * home, flights or favourites screen, so whichever of those is visible gets refreshed. The
 * listener is called with 1 even if the request or parsing failed.
 */
package com.calveza.airport.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.calveza.airport.MainActivity;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.fragments.FragmentFavorites;
import com.calveza.airport.fragments.FragmentFlights;
import com.calveza.airport.fragments.FragmentHome;
import com.calveza.airport.utils.JSONfunctions;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;

import groovyx.net.http.URIBuilder;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get all flights
 */
public class SplshGetAllFlightsRest extends AsyncTask<Void, Void, Void> {

	private SpecLogger logger = new SpecLogger("splshgetallflightsrest", getClass().getSimpleName());

	/**
	 * Database where the flights are stored
	 * */
	private DBBudSQLLiteDatabase db;

	/**
	 * The listener
	 */
	private SplshOnTaskCompleted listener;

	/**
	 * Reassigned on each doInBackground run; it holds the last request URI built.
	 */
	private URIBuilder builder;

	private Context mContext;

	private String direction;

	/**
	 * l may be null; onPostExecute then looks up a listener from the fragment on screen.
	 */
	public SplshGetAllFlightsRest(SplshOnTaskCompleted l, DBBudSQLLiteDatabase db, String direction, Context mContext) {
		this.listener = l;
		this.db = db;
		this.direction = direction;
		this.mContext = mContext;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		logger.showLog("start onPreExecute");
	}

	@Override
	protected Void doInBackground(Void... params) {
		logger.showLog("start doInBackground");
		try {
			logger.showLog("splshgetallflightsrest start query");

			JSONfunctions mFunction = new JSONfunctions();
			builder = new URIBuilder(mFunction.baseUrl + "api/flights");

			builder.addQueryParam("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));

			JSONObject json = mFunction.getJSONFromUrl(mContext, builder.toURI(), null);
			logger.showLog("splshgetallflightsrest end query1 asdklj " + builder.toURI().toString());

			if (json != null) {
				// Throws JSONException if the key is absent, which skips buildFlights but still
				// reaches onPostExecute.
				JSONArray flightsjson = json.getJSONArray("flights");
				logger.showLog("splshgetallflightsrest end query1 size " + flightsjson.length());
				logger.showLog("splshgetallflightsrest end query2 ");

				db.buildFlights(flightsjson);
				logger.showLog("splshgetallflightsrest end query after database " + flightsjson.length());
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

		// Without a listener, notify the currently shown flight-related fragment
		if (listener == null) {
			logger.showLog("timer finished. Call refresh views");
			// Each of these three fragment classes must implement SplshOnTaskCompleted for the
			// assignments to compile; any other fragment leaves listener null, so nothing is
			// notified.
			if (MainActivity.mCurrentFragment.getClass() == FragmentHome.class) {
				listener = (FragmentHome) MainActivity.mCurrentFragment;
			} else if (MainActivity.mCurrentFragment.getClass() == FragmentFlights.class) {
				listener = (FragmentFlights) MainActivity.mCurrentFragment;
			} else if (MainActivity.mCurrentFragment.getClass() == FragmentFavorites.class) {
				listener = (FragmentFavorites) MainActivity.mCurrentFragment;
			}
		}

		if (listener != null) {
			// Runs on the UI thread, so the listener may touch views directly.
			listener.onTaskCompleted(1);
		}

	}

	/**
	 * From API 11 on, the task uses the shared bounded pool.
	 */
	@SuppressLint("NewApi")
	public static void getData(SplshOnTaskCompleted l, DBBudSQLLiteDatabase db, String direction, Context mContext) {
		// A new instance is created on each call because an AsyncTask can be executed only once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			new SplshGetAllFlightsRest(l, db, direction, mContext).executeOnExecutor(ThreadPoolManager.getExecutor());
		else
			new SplshGetAllFlightsRest(l, db, direction, mContext).execute();
	}

}
