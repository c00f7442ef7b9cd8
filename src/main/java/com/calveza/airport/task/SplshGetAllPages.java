/*
 * Downloads all pages for this installation, pads each page object with default values for any
 * missing field, and stores the list in the database. execute() runs it on ThreadPoolManager's
 * shared pool from API 11 on. Nothing is notified when it finishes, since onPostExecute is empty;
 * the result shows up only in the stored data.
 */
package com.calveza.airport.task;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import com.calveza.airport.Splashscreen;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.models.Page;
import com.calveza.airport.utils.JSONfunctions;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;

import groovyx.net.http.URIBuilder;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Get all pages from server
 */
public class SplshGetAllPages extends AsyncTask<Void, Void, Void> {

	private SpecLogger logger = new SpecLogger("splshgetallpages", getClass().getSimpleName());

	private DBBudSQLLiteDatabase database;

	private Splashscreen listener;

	private Context mContext;

	public SplshGetAllPages(DBBudSQLLiteDatabase db, Context context) {
		database = db;

		mContext = context;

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
			JSONfunctions mFunction = new JSONfunctions();
			URIBuilder builder = new URIBuilder(mFunction.baseUrl + "api/pages");

			builder.addQueryParam("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));

			JSONObject json = mFunction.getJSONFromUrl(mContext, builder.toURI(), null);
			logger.showLog("SplshGetAllPages end query1 " + builder.toURI().toString());

			if (json != null) {
				logger.showLog("SplshGetAllPages end query1 " + json.toString());

				// A response without "pages" throws JSONException and nothing is stored.
				JSONArray jsonList = json.getJSONArray("pages");
				// Fill in missing fields with empty defaults before storing
				for (int i = 0; i < jsonList.length(); i++) {
					// A non-object element makes getJSONObject throw, which abandons the whole
					// batch, including pages already padded.
					JSONObject currentObject = jsonList.getJSONObject(i);
					// has() is true for a key present with an explicit JSON null, so such values
					// are kept; only absent keys are filled.
					if (!currentObject.has(Page.BANNERS)) {
						// Banners and body default to empty arrays and the eight other fields to
						// empty strings. For example, a page holding only a title gains banners
						// [], body [], and "" for image, lang and the six others.
						currentObject.put(Page.BANNERS, new JSONArray());
					}

					if (!currentObject.has(Page.BODY)) {
						currentObject.put(Page.BODY, new JSONArray());
					}

					if (!currentObject.has(Page.IMAGE)) {
						currentObject.put(Page.IMAGE, "");
					}

					if (!currentObject.has(Page.LANG)) {
						currentObject.put(Page.LANG, "");
					}

					if (!currentObject.has(Page.MENU_REFERENCE)) {
						currentObject.put(Page.MENU_REFERENCE, "");
					}

					if (!currentObject.has(Page.TITLE)) {
						currentObject.put(Page.TITLE, "");
					}

					if (!currentObject.has(Page.CREATED_AT)) {
						currentObject.put(Page.CREATED_AT, "");
					}

					if (!currentObject.has(Page.UPDATED_AT)) {
						currentObject.put(Page.UPDATED_AT, "");
					}

					if (!currentObject.has(Page.LINK_PAGE)) {
						currentObject.put(Page.LINK_PAGE, "");
					}

					if (!currentObject.has(Page.LEAD)) {
						currentObject.put(Page.LEAD, "");
					}
				}

				// The objects were changed in place, so every page in jsonList now carries all ten
				// keys.
				database.insertPages(jsonList);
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
