/*
 * Fetches the banner list for this installation and app language, and keeps the first banner in
 * preferences as JSON text. getData starts a new task on the shared pool executor. doInBackground
 * queries api/banners and saves banner 0 under MAINBANNER. onPostExecute then notifies the home
 * fragment only when a response arrived and the home fragment is current. URI and JSON errors are
 * caught and printed, and result may then stay null, which suppresses the notification.
 */
package com.calveza.airport.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.fragments.FragmentHome;
import com.calveza.airport.utils.JSONfunctions;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;

import groovyx.net.http.URIBuilder;

import java.net.URISyntaxException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainBannersTask extends AsyncTask<Void, Void, Void> {

    private SpecLogger logger = new SpecLogger("splshgetallflightsrest", getClass().getSimpleName());
    private Context mContext;
    private URIBuilder builder;
    /**
     * Non-null only after the server answered. onPostExecute uses it as the success flag.
     */
    private JSONObject result;

    public MainBannersTask(Context context) {
        mContext = context;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        logger.showLog("start onPreExecute");
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        logger.showLog("start doInBackground");
        try {
            JSONfunctions json = new JSONfunctions();

            builder = new URIBuilder(json.baseUrl + "api/banners");
            builder.addQueryParam("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));
            // The language sent is whatever the app's lang string resource resolves to for the
            // current locale.
            builder.addQueryParam("lang", mContext.getResources().getString(R.string.lang));

            result = json.getJSONFromUrl(mContext, builder.toURI(), null);
            if (result != null) {
                logger.showLog("end query1 asdklj " + result.toString());

                JSONArray jsonArray = result.getJSONArray("banners");
                // Only the first banner is kept. An empty array writes nothing, so the previously
                // saved MAINBANNER value stays in place.
                if (jsonArray.length() > 0) {
                    JSONObject banner0 = jsonArray.getJSONObject(0);
                    PreferencesUtil.savePrefText(mContext, PreferencesUtil.MAINBANNER, banner0.toString());
                }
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
        // The class is compared exactly, so a subclass of FragmentHome is not notified. If another
        // screen is shown, the saved banner is simply read later.
        if (result != null && mContext != null && MainActivity.mCurrentFragment.getClass() == FragmentHome.class) {
            logger.showLog("onpostexecute");
            ((FragmentHome) MainActivity.mCurrentFragment).onTaskCompleted(SplshOnTaskCompleted.MAINBANNER);
        }
    }

    public static void getData(Context context) {
        // executeOnExecutor with no params. doInBackground does not read them.
        new MainBannersTask(context).executeOnExecutor(ThreadPoolManager.getExecutor());
    }
}
