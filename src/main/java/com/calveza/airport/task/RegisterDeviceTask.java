/*
 * Registers this device with the server, or refreshes its registration, and stores the
 * installation id the server returns. doInBackground posts the push type, device token, language,
 * app version and OS version. The stored installation id is added to the query only when one
 * exists. onPostExecute branches on the class name of the context that started the task. From the
 * splash screen it reports REGISTERDEVICE to it. From the Firebase service it opens MainActivity,
 * closes the splash screen and starts the page, service, coupon category and coupon downloads.
 * getData picks the executor by API level.
 */
package com.calveza.airport.task;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;

import com.calveza.airport.MainActivity;
import com.calveza.airport.R;
import com.calveza.airport.Splashscreen;
import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.utils.JSONfunctions;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;

import groovyx.net.http.URIBuilder;

import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDeviceTask extends AsyncTask<Void, Void, Void> {

    private SpecLogger logger = new SpecLogger("splshgetallflightsrest", getClass().getSimpleName());
    private Context mContext;
    private URIBuilder builder;
    private JSONObject result;

    public RegisterDeviceTask(Context context) {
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
            builder = new URIBuilder(json.baseUrl + "api/registerDevice");
            String installationId = PreferencesUtil.savedData(mContext, PreferencesUtil.INSTALLATIONID);
            // On a first run no id is stored yet, so the parameter is left out. The response then
            // supplies the id that is saved below.
            if (!installationId.isEmpty()) {
                builder.addQueryParam("installationId", installationId);
            }

            logger.showLog("registerdevicetask url: " + builder.toURI().toString());


            // Stays empty when the package lookup fails, and an empty appVersion is still sent.
            String versionName = "";
            try {
                versionName = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
            }

            // For example, release 13 on API 33 gives "13 (33)".
            String osVersion = Build.VERSION.RELEASE + " (" + Build.VERSION.SDK_INT +")";

            JSONObject postObject = new JSONObject();
            postObject.put("pushType", "android");
            postObject.put("deviceToken", PreferencesUtil.savedData(mContext, PreferencesUtil.DEVICETOKEN));
            postObject.put("deviceLanguage", mContext.getResources().getString(R.string.lang));
            postObject.put("appVersion", versionName);
            postObject.put("osVersion", osVersion);

            result = json.getJSONFromUrl(mContext, builder.toURI(), postObject.toString());
            logger.showLog("osVersion " + osVersion);

            if (result != null) {
                logger.showLog("registerdevicetask end query " + result.toString());
                // The returned installationId overwrites the stored one, and DEVICETOKENRENEWED is
                // reset to false. A response without installationId throws JSONException after the
                // id is missing but before the flag is reset.
                PreferencesUtil.savePrefText(mContext, PreferencesUtil.INSTALLATIONID, result.getString("installationId"));
                PreferencesUtil.savePrefBool(mContext, PreferencesUtil.DEVICETOKENRENEWED, false);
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
        logger.showLog("onpostexecute " + mContext.getClass().getName());

        // Matching a substring of the class name lets the same task serve both the splash screen
        // and the token service without importing the service type.
        if (mContext != null && mContext.getClass().getName().contains("Splashscreen")) {
            logger.showLog("onpostexecute");
            ((Splashscreen) mContext).onTaskCompleted(SplshOnTaskCompleted.REGISTERDEVICE);
        } else if (Splashscreen.mContext != null && mContext.getClass().getName().contains("MyFirebaseInstanceIDService")) {
            // Starting an activity from a non-activity context such as a service requires
            // FLAG_ACTIVITY_NEW_TASK.
            Intent intent = new Intent(Splashscreen.mContext, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            ((Splashscreen) Splashscreen.mContext).finish();

            // minden beolvasás amit a register után végezni kell
            new SplshGetAllPages(DBBudSQLLiteDatabase.getInstance(mContext), mContext).execute();
            new SplshGetAllService(DBBudSQLLiteDatabase.getInstance(mContext), mContext).execute();
            new SplshGetAllCouponCategory(DBBudSQLLiteDatabase.getInstance(mContext), mContext).execute();
            new SplshGetAllCoupon(DBBudSQLLiteDatabase.getInstance(mContext), mContext).execute();
        }
    }

    public static void getData(Context context) {
        // executeOnExecutor exists only from API 11. Older devices fall back to AsyncTask's plain
        // execute.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            new RegisterDeviceTask(context).executeOnExecutor(ThreadPoolManager.getExecutor());
        } else {
            new RegisterDeviceTask(context).execute();
        }
    }
}
