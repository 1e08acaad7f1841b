/*
 * Keeps a process-wide Context in a static field: onCreate stores the application context there,
 * and the static getter and setter let any code read or replace it.
 */
package com.rennovex.quickshare.phone.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;

public class App extends Application {

    @SuppressLint("StaticFieldLeak")
    public static Context appContext = null;

    public static Context getAppContext() {
        return appContext;
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = this.getApplicationContext();
    }
}
