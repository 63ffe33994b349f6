/*
 * Gives app and device facts through a lazily made singleton that keeps only the application
 * context, so no activity is held after its screen closes. The first getInstance call's context
 * builds the instance, and contexts passed later are ignored. Package lookups fall back to 0 or an
 * empty name when the package manager cannot find the app.
 */
package com.melvora.audioplayer.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

/**
 * Facts about the app and the device, and the app's share intent. Holds the application context.
 */
public class AppHelper {

    private static AppHelper instance;
    private Context context;

    private AppHelper(Context context) {
        this.context = context.getApplicationContext();
    }

    public static AppHelper getInstance(Context context) {
        if (instance == null) {
            instance = new AppHelper(context);
        }
        return instance;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null ConnectivityManager or no active network both give false.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        // A network that exists but is still connecting also gives false, because isConnected must
        // be true.
        return info != null && info.isConnected();
    }

    public int getVersionCode() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }

    public String getVersionName() {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public String getAppName() {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    public String getDeviceName() {
        // Joins manufacturer and model with one space, so manufacturer M and model X1 give "M X1".
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * Opens the share chooser with the app's store page. Started from the application context,
     * so it runs in a new task.
     */
    public void shareApp() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_SUBJECT, getAppName());
        share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + context.getPackageName());
        Intent chooser = Intent.createChooser(share, getAppName());
        // Starting an activity from a non-activity context without FLAG_ACTIVITY_NEW_TASK throws.
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }
}
