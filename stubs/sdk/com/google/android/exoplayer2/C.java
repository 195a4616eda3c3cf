package com.google.android.exoplayer2;

/**
 * Stand-in for the outside ExoPlayer 2 library, which is not served here. It holds only the members the app calls: its constants.
 */
public final class C {
    /** A time or duration that is not known. */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private C() {
    }
}
