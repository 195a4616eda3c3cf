package com.google.android.exoplayer2;

/**
 * Stand-in for the outside ExoPlayer 2 library, which is not served here. It holds only the members the app calls: what a player has to play, empty until a source is prepared.
 */
public final class Timeline {
    public static final Timeline EMPTY = new Timeline(true);
    static final Timeline PREPARED = new Timeline(false);

    private final boolean empty;

    private Timeline(boolean empty) {
        this.empty = empty;
    }

    public boolean isEmpty() {
        return empty;
    }
}
