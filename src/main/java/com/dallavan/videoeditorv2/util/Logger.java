/*
 * Sends debug-level messages to the Android log, under one fixed app tag or a tag the caller
 * names.
 */
package com.dallavan.videoeditorv2.util;

import android.util.Log;

/**
 * Debug logging through android.util.Log.
 */
public class Logger {
    private static final String TAG = "VideoEditor";

    public static void log(String message) {
        Log.d(TAG, message);
    }

    public static void log(String tag, String message) {
        Log.d(tag, message);
    }
}
