package com.calveza.airport;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Environment;

import com.calveza.airport.utils.SpecLogger;
import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BudApplication extends Application {

    public static Context context;
    /**
     * Initialized when the instance is constructed, before onCreate runs.
     */
    private SpecLogger logger = new SpecLogger("application",
            getClass().getSimpleName());

    /**
     * Perform initialization of all components (except the ContentProvider)
     * within this process.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Firebase is set up before anything else in the process uses it.
        FirebaseApp.initializeApp(this);

        // Holds the application context for the lifetime of the process.
        context = this;
        logger.showLog("BUD Application running");

        try {
            PackageInfo info = getPackageManager().getPackageInfo(
                    "com.calveza.airport",
                    PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
            }
        } catch (PackageManager.NameNotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }

    /**
     * Copies the app database to the app's private files folder as bud.db. It does
     * nothing if that storage is not writable, and any exception is swallowed, so callers get no
     * failure signal.
     */
    public static void exportDB() {
        try {
            File filesDir = context.getFilesDir();
            File data = Environment.getDataDirectory();
            if (filesDir.canWrite()) {
                // File collapses the doubled separators. With a data directory of /data, this
                // resolves to /data/data/com.calveza.airport/databases/bud.db.
                String currentDBPath = "//data//com.calveza.airport//databases//bud.db";

                // Add file name
                String backupDBPath = "/bud.db";

                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(filesDir, backupDBPath);

                try (FileChannel source = new FileInputStream(currentDB).getChannel();
                     FileChannel destination = new FileOutputStream(backupDB).getChannel()) {
                    // Copies source.size() bytes starting at position 0. FileOutputStream has
                    // already truncated any earlier backup.
                    destination.transferFrom(source, 0, source.size());
                }
            }
        } catch (Exception e) {

        }
    }
}
