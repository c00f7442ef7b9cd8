/*
 * Fetches news items in the configured language and stores the "news" array in the database, then
 * reports completion to the listener supplied at construction. It has no execute() overload,
 * unlike most tasks here. A plain execute call therefore runs on AsyncTask's default executor, not
 * ThreadPoolManager's pool.
 */
package com.calveza.airport.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calveza.airport.R;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.utils.JSONfunctions;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;

import groovyx.net.http.URIBuilder;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class SplshGetAllNews extends AsyncTask<Void, Void, Void> {

	private SpecLogger logger = new SpecLogger("splshgetallnews", getClass().getSimpleName());

	/**
	 * Database where the news are stored
	 * */
	private DBBudSQLLiteDatabase database;

	/**
	 * The listener
	 */
	private SplshOnTaskCompleted listener;

	private Context mContext;

	private String lang;

	/**
	 * listener must be non-null, because onPostExecute calls it without a check.
	 */
	public SplshGetAllNews(DBBudSQLLiteDatabase db, Context context, SplshOnTaskCompleted listener) {
		this.listener = listener;
		this.database = db;
		this.mContext = context;
		lang = context.getResources().getString(R.string.lang);

		logger.showLog("start run");
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			JSONfunctions mFunction = new JSONfunctions();
			URIBuilder builder = new URIBuilder(mFunction.baseUrl + "api/news");

			// The language comes from R.string.lang, read once in the constructor.
			builder.addQueryParam("lang", lang);

			builder.addQueryParam("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));

			JSONObject json = mFunction.getJSONFromUrl(mContext, builder.toURI(), null);
			logger.showLog("splshgetallnews end query1 " + builder.toURI().toString());

			if (json != null) {
				logger.showLog("splshgetallnews end query1 " + json.toString());
				// A response without "news" throws JSONException and skips the insert; the
				// listener is still called.
				database.insertNews(json.getJSONArray("news"));
			}

		} catch (URISyntaxException e1) {
			e1.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		logger.showLog("news query ended");
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		// Runs on the UI thread after doInBackground, with code 1 whether or not any news were
		// stored.
		listener.onTaskCompleted(1);
	}

}
