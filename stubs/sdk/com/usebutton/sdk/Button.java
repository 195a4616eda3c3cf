package com.usebutton.sdk;

import android.content.Context;

import com.usebutton.sdk.purchasepath.PurchasePathInterface;

/**
 * Stand-in for the outside Button purchase-path SDK, which is not served here. It holds only the members the app calls. Configuring records the app id locally; no purchase paths are available, so every link
 * fetch answers none and the app opens links its usual way.
 */
public final class Button {
    private static String applicationId;
    private static final PurchasePathInterface purchasePath = new PurchasePathInterface();

    public interface OnConfigureListener {
        /** Called with null when configuring succeeded. */
        void onComplete(Throwable throwable);
    }

    private Button() {
    }

    public static void configure(Context context, String appId, OnConfigureListener listener) {
        if (appId == null || appId.isEmpty()) {
            listener.onComplete(new IllegalArgumentException("No application id"));
            return;
        }
        applicationId = appId;
        listener.onComplete(null);
    }

    public static String getApplicationId() {
        return applicationId;
    }

    public static PurchasePathInterface purchasePath() {
        return purchasePath;
    }
}
