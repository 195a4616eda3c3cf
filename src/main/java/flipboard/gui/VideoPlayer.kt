package flipboard.gui

/** A video player's events, as the full-screen player (VideoActivity) hands them on. */
interface VideoPlayer {
    /** Told how much of the video is buffered, in percent. */
    interface BufferingUpdateCallback {
        fun onBufferingUpdate(percent: Int)
    }
}
