package com.helpshift.support.util;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.ProgressBar;

import flipboard.app.R;

/**
 * Stand-in for the support SDK's tint helper (the SDK is not served): it tints the conversation's
 * bubbles, icons and progress views with the colours of the app's support values
 * (res/values/support.xml). A missing drawable is left alone.
 */
public final class ViewTintUtils {
    private ViewTintUtils() {
    }

    public static void tintMessageBubble(Context context, Drawable drawable) {
        tint(context, drawable, R.color.hs__admin_bubble);
    }

    public static void tintDrawable(Context context, Drawable drawable) {
        tint(context, drawable, R.color.hs__accent);
    }

    public static void tintProgressContainer(Context context, Drawable drawable) {
        tint(context, drawable, R.color.hs__progress_container);
    }

    public static void tintProgressBar(Context context, ProgressBar progressBar) {
        tint(context, progressBar.getIndeterminateDrawable(), R.color.hs__accent);
    }

    private static void tint(Context context, Drawable drawable, int colorRes) {
        if (drawable != null) {
            drawable.mutate().setColorFilter(context.getResources().getColor(colorRes), PorterDuff.Mode.SRC_IN);
        }
    }
}
