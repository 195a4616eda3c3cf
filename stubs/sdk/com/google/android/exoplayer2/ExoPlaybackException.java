package com.google.android.exoplayer2;

/**
 * Stand-in for the outside ExoPlayer 2 library, which is not served here. It holds only the members the app calls: a playback failure.
 */
public final class ExoPlaybackException extends Exception {
    public ExoPlaybackException(String message) {
        super(message);
    }
}
