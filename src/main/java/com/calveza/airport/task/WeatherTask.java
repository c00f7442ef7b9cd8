/*
 * Runs one weather request off the UI thread. doInBackground builds the api/weather URL with the
 * installation id and app language, fetches the JSON, and stores two ints from its "weather"
 * object in preferences. onPostExecute then tells FragmentHome, when it is the current fragment,
 * through onTaskCompleted. A failed fetch leaves result null, so nothing is saved and FragmentHome
 * is not told.
 */
package com.calveza.airport.task;

import android.content.Context;
import android.os.AsyncTask;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.enums.Weather;
import com.calveza.airport.fragments.FragmentHome;
import com.calveza.airport.utils.JSONfunctions;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;

import groovyx.net.http.URIBuilder;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the current weather and saves its code and temperature (°C) as ints under "weatherCode"
 * and "weather_temp", which FragmentHome shows.
 */
public class WeatherTask extends AsyncTask<Void, Void, Void> {

    private SpecLogger logger = new SpecLogger("weathertask", getClass().getSimpleName());
    private Context mContext;
    /**
     * Written on the worker thread and read in onPostExecute, and AsyncTask makes the write
     * visible there.
     */
    private JSONObject result;

    public WeatherTask(Context context) {
        mContext = context;
    }

    @Override
    protected Void doInBackground(Void... arg0) {
        logger.showLog("start doInBackground");
        try {
            JSONfunctions json = new JSONfunctions();

            URIBuilder builder = new URIBuilder(json.baseUrl + "api/weather");
            builder.addQueryParam("installationId", PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID));
            builder.addQueryParam("lang", mContext.getResources().getString(R.string.lang));

            // Null when the fetch fails, which skips both the saving and the FragmentHome
            // callback.
            result = json.getJSONFromUrl(mContext, builder.toURI(), null);
            if (result != null) {
                logger.showLog("end query " + result.toString());

                // getInt also accepts numeric strings such as "113".
                JSONObject weather = result.getJSONObject("weather");
                // The code is saved before the temperature is read. If the temperature key fails,
                // the new code is kept beside the older temperature.
                PreferencesUtil.savePrefInt(mContext, "weatherCode", weather.getInt(Weather.WEATHERCODE.getName()));
                PreferencesUtil.savePrefInt(mContext, "weather_temp", weather.getInt(Weather.TEMP_C.getName()));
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
        // Only the home screen shows the weather.
        if (result != null && MainActivity.mCurrentFragment.getClass() == FragmentHome.class) {
            ((FragmentHome) MainActivity.mCurrentFragment).onTaskCompleted(SplshOnTaskCompleted.WEATHER);
        }
    }

    /**
     * Runs on ThreadPoolManager's executor. Does nothing without a context (a detached fragment).
     */
    public static void getData(Context context) {
        if (context == null) {
            return;
        }
        // Each call starts a new task, so overlapping runs are possible; whichever finishes last
        // writes the preferences last.
        new WeatherTask(context).executeOnExecutor(ThreadPoolManager.getExecutor());
    }
}
