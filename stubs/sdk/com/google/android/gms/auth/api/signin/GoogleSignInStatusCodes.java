package com.google.android.gms.auth.api.signin;

/**
 * Stand-in for Play services' Google Sign-In status codes (not served).
 */
public final class GoogleSignInStatusCodes {
    public static final int SIGN_IN_FAILED = 12500;
    public static final int SIGN_IN_CANCELLED = 12501;

    private GoogleSignInStatusCodes() {
    }
}
