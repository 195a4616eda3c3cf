package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter Kit's error (the kit is not served).
 */
public class TwitterException extends RuntimeException {
    public TwitterException(String detailMessage) {
        super(detailMessage);
    }
}
