package com.helpshift.support;

/**
 * Stand-in for the support SDK's metadata callable (the SDK is not served): the app hands one to
 * {@link Support}, and the support screen calls it each time it opens, for what the app tells
 * support about the user.
 */
public interface G {
    F call();
}
