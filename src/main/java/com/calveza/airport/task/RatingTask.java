/*
 * Sends a user's rating of one service to the server in the background and reports on the UI
 * thread whether the server answered. The constructor stores the service id, the rating and the
 * listener. doInBackground puts these, together with the stored installation id, into a JSON body
 * for api/ratings. onPostExecute turns the outcome into 1 or 0 for the listener. URI and JSON
 * errors are printed and count as failure.
 */
package com.calveza.airport.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calveza.airport.utils.JSONfunctions;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;

import groovyx.net.http.URIBuilder;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class RatingTask extends AsyncTask<Void, Void, Void> {

    private SpecLogger logger = new SpecLogger("splshgetallnews", getClass().getSimpleName());
    private SplshOnTaskCompleted listener;
    private Context mContext;
    /**
     * Non-null only when the server returned JSON. It drives the 1 or 0 passed to the listener.
     */
    private JSONObject result;
    private String serviceId;
    private int rate;

    public RatingTask(Context context, String serviceId, int rate, SplshOnTaskCompleted listener){
        this.listener = listener;
        this.mContext = context;
        this.serviceId = serviceId;
        this.rate = rate;
        logger.showLog("start run");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        try {
            JSONfunctions json = new JSONfunctions();

            URIBuilder builder = new URIBuilder(json.baseUrl + "api/ratings");
            // The data goes in the request body, not in query parameters. rating is stored as a
            // JSON number.
            JSONObject req = new JSONObject();
            req.put("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));
            req.put("service_id", serviceId);
            req.put("rating", rate);

            // Passing a non-null body string here, where the fetch tasks pass null, is what sends
            // the rating data.
            result = json.getJSONFromUrl(mContext, builder.toURI(), req.toString());

            logger.showLog("splshgetallnews end query1 " + builder.toURI().toString());
            if (result != null) {
                logger.showLog("splshgetallnews end query1 " + result.toString());
            }
        } catch (URISyntaxException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void param) {
        if (listener != null) {
            // The listener receives 1 for any reply, including one that reports an error, and 0
            // for a missing reply or a caught exception.
            listener.onTaskCompleted((result == null? 0 : 1));
        }
    }
}
