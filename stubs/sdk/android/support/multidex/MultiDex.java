package android.support.multidex;

import android.content.Context;

/**
 * Stand-in for the outside multidex support library, which is not served here. The app runs on
 * Android 5.0 and later, whose runtime loads every dex file of the app itself, so install has
 * nothing to do (the real library does nothing there either).
 */
public final class MultiDex {
    private MultiDex() {
    }

    public static void install(Context context) {
    }
}
