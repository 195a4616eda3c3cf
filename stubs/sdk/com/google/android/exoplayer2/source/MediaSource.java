package com.google.android.exoplayer2.source;

/**
 * Stand-in for the outside ExoPlayer 2 library, which is not served here. It holds only the members the app calls: something a player can play.
 */
public interface MediaSource {
}
