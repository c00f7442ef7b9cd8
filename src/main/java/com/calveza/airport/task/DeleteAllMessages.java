/*
 * Asks the server, in the background, to delete the whole push-message history for this
 * installation, and reports back on the UI thread. execute() runs the task on the shared
 * ThreadPoolManager executor. doInBackground builds the pushHistoryDeleteAll URL from the stored
 * installation id and records in deleted whether any JSON came back. onPostExecute then calls the
 * optional listener only when that flag is true. Any exception is printed and leaves the flag
 * false, so the listener is not called.
 */
package com.calveza.airport.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.utils.JSONfunctions;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;

import groovyx.net.http.URIBuilder;

public class DeleteAllMessages extends AsyncTask<Void, Void, Void> {

    private SpecLogger logger = new SpecLogger("getallmessages", getClass().getSimpleName());
    private Context mContext;
    private DeleteAllMessagesCompleted deleteAllMessagesCompleted;
    private DBBudSQLLiteDatabase database;
    /**
     * Written on the background thread and read in onPostExecute. It stays false when the request
     * throws or returns null.
     */
    private boolean deleted;

    public DeleteAllMessages(DBBudSQLLiteDatabase database, Context mContext, DeleteAllMessagesCompleted deleteAllMessagesCompleted){
        this.mContext = mContext;
        this.database = database;
        this.deleteAllMessagesCompleted = deleteAllMessagesCompleted;
        logger.showLog("start run: deletemessage");
    }

    public AsyncTask<Void, Void, Void> execute() {
        // Uses the shared pool executor instead of AsyncTask's default; doInBackground ignores the
        // three null params.
        return super.executeOnExecutor(ThreadPoolManager.getExecutor(), new Void[]{null, null, null});
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... params) {
        logger.showLog("start doInBackground");
        try {
            JSONfunctions json = new JSONfunctions();

            URIBuilder builder = new URIBuilder(json.baseUrl + "api/pushHistoryDeleteAll");
            builder.addQueryParam("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));

            // Set on this instance before the request, so getJSONFromUrl runs with its DELETE flag
            // on.
            json.DELETE = true;
            // Success only means that a JSON object came back; its content is not inspected.
            deleted = json.getJSONFromUrl(mContext, builder.toURI(), null) != null;
            logger.showLog(builder.toURI().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The callback is optional and runs only when the server answered. It runs on the UI thread.
        if (deleteAllMessagesCompleted != null && deleted) {
            deleteAllMessagesCompleted.deletedAllMessages();
        }
    }

    public interface DeleteAllMessagesCompleted {
        void deletedAllMessages();
    }
}
