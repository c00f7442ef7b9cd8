/*
 * Loads cached data at startup, then either refreshes it from the network or asks the user how to
 * proceed while offline. The preparing task reads flights and coupons from the local database off
 * the main thread and stores the shared database in a field. Its main-thread callback starts
 * device registration when a network is available, or shows the first-run or offline dialog when
 * it is not. onTaskCompleted then either fetches all flights when none are cached or calls
 * finishActivity, which opens MainActivity, starts the follow-up downloads and closes the splash.
 */
package com.calveza.airport;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.calveza.airport.db.DBBudSQLLiteDatabase;
import com.calveza.airport.task.RegisterDeviceTask;
import com.calveza.airport.task.SplshGetAllCoupon;
import com.calveza.airport.task.SplshGetAllCouponCategory;
import com.calveza.airport.task.SplshGetAllFlightsRest;
import com.calveza.airport.task.SplshGetAllPages;
import com.calveza.airport.task.SplshGetAllService;
import com.calveza.airport.task.SplshOnTaskCompleted;
import com.calveza.airport.task.ThreadPoolManager;
import com.calveza.airport.utils.Global;
import com.calveza.airport.utils.PreferencesUtil;
import com.calveza.airport.utils.SpecLogger;
import com.calveza.airport.utils.Utils;
import com.calveza.airport.utils.VisibilityManager;
import com.bugsense.trace.BugSenseHandler;

import org.json.JSONException;

/**
 * Splash screen shown while the app loads its data
 */
public class Splashscreen extends Activity implements SplshOnTaskCompleted {

    /**
     * Assigned only in preparing.doInBackground; onTaskCompleted and finishActivity dereference
     * it, so they rely on that task having run first.
     */
    private DBBudSQLLiteDatabase database;
    private boolean firstrun;
    private ProgressDialog progressDialog;
    private AlertDialog firstAlert, offlineAlert;
    private SpecLogger logger;

    public static Context mContext;

    public static Activity sAct;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        BugSenseHandler.initAndStartSession(getBaseContext(), "YOUR_BUGSENSE_API_KEY");

        sAct = this;

        PreferencesUtil.init(this);

        setContentView(R.layout.splash);

        VisibilityManager.setIsVisible(true);

        mContext = this;

        // Honeycomb is API level 11, so the flag is true on any device at that level or above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            Global.overHoney = true;
        } else {
            Global.overHoney = false;
        }

        // Non-cancelable so the user cannot dismiss it by hand; finishActivity is where it is
        // dismissed.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setIndeterminate(false);

        logger = new SpecLogger("splashscreen", getClass().getSimpleName());

        logger.showLog("created");
        // The database load runs on a background thread; onPostExecute then returns to the main
        // thread to pick the online or offline path.
        new preparing().execute();

    }

    /**
     * If first run alert && no connection
     */
    private void firstRunAlertDialog() {
        // The only button opens the Wi-Fi picker and closes the splash, so a first run without a
        // connection cannot continue into the app.
        firstAlert = new AlertDialog.Builder(this).create();
        firstAlert.setTitle(getString(R.string.nonet_alert_title));
        firstAlert.setMessage(getString(R.string.nonet_alert_message));

        firstAlert.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.nonet_alert_connect),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(
                                "android.net.wifi.PICK_WIFI_NETWORK"));
                        finish();
                    }
                });
        firstAlert.show();
    }

    /**
     * If offline mode alert && no connection
     */
    private void offlineModeAlert() {
        // The positive button continues into MainActivity with whatever is cached; the negative
        // button opens the Wi-Fi picker instead.
        offlineAlert = new AlertDialog.Builder(this).create();
        offlineAlert.setTitle(getString(R.string.nonet_alert_title));
        offlineAlert.setMessage(getString(R.string.offline_alert_message));

        offlineAlert.setButton(AlertDialog.BUTTON_POSITIVE,
                getString(R.string.offline_alert_next),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivityForResult(new Intent(getBaseContext(),
                                MainActivity.class), 1);

                        finish();
                    }
                });
        offlineAlert.setButton(AlertDialog.BUTTON_NEGATIVE,
                getString(R.string.offline_alert_connect),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startActivity(new Intent(
                                "android.net.wifi.PICK_WIFI_NETWORK"));
                        finish();
                    }
                });
        offlineAlert.show();
    }

    public class preparing extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            // Stored in the field so that the later callbacks and the follow-up download tasks
            // reuse the same database object.
            database = DBBudSQLLiteDatabase
                    .getInstance(getBaseContext());

            try {
                // Both loads share one try block, so a JSONException from buildFlights also skips
                // the coupon load.
                database.buildFlights(null);
                logger.showLog("before coupons load");
                database.loadCouponsFromDB();
                logger.showLog("after coupons load");
            } catch (JSONException e) {

                e.printStackTrace();
            }

            return null;

        }

        @Override
        protected void onPostExecute(Void result) {
            if (Utils.isNetworkAvailable(getBaseContext())) {
                firstrun = true;
                logger.showLog("onpostexecute splash calling");
                RegisterDeviceTask.getData(mContext);
            } else {
                // Posting defers the dialog until after the current main-thread message. A splash
                // the user has already left shows no dialog.
                new Handler().post(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing()) {
                            return;
                        }

                        // firstrundone is written only in finishActivity, so every offline launch
                        // gets the first-run dialog until one startup has reached MainActivity.
                        if (!PreferencesUtil.savedDataBool(getBaseContext(),
                                "firstrundone")) {
                            firstRunAlertDialog();
                        } else {
                            offlineModeAlert();
                        }

                    }
                });
            }
        }
    }

    @Override
    public void onTaskCompleted(int id) {
        Log.e("ontaskcompleted", "ontaskcompleted " + id);

        // After registration, an empty or null cached flight list triggers a full flight download;
        // any other completion id ends the splash directly.
        if (id == REGISTERDEVICE) {

            if (database.flightsAll == null
                    || database.flightsAll.length() == 0) {

                new SplshGetAllFlightsRest(this, database, null, mContext)
                        .executeOnExecutor(ThreadPoolManager.getExecutor());
                // The timestamp is saved when the download starts, not when it succeeds.
                PreferencesUtil.savePrefLong(getBaseContext(), "lastfullupdate",
                        System.currentTimeMillis());
            } else {
                finishActivity();
            }
        } else {
            finishActivity();
        }
    }

    private void finishActivity() {
        // Reached from onTaskCompleted, which runs after preparing, so the database field is set
        // by this point.
        progressDialog.dismiss();
        startActivityForResult(new Intent(getBaseContext(), MainActivity.class),
                1);
        firstrun = false;
        PreferencesUtil.savePrefBool(getBaseContext(), "firstrundone", true);

        // These four tasks use the plain execute call rather than the thread-pool executor, and
        // they receive the base context because this activity finishes right after starting them.
        new SplshGetAllPages(database, getBaseContext()).execute();

        new SplshGetAllService(database, getBaseContext()).execute();

        new SplshGetAllCouponCategory(database, getBaseContext()).execute();

        new SplshGetAllCoupon(database, getBaseContext()).execute();

        finish();
    }

}
