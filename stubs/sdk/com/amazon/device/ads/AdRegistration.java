package com.amazon.device.ads;

import android.content.Context;

/**
 * Stand-in for the outside Amazon publisher ads (TAM/DTB) SDK, which is not served here. It holds only the members the app calls. Registration only records the app key and MRAID settings locally; no ads are served.
 */
public final class AdRegistration {
    private static AdRegistration instance;
    private static String[] mraidSupportedVersions = new String[0];
    private static MRAIDPolicy mraidPolicy = MRAIDPolicy.NONE;

    private final String appKey;
    private final Context context;

    private AdRegistration(String appKey, Context context) {
        this.appKey = appKey;
        this.context = context.getApplicationContext();
    }

    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        if (instance == null) {
            instance = new AdRegistration(appKey, context);
        }
        return instance;
    }

    public static boolean isInitialized() {
        return instance != null;
    }

    public static String getAppKey() {
        return instance != null ? instance.appKey : null;
    }

    public static void setMRAIDSupportedVersions(String[] versions) {
        mraidSupportedVersions = versions != null ? versions.clone() : new String[0];
    }

    public static void setMRAIDPolicy(MRAIDPolicy policy) {
        mraidPolicy = policy;
    }
}
