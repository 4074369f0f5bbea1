package com.utility;

import android.util.Log;

/**
 * Stand-in for the maker's utility library (served nowhere): writes error-level log lines under
 * one tag.
 */
public class DebugLog {

    private static final String TAG = "MusicPlayer";

    public static void loge(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void loge(Throwable e) {
        Log.e(TAG, String.valueOf(e.getMessage()), e);
    }
}
