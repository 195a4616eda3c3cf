package app.media

/** Told the playback milestones of a video ad, to measure its viewability. */
interface PlaybackTrackingListener {
    fun onImpressionStart()
    fun onQuartile25()
    fun onQuartile50()
    fun onQuartile75()
    fun onQuartile100()
    fun onFullscreen()

    /** The user paused or (re)started the video. */
    fun onVideoPaused() {}
    fun onVideoStarted() {}

    /** The ad moved by [offset] pixels on a screen of this [density]. */
    fun onPositionChanged(offset: Float, density: Float)
}
