package com.crashlytics.android;

import android.util.Log;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the outside Crashlytics SDK, which is not served here. It holds only the members
 * the app calls; crash keys, messages and exceptions are kept and written to the local log,
 * nothing is sent.
 */
public final class Crashlytics {
    private static final String TAG = "Crashlytics";
    private static final Map<String, String> keys = new LinkedHashMap<>();

    private Crashlytics() {
    }

    public static synchronized void setString(String key, String value) {
        keys.put(key, value);
    }

    public static synchronized Map<String, String> getKeys() {
        return new LinkedHashMap<>(keys);
    }

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static synchronized void logException(Throwable throwable) {
        Log.e(TAG, "non-fatal exception, keys " + keys, throwable);
    }
}
