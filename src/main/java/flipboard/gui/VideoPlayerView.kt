/*
 * Wraps an ExoPlayer PlayerView together with a play icon and a loading indicator, and tracks
 * playback position and total play time for ad-tracking callbacks. create inflates the layout and
 * builds the wrapper. bind stores the URL and callbacks, and initializePlayer builds a muted
 * player from that URL, so bind must come first. setAttached, startPlayback and pausePlayback
 * drive playback, VideoPlayerListener feeds player events back into this class, and clear resets
 * everything for reuse.
 */
package flipboard.gui

import android.net.Uri
import android.os.SystemClock
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import flipboard.app.R
import app.ui.ActivityUtils
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.ExoPlayerFactory
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.source.ExtractorMediaSource
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory
import flipboard.util.FlipLogger
import flipboard.util.VideoTypeResolver
import io.reactivex.Flowable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

class VideoPlayerView(internal val playerView: PlayerView, internal val playIcon: View, internal val loadingView: View) {

    /**
     * Playback events; every one is optional. The media events (start, quartiles, first frame)
     * serve ad tracking.
     */
    /** Told of a single tap on a video player. */
    interface TouchEventCallback {
        fun onSingleTap()
    }

    /** Told, while a video plays, how far it has played (in percent). */
    interface DurationCallback {
        fun onDurationChanged(duration: Int)
    }

    /**
     * Every method has an empty default, so implementers override only the events they need.
     */
    interface Callbacks {
        fun onBufferingComplete() {}
        fun onPlaybackProgress(percent: Float, duration: Long) {}
        fun onSessionEnd(totalPlayTime: Long) {}
        fun onMediaStart(player: Player, videoUrl: String) {}
        fun onMediaFirstQuartile(player: Player, videoUrl: String) {}
        fun onMediaMidpoint(player: Player, videoUrl: String) {}
        fun onMediaThirdQuartile(player: Player, videoUrl: String) {}
        fun onRenderFirstFrame(playerView: PlayerView, videoUrl: String, player: Player) {}
    }

    companion object {

        /**
         * Inflates the video layout into the given frame and wraps the three views it finds by id.
         */
        fun create(parentFrameLayout: FrameLayout): VideoPlayerView {
            val inflater = LayoutInflater.from(parentFrameLayout.context)
            inflater.inflate(R.layout.video, parentFrameLayout)

            val playerView = parentFrameLayout.findViewById<PlayerView>(R.id.video_player_view)
            val playIcon = parentFrameLayout.findViewById<View>(R.id.video_play_button)
            val loadingView = parentFrameLayout.findViewById<View>(R.id.video_loading_indicator)

            return VideoPlayerView(playerView, playIcon, loadingView)
        }

    }

    /**
     * Both overlays start hidden, and bind makes the play icon visible.
     */
    init {
        playIcon.visibility = View.GONE
        loadingView.visibility = View.GONE
        playIcon.setOnClickListener(ToggleClickListener(this))
        playerView.addOnAttachStateChangeListener(PlayerAttachStateListener(this))
    }

    /**
     * C.TIME_UNSET when no player exists.
     */
    internal val playbackPosition: Long
        get() {
            val currentPosition = player?.currentPosition
            return currentPosition ?: C.TIME_UNSET
        }

    internal val playbackDuration: Long
        get() {
            val bDuration = player?.duration
            return bDuration ?: C.TIME_UNSET
        }

    internal val logger = FlipLogger["video"]
    internal var player: ExoPlayer? = null
    private var videoUri: Uri? = null

    /** The bound video's address, empty before bind. */
    internal val videoUrl: String
        get() = videoUri?.toString() ?: ""
    /**
     * Set by bind and cleared by clear. Every use goes through a safe call, so a null value just
     * mutes the events.
     */
    internal var callbacks: Callbacks? = null
    private var attached = false
    /**
     * True while playing. startPlayback sets it, and pausePlayback acts only while it is true and
     * clears it.
     */
    internal var paused = false
    private var progressDisposable: Disposable? = null
    /**
     * Elapsed-realtime start of the current run, or 0 when not running. totalPlayTime adds up the
     * finished runs in ms.
     */
    private var lastStartTime = 0L
    private var totalPlayTime = 0L
    // playback position in ms, C.TIME_UNSET if video has never been started
    private var position = C.TIME_UNSET
    private val listener = VideoPlayerListener(this)

    internal fun initializePlayer() {
        logger.debug("[${hashCode()}] initialize player")
        // Does nothing while a player exists. Call releasePlayer first to rebuild it, for example
        // after a new bind.
        if (null == player) {
            val videoTrackSelectionFactory = AdaptiveTrackSelection.Factory()
            val trackSelector = DefaultTrackSelector(videoTrackSelectionFactory)
            val newPlayer = ExoPlayerFactory.newSimpleInstance(playerView.context, trackSelector)
            newPlayer.addListener(listener)
            newPlayer.addVideoListener(listener)

            playerView.player = newPlayer
            // The volume is set to 0, so the player starts muted.
            newPlayer.volume = 0.0f

            val s = ActivityUtils.getUserAgentInfo(playerView.context).first
            val dataSourceFactory = DefaultHttpDataSourceFactory(s)
            val videoSource = ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(videoUri)
            newPlayer.prepare(videoSource)

            player = newPlayer
        }
    }

    internal fun releasePlayer() {
        logger.debug("[${hashCode()}] release player")

        // After this, playback calls are no-ops until initializePlayer runs again.
        player?.release()
        player = null
    }

    fun getPosition(): Long = position

    internal fun startPlayback(shouldStartPlaying: Boolean = false) {
        // Marks the view as playing, which lets a later pausePlayback take effect.
        paused = true
        if (shouldStartPlaying) {
            // When playback is requested explicitly, the icon fades out. Otherwise it is hidden at
            // once.
            playIcon.animate().alpha(0.0f).withEndAction(FadeOutRunnable(this))
        } else {
            playIcon.visibility = View.GONE
        }
        logger.debug("[${hashCode()}] start video at: $position")

        // Resumes from the position saved by the last pause, or from 0 after the end.
        player?.seekTo(position)
        player?.playWhenReady = true
        player?.let { callbacks?.onMediaStart(it, videoUrl) }
        lastStartTime = SystemClock.elapsedRealtime()

        // Emits a tick every 400 ms and drops ticks that ProgressReporter cannot keep up with.
        // pausePlayback disposes it.
        progressDisposable = Flowable.interval(400L, TimeUnit.MILLISECONDS).onBackpressureDrop().subscribe(ProgressReporter(this))
    }

    fun setPosition(position: Long) {
        val duration = playbackDuration
        // Positions within 500 ms of the end count as finished. For example, with a duration of
        // 10000 and a position of 9700 the gap is 300, so 0 is stored and the next start begins at
        // the beginning.
        val hasEnded = duration - position < 500L

        // An unknown duration, as when no player exists, also stores 0.
        this.position = if (duration == C.TIME_UNSET || hasEnded) {
            0L
        } else {
            position
        }
    }

    fun pausePlayback(pause: Boolean = true) {
        // Repeated pauses, or a pause without a start, return here.
        if (!paused) {
            return
        }
        paused = false
        playIcon.visibility = View.VISIBLE

        // Saves the current position through setPosition's end-of-video rule.
        setPosition(playbackPosition)

        logger.debug("[${hashCode()}] pause video, current playback position: $position")

        if (pause) {
            player?.playWhenReady = false
        }

        // Adds the length of this run. For example, a start at 5000 and a pause at 12000 adds 7000
        // ms.
        if (lastStartTime != 0L) {
            totalPlayTime += SystemClock.elapsedRealtime() - lastStartTime
        }
        // Resets the start time to 0, so the check above skips an unmatched pause.
        lastStartTime -= lastStartTime

        progressDisposable?.dispose()
        progressDisposable = null
    }

    fun measure(width: Int, height: Int) {
        playerView.measure(width, height)
        playIcon.measure(width, height)
        loadingView.measure(width, height)
    }

    fun setScaleType(scaleType: ImageView.ScaleType) {
        // CENTER_CROP maps to zoom and every other scale type to fit.
        val resizeMode = if (scaleType == ImageView.ScaleType.CENTER_CROP) {
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        } else {
            AspectRatioFrameLayout.RESIZE_MODE_FIT
        }
        playerView.setResizeMode(resizeMode)
    }

    /**
     * Only stores the URL and callbacks. A player that already exists keeps its old source until
     * it is released and initialized again.
     */
    fun bind(videoUrl: String, callbacks: Callbacks) {
        logger.debug("[${hashCode()}] bind: $videoUrl")
        playerView.visibility = View.VISIBLE
        playIcon.visibility = View.VISIBLE
        videoUri = Uri.parse(videoUrl)
        this.callbacks = callbacks
    }

    fun clear() {
        logger.debug("[${hashCode()}] clear")
        playerView.visibility = View.GONE
        playIcon.visibility = View.GONE
        loadingView.visibility = View.GONE
        videoUri = null
        callbacks = null

        // Zeroes both play-time counters.
        lastStartTime -= lastStartTime
        totalPlayTime -= totalPlayTime

        // Clears the saved position through setPosition, which stores 0 whenever the duration is
        // unknown.
        setPosition(C.TIME_UNSET)
    }

    fun setAttached(attached: Boolean) {
        // Only real transitions act. Attaching starts playback when autoplay is enabled, and
        // detaching pauses and reports the accumulated play time. Repeated calls with the same
        // value only store the flag.
        if (!this.attached && attached && VideoTypeResolver.isAutoplayEnabled()) {
            startPlayback(false)
        } else if (this.attached && !attached) {
            pausePlayback()
            logger.debug("[${hashCode()}] session end, total play time: $totalPlayTime ms")
            callbacks?.onSessionEnd(totalPlayTime)
        }
        this.attached = attached
    }
}
