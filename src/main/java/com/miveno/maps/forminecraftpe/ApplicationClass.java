/*
 * Sets up process-wide state when the app process starts. In onCreate it stores a static handle to
 * itself, creates one DBHelper, opens its writable SQLiteDatabase once, starts the ads SDK and
 * installs a Picasso singleton. Other classes reach the database and the in-memory update flag
 * through getApp(), which returns null until onCreate has run.
 */
package com.miveno.maps.forminecraftpe;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import androidx.multidex.MultiDex;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.miveno.maps.forminecraftpe.data.GlobalParams;
import com.miveno.maps.forminecraftpe.data.util.DBHelper;
import com.squareup.picasso.Picasso;

public class ApplicationClass extends Application {

    private final String TAG = "ApplicationContext";

    /**
     * Static self-reference assigned in onCreate, so getApp() returns null before the Application
     * has been created.
     */
    private static ApplicationClass applicationClass;

    private DBHelper dbHelper;
    private SQLiteDatabase sqlDatabase;

    /**
     * In-memory flag only, false again at each process start; it is changed only through
     * setDbUpdated.
     */
    private boolean isDbUpdated = false;

    public static ApplicationClass getApp() {
        return applicationClass;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes in secondary dex files can be
        // loaded by the time onCreate runs.
        MultiDex.install(this);
    }

    public void closeDB() {
        dbHelper.close();
    }

    public SQLiteDatabase getDB() {
        return sqlDatabase;
    }

    public SQLiteDatabase getDbAndReinit() {
        // Asks the helper for a writable database again; the cached sqlDatabase field returned by
        // getDB is not reassigned here.
        return dbHelper.getWritableDatabase();
    }

    public boolean isDbUpdated() {
        return isDbUpdated;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GlobalParams.getInstance().init(this);
        applicationClass = this;

        dbHelper = new DBHelper(this);
        // The database is opened once here and cached, so getDB and resetDB use this same handle.
        sqlDatabase = dbHelper.getWritableDatabase();

        MobileAds.initialize(getApplicationContext(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
                Log.e(TAG, "MobileAds initialized successful!");
            }
        });

        Picasso picasso = new Picasso.Builder(this).build();
        // Picasso allows the singleton to be set only once and before any Picasso.get() call,
        // which is why it is installed during onCreate.
        Picasso.setSingletonInstance(picasso);
    }

    public void resetDB() {
        dbHelper.resetTable(sqlDatabase);
    }

    public void setDbUpdated(boolean dbUpdated) {
        this.isDbUpdated = dbUpdated;
    }
}
