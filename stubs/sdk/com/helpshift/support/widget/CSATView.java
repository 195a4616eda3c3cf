package com.helpshift.support.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RatingBar;

/**
 * Stand-in for the support SDK's satisfaction rating view (the SDK is not served): a row of stars
 * whose rating, once the user sets it, is handed to the listener (with no written feedback).
 */
public class CSATView extends RatingBar implements RatingBar.OnRatingBarChangeListener {
    private CSATListener listener;

    public CSATView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnRatingBarChangeListener(this);
    }

    public void setCSATListener(CSATListener listener) {
        this.listener = listener;
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        if (fromUser && listener != null) {
            listener.onCsatSubmitted(Math.round(rating), null);
        }
    }

    public interface CSATListener {
        void onCsatSubmitted(int rating, String feedback);
    }
}
