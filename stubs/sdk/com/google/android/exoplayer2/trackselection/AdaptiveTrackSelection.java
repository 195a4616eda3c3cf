package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for the outside ExoPlayer 2 library, which is not served here. It holds only the members the app calls.
 */
public final class AdaptiveTrackSelection {
    private AdaptiveTrackSelection() {
    }

    public static final class Factory implements TrackSelection.Factory {
        public Factory() {
        }
    }
}
