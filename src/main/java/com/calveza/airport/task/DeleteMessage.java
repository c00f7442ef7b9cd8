/*
 * Deletes one push message from the server history in the background and tells an optional
 * listener on the UI thread when the server answered. It follows the same steps as the delete-all
 * task, but the endpoint is pushHistoryDelete and the id of the Message given to the constructor
 * is added to the query. The caller must pass a non-null message, because doInBackground reads
 * message.id. If message is null, the exception is printed and the listener is not called.
 */
package com.calveza.airport.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.models.Message;
import com.calveza.airport.utils.JSONfunctions;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;

import groovyx.net.http.URIBuilder;

public class DeleteMessage extends AsyncTask<Void, Void, Void> {

    private SpecLogger logger = new SpecLogger("getallmessages", getClass().getSimpleName());
    private Context mContext;
    private DeleteMessageCompleted deleteMessageCompleted;
    private DBBudSQLLiteDatabase database;
    /**
     * The default instance is replaced in the constructor by the message passed in.
     */
    private Message message = new Message();
    private boolean deleted;

    public DeleteMessage(DBBudSQLLiteDatabase database, Context mContext, DeleteMessageCompleted deleteMessageCompleted, Message message){
        this.mContext = mContext;
        this.database = database;
        this.deleteMessageCompleted = deleteMessageCompleted;
        this.message = message;
        logger.showLog("start run: deletemessage");
    }

    public AsyncTask<Void, Void, Void> execute() {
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

            URIBuilder builder = new URIBuilder(json.baseUrl + "api/pushHistoryDelete");
            builder.addQueryParam("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));
            // Both ids go in the query string, and the request has no body (null).
            builder.addQueryParam("id", message.id);

            json.DELETE = true;
            // deleted becomes true when any JSON object is returned. On an exception it keeps its
            // default of false.
            deleted = json.getJSONFromUrl(mContext, builder.toURI(), null) != null;
            logger.showLog(builder.toURI().toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        // The listener fires only after a server reply. Failures are silent to the caller.
        if (deleteMessageCompleted != null && deleted) {
            deleteMessageCompleted.deletedMessage();
        }
    }

    public interface DeleteMessageCompleted {
        void deletedMessage();
    }
}
