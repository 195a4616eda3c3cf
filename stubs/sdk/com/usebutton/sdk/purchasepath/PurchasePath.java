package com.usebutton.sdk.purchasepath;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

/**
 * Stand-in for the outside Button purchase-path SDK, which is not served here. It holds only the members the app calls: a link ready to open.
 */
public class PurchasePath {
    public interface Listener {
        /** Called with null when the link opened. */
        void onStartResult(Throwable throwable);
    }

    private final String url;

    public PurchasePath(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }

    /** Opens the link in the app that handles it. */
    public void start(Context context, Listener listener) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            listener.onStartResult(null);
        } catch (RuntimeException e) {
            listener.onStartResult(e);
        }
    }
}
