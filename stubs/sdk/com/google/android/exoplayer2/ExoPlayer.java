package com.google.android.exoplayer2;

import com.google.android.exoplayer2.source.MediaSource;

/**
 * Stand-in for the outside ExoPlayer 2 library, which is not served here. It holds only the members the app calls: a player that plays a prepared media source.
 */
public interface ExoPlayer extends Player {
    void prepare(MediaSource mediaSource);
}
