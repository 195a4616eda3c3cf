package com.helpshift.support;

import android.app.Activity;
import android.content.Intent;

/**
 * Stand-in for the support SDK's entry (the SDK is not served): the app installs it with the
 * support backend's address and its metadata callable, and opens its conversation screen,
 * {@link SupportActivity}.
 */
public final class Support {
    static String domain;
    static G metadataCallable;

    private Support() {
    }

    public static void install(String domain, G metadataCallable) {
        Support.domain = domain.endsWith("/") ? domain : domain + "/";
        Support.metadataCallable = metadataCallable;
    }

    public static void showConversation(Activity activity) {
        activity.startActivity(new Intent(activity, SupportActivity.class));
    }
}
