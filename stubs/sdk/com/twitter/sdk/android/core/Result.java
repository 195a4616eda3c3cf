package com.twitter.sdk.android.core;

/**
 * Stand-in for the Twitter Kit's result (the kit is not served): the value of a call.
 */
public class Result<T> {
    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
