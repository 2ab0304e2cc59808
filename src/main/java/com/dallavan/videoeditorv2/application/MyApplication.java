package com.dallavan.videoeditorv2.application;

import android.app.Application;

/**
 * The application object, reachable from code that has no Context at hand.
 */
public class MyApplication extends Application {
    private static MyApplication instance;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Null until this runs, so getInstance() returns null before the application is created.
        instance = this;
    }
}
