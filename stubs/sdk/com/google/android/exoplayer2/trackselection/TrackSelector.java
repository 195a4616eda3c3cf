package com.google.android.exoplayer2.trackselection;

/**
 * Stand-in for the outside ExoPlayer 2 library, which is not served here. It holds only the members the app calls: picks the tracks a player plays; the platform player used here picks them itself.
 */
public abstract class TrackSelector {
}
