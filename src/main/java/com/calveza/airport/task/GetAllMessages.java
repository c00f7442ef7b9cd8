/*
 * Downloads the push-message history for this installation in the background, stores it and hands
 * it to a listener on the UI thread. doInBackground asks api/pushHistory for the installation's
 * messages and reads the pushMessages array. It turns each entry into a Message for the in-memory
 * list and passes the raw array to the database. onPostExecute calls showAllMessages whenever a
 * listener is set, whether or not the request worked, so the caller must handle an empty list.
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

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAllMessages extends AsyncTask<Void, Void, Void> {

    private SpecLogger logger = new SpecLogger("getallmessages", getClass().getSimpleName());
    private Context mContext;
    private GetAllMessagesCompleted getAllMessagesCompleted;
    private DBBudSQLLiteDatabase database;

    /**
     * Filled on the background thread and read on the UI thread. It is cleared only when a
     * response arrives, so after a failure the listener gets the previous contents, which for a
     * new task is empty.
     */
    private ArrayList<Message> messages = new ArrayList<>();

    public GetAllMessages(DBBudSQLLiteDatabase database, Context mContext, GetAllMessagesCompleted getAllMessagesCompleted){
        this.mContext = mContext;
        this.database = database;
        this.getAllMessagesCompleted = getAllMessagesCompleted;
        logger.showLog("start run: getallmessages");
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

            URIBuilder builder = new URIBuilder(json.baseUrl + "api/pushHistory");
            builder.addQueryParam("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));

            JSONObject result = json.getJSONFromUrl(mContext, builder.toURI(), null);
            if (result != null) {
                // Clearing here, and not at start, keeps the old list when the request fails.
                messages.clear();
                logger.showLog("end query1 messages " + result.toString());

                // A response without pushMessages throws. The exception is caught below, and the
                // list stays cleared and empty.
                JSONArray _messages = result.getJSONArray("pushMessages");

                for (int i = 0; i < _messages.length(); i++) {
                    // Each array element becomes one Message, in server order. For example, three
                    // entries give a list of size three.
                    messages.add(new Message(_messages.getJSONObject(i)));
                }

                // The database gets the raw JSON array, not the parsed Message objects.
                database.insertMessagesJSON(_messages);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void result) {
        logger.showLog("messagesadapter showallmessages0");

        // Unlike the delete tasks, there is no success check here. The listener is called even
        // after a failed request.
        if (getAllMessagesCompleted != null ) {
            logger.showLog("messagesadapter showallmessages1");
            getAllMessagesCompleted.showAllMessages(messages);
        }
    }

    public interface GetAllMessagesCompleted {
        void showAllMessages(ArrayList<Message> messages);
    }
}
