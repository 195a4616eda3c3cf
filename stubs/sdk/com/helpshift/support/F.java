package com.helpshift.support;

/**
 * Stand-in for the support SDK's metadata (the SDK is not served): what the app tells support
 * about the user, whose conversation the support screen then shows.
 */
public class F {
    /** The app's user id ("0" for a user who isn't signed in). */
    public final String userId;
    /** The user's name on the app's own account; null when there is none. */
    public final String userName;

    public F(String userId, String userName) {
        this.userId = userId;
        this.userName = userName;
    }
}
