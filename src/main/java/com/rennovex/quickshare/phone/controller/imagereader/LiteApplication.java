/*
 * Application subclass that publishes itself through the static instance in onCreate and holds one
 * app-wide string, which is empty until setText is called.
 */
package com.rennovex.quickshare.phone.controller.imagereader;

import android.app.Application;

public class LiteApplication extends Application {
    public static LiteApplication instance;
    public String text = "";

    public static LiteApplication getInstance() {
        return instance;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
