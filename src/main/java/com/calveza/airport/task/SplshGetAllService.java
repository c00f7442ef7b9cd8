/*
 * Downloads the services list for this installation in the configured language and passes it, with
 * the context, to the database's insertServicesNew. execute() routes the task to
 * ThreadPoolManager's shared pool from API 11 on. No one is notified on completion, since
 * onPostExecute is empty.
 */
package com.calveza.airport.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.calveza.airport.R;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.utils.JSONfunctions;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;

import groovyx.net.http.URIBuilder;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SplshGetAllService extends AsyncTask<Void, Void, Void> {

	private SpecLogger logger = new SpecLogger(getClass().getSimpleName());

	/**
	 * Database where the services are stored
	 * */
	private DBBudSQLLiteDatabase database;

	private Context mContext;
	private String lang;

	public SplshGetAllService(DBBudSQLLiteDatabase db, Context context) {
		mContext = context;
		database = db;
		lang = context.getResources().getString(R.string.lang);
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
		logger.showLog("start doInBackground");
		try {
			JSONfunctions mFunction = new JSONfunctions();
			URIBuilder builder = new URIBuilder(mFunction.baseUrl + "api/services");
			builder.addQueryParam("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));
			// Reads R.string.lang again at request time, on the background thread.
			builder.addQueryParam("lang", mContext.getResources().getString(R.string.lang));

			JSONObject json = mFunction.getJSONFromUrl(mContext, builder.toURI(), null);
			if (json != null) {
				logger.showLog("end query1 asdklj " + json.toString());
				// A response without "services" throws JSONException and skips the insert.
				JSONArray serviceList = json.getJSONArray("services");
				// An empty array never reaches insertServicesNew, so an empty reply leaves the
				// database untouched by this task.
				if (serviceList.length() > 0) {
					database.insertServicesNew(serviceList, mContext);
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
	}

}
