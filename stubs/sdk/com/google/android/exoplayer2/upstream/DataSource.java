package com.google.android.exoplayer2.upstream;

/**
 * Stand-in for the outside ExoPlayer 2 library, which is not served here. It holds only the members the app calls: where media bytes come from.
 */
public interface DataSource {
    interface Factory {
    }
}
