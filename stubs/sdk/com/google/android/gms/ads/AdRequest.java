package com.google.android.gms.ads;

/**
 * Stand-in for the outside Play services ads SDK, which is not served here. It holds only the members the app calls: the request error codes.
 */
public final class AdRequest {
    public static final int ERROR_CODE_INTERNAL_ERROR = 0;
    public static final int ERROR_CODE_INVALID_REQUEST = 1;
    public static final int ERROR_CODE_NETWORK_ERROR = 2;
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }
}
