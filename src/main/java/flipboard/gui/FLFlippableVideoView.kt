/*
 * Plays one URL at a time through a MediaPlayer that draws onto a Surface wrapped around the
 * TextureView's texture. A player is prepared only once both a URL and that surface exist, so
 * setVideoUrl, play and onSurfaceTextureAvailable each try to prepare one, and whichever finds
 * both present does. A play() made before preparation is remembered in playRequested and honoured
 * by the prepared listener, which also starts playback when autoplay and an active page coincide.
 * Transitions go out as VideoStateEvents, a main-thread handler ticks progress while playing, and
 * watched time is banked whenever playback stops or the player is released.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Matrix
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.AttributeSet
import android.view.Surface
import android.view.TextureView
import android.widget.FrameLayout
import io.reactivex.Observable
import io.reactivex.subjects.PublishSubject

/**
 * An inline video on a flip page, played with MediaPlayer into a TextureView. It plays only while
 * its page is active (when autoplay is on, or after play()), loops if asked to and counts the
 * loops and the time watched. State changes are posted on [videoStateObservable].
 */
class FLFlippableVideoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), TextureView.SurfaceTextureListener {

    /** Coarse playback state. */
    enum class VideoState { LOADING, PLAYING, PAUSED, STOPPED, ERROR }

    /** What just happened to the video. */
    enum class Message { Preparing, Prepared, Buffering, Buffered, Playing, Paused, Stopped, Error }

    /**
     * A state change: [message] tells what happened, [state] the resulting playback state.
     */
    class VideoStateEvent(val message: Message) {
        /**
         * Buffered maps to PLAYING and Prepared to PAUSED, so a listener that reads only the state
         * sees a prepared but unstarted video as paused and the end of a stall as playing again.
         */
        val state: VideoState
            get() = when (message) {
                Message.Preparing, Message.Buffering -> VideoState.LOADING
                Message.Playing, Message.Buffered -> VideoState.PLAYING
                Message.Prepared, Message.Paused -> VideoState.PAUSED
                Message.Stopped -> VideoState.STOPPED
                Message.Error -> VideoState.ERROR
            }
    }

    /**
     * Told about the playback position while playing, and about the duration once known.
     */
    interface DurationCallback {
        /**
         * Empty default bodies let implementers override only what they need; onDuration fires
         * once per preparation, the other two from progressTick every PROGRESS_INTERVAL_MS while
         * playing.
         */
        fun onDuration(duration: Int) {}
        fun onDurationChanged(currentPosition: Int) {}
        fun onCurrentDurationChange(millisecondsPlayed: Int, totalDuration: Int) {}
    }

    private val textureView = TextureView(context)
    /**
     * Serialized so that onNext calls from different threads reach subscribers one at a time; as a
     * PublishSubject it replays nothing, so subscribers see only events posted after they
     * subscribe.
     */
    private val stateSubject = PublishSubject.create<VideoStateEvent>().toSerialized()
    /**
     * Main-looper handler that drives progressTick, so duration callbacks run on the main thread.
     */
    private val handler = Handler(Looper.getMainLooper())
    private var player: MediaPlayer? = null
    private var surface: Surface? = null
    private var videoUrl: String? = null
    /**
     * True only between the prepared callback and the next release or new preparation; seeking,
     * position and duration are guarded by it because those MediaPlayer calls are invalid before
     * preparation.
     */
    private var prepared = false
    /**
     * Set by play(), cleared by pause() and by a non-looping completion; it carries a play() made
     * before preparation over to the prepared listener.
     */
    private var playRequested = false
    private var autoPlay = false
    private var pageActive = false
    private var looping = false
    private var muted = true
    private var cropToFit = false
    private var videoWidth = 0
    private var videoHeight = 0
    /**
     * Zero means no play stretch is being timed; otherwise it holds the elapsedRealtime at which
     * the current stretch began.
     */
    private var playStartTime = 0L
    private var watchedTime = 0L
    private var durationCallback: DurationCallback? = null
    private var bufferingListener: MediaPlayer.OnBufferingUpdateListener? = null
    private val progressTick = object : Runnable {
        override fun run() {
            val mp = player ?: return
            // The tick reschedules itself only while prepared and playing, so the chain ends on
            // its own after a pause or completion.
            if (prepared && mp.isPlaying) {
                durationCallback?.onDurationChanged(mp.currentPosition)
                durationCallback?.onCurrentDurationChange(mp.currentPosition, mp.duration)
                handler.postDelayed(this, PROGRESS_INTERVAL_MS)
            }
        }
    }

    /** How often the video looped back to its start since the last reset. */
    var loopCount = 0
        private set

    /**
     * Exposed as a plain Observable so callers can subscribe but cannot push events themselves.
     */
    val videoStateObservable: Observable<VideoStateEvent>
        get() = stateSubject

    /** Milliseconds watched, summed over every play stretch. */
    val totalWatchedTime: Long
        get() = watchedTime + if (playStartTime > 0) SystemClock.elapsedRealtime() - playStartTime else 0L

    /** Height of the video picture inside this view when fitted (not cropped). */
    val scaledHeight: Int
        get() = if (videoWidth <= 0 || videoHeight <= 0 || cropToFit) measuredHeight
                else Math.min(measuredHeight, measuredWidth * videoHeight / videoWidth)

    /**
     * The surface only becomes known through this listener, and no player is prepared before it
     * arrives.
     */
    init {
        textureView.surfaceTextureListener = this
        addView(textureView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Starts loading [url]; null clears the view. The video starts by itself only when autoplay is
     * on and the page is active.
     */
    fun setVideoUrl(url: String?) {
        // Releasing first banks the old video's watch time and stops its ticks; with no surface
        // yet, preparation waits for onSurfaceTextureAvailable.
        releasePlayer()
        videoUrl = url
        if (url != null && surface != null) {
            preparePlayer(url)
        }
    }

    fun setVideoDimensions(width: Int, height: Int) {
        videoWidth = width
        videoHeight = height
        // onMeasure derives the height from these dimensions, so a new size needs a new measure
        // pass.
        requestLayout()
    }

    fun setVideoSize(width: Int, height: Int) = setVideoDimensions(width, height)

    fun setAutoPlay(autoPlay: Boolean) {
        this.autoPlay = autoPlay
    }

    fun setLooping(looping: Boolean) {
        this.looping = looping
    }

    /**
     * Applied to the current player at once; preparePlayer applies the same muted state to any
     * later player.
     */
    fun setMuted(muted: Boolean) {
        this.muted = muted
        val volume = if (muted) 0f else 1f
        player?.setVolume(volume, volume)
    }

    /**
     * Fills the view with the picture, cutting off what sticks out, instead of fitting it in.
     */
    fun setCropToFit(cropToFit: Boolean) {
        this.cropToFit = cropToFit
        // Does nothing until both view and video sizes are known; onLayout and the surface
        // callbacks apply it later.
        updateTransform()
    }

    fun setDurationCallback(callback: DurationCallback?) {
        durationCallback = callback
    }

    fun setOnBufferingUpdateListener(listener: MediaPlayer.OnBufferingUpdateListener?) {
        // Kept so players created later by preparePlayer get the same listener.
        bufferingListener = listener
        player?.setOnBufferingUpdateListener(listener)
    }

    /**
     * Deactivation always pauses, which also clears playRequested; activation plays only with
     * autoplay on, otherwise the caller must call play().
     */
    fun setPageActive(active: Boolean) {
        pageActive = active
        if (!active) {
            pause()
        } else if (autoPlay) {
            play()
        }
    }

    fun play() {
        playRequested = true
        val mp = player
        if (mp == null) {
            // With no player, this only starts preparation, and the prepared listener then plays
            // because playRequested is already set.
            videoUrl?.let { if (surface != null) preparePlayer(it) }
            return
        }
        // Before preparation the call leaves just playRequested set; an already playing video is
        // not started again.
        if (prepared && !mp.isPlaying) {
            mp.start()
            playStartTime = SystemClock.elapsedRealtime()
            post(Message.Playing)
            // Removing any pending tick before posting keeps a single tick chain running.
            handler.removeCallbacks(progressTick)
            handler.post(progressTick)
        }
    }

    fun pause() {
        // Cleared even with no player, so a pending preparation will then start playback only if
        // autoplay is on and the page is active.
        playRequested = false
        val mp = player ?: return
        if (prepared && mp.isPlaying) {
            mp.pause()
            stopWatchClock()
            post(Message.Paused)
        }
    }

    fun resumePlayback() {
        // Unlike play(), does nothing while the page is inactive.
        if (pageActive) {
            play()
        }
    }

    fun pausePlayback() = pause()

    fun seekTo(position: Int) {
        // Seeks before preparation are dropped, not queued.
        if (prepared) {
            player?.seekTo(position)
        }
    }

    /**
     * Zero before preparation or with no player; getDuration below follows the same rule.
     */
    fun getCurrentPosition(): Int = if (prepared) player?.currentPosition ?: 0 else 0

    fun getDuration(): Int = if (prepared) player?.duration ?: 0 else 0

    fun resetLoopCount() {
        loopCount = 0
    }

    /**
     * Every caller reaches this with no player held: setVideoUrl releases first, and play and
     * onSurfaceTextureAvailable check that player is null.
     */
    private fun preparePlayer(url: String) {
        val mp = MediaPlayer()
        player = mp
        prepared = false
        // Callers only get here once surface is set, so the player always has somewhere to draw.
        mp.setSurface(surface)
        val volume = if (muted) 0f else 1f
        mp.setVolume(volume, volume)
        mp.setOnBufferingUpdateListener(bufferingListener)
        mp.setOnVideoSizeChangedListener { _, width, height ->
            if (width > 0 && height > 0) {
                setVideoDimensions(width, height)
                // Called directly because the new measure pass may leave the view's bounds
                // unchanged, in which case onLayout would not update the transform.
                updateTransform()
            }
        }
        mp.setOnInfoListener { _, what, _ ->
            when (what) {
                MediaPlayer.MEDIA_INFO_BUFFERING_START -> post(Message.Buffering)
                MediaPlayer.MEDIA_INFO_BUFFERING_END -> post(Message.Buffered)
            }
            // Returning false marks the info as not handled here.
            false
        }
        mp.setOnPreparedListener {
            prepared = true
            post(Message.Prepared)
            durationCallback?.onDuration(it.duration)
            // Plays if play() was called before preparation, or if autoplay is on and the page is
            // active.
            if (playRequested || (autoPlay && pageActive)) {
                play()
            }
        }
        mp.setOnCompletionListener {
            // A loop restarts from 0 without posting any event, so the watch clock keeps running
            // across loops.
            if (looping) {
                loopCount++
                it.seekTo(0)
                it.start()
            } else {
                // The stretch is banked and playRequested cleared, so a later prepare or page
                // activation does not replay it unasked.
                stopWatchClock()
                playRequested = false
                post(Message.Stopped)
            }
        }
        mp.setOnErrorListener { _, _, _ ->
            stopWatchClock()
            post(Message.Error)
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            true
        }
        try {
            mp.setDataSource(url)
            post(Message.Preparing)
            mp.prepareAsync()
        } catch (e: Exception) {
            // setDataSource can throw; the player is then kept but never prepared, and only Error
            // is posted.
            post(Message.Error)
        }
    }

    /**
     * Keeps videoUrl and surface, so a later play() or a new surface can prepare the same video
     * again.
     */
    private fun releasePlayer() {
        handler.removeCallbacks(progressTick)
        stopWatchClock()
        player?.release()
        player = null
        prepared = false
    }

    private fun stopWatchClock() {
        if (playStartTime > 0) {
            // Example: a stretch started at 10000 and paused at 13500 adds 3500 ms; resetting to 0
            // makes a second call add nothing.
            watchedTime += SystemClock.elapsedRealtime() - playStartTime
            playStartTime = 0
        }
    }

    private fun post(message: Message) {
        stateSubject.onNext(VideoStateEvent(message))
    }

    /**
     * Scales the picture in the texture: fitted keeps all of it, cropped fills the view.
     */
    private fun updateTransform() {
        // Example: a 1920×1080 video (aspect 1.778) in a 1000×1000 view (aspect 1). Fitted, scaleY
        // = 1 / 1.778 = 0.5625, giving a 1000×562 picture; cropped, scaleX = 1.778, giving a
        // 1778×1000 picture cut at both sides.
        val w = textureView.width.toFloat()
        val h = textureView.height.toFloat()
        if (w <= 0f || h <= 0f || videoWidth <= 0 || videoHeight <= 0) {
            return
        }
        val videoAspect = videoWidth.toFloat() / videoHeight
        val viewAspect = w / h
        var scaleX = 1f
        var scaleY = 1f
        // Flipping the comparison with cropToFit shrinks the short side to fit the picture inside
        // the view, or widens the other side to fill the view with it.
        if ((videoAspect > viewAspect) != cropToFit) {
            scaleY = viewAspect / videoAspect
        } else {
            scaleX = videoAspect / viewAspect
        }
        val matrix = Matrix()
        // Scaling about the centre keeps the picture centred in both modes.
        matrix.setScale(scaleX, scaleY, w / 2, h / 2)
        textureView.setTransform(matrix)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Measures like a plain frame when the video size is unknown, the width is unconstrained
        // or the height is fixed.
        if (videoWidth <= 0 || videoHeight <= 0 || MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ||
            MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }
        val width = MeasureSpec.getSize(widthMeasureSpec)
        // Example: width 1080 with a 1920×1080 video gives 1080 × 1080 / 1920 = 607 in integer
        // arithmetic.
        var height = width * videoHeight / videoWidth
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec))
        }
        super.onMeasure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
        )
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The transform is recomputed only when the bounds actually changed.
        if (changed) {
            updateTransform()
        }
    }

    override fun onDetachedFromWindow() {
        // Only the player is released here; the surface stays until onSurfaceTextureDestroyed.
        releasePlayer()
        super.onDetachedFromWindow()
    }

    override fun onSurfaceTextureAvailable(texture: SurfaceTexture, width: Int, height: Int) {
        surface = Surface(texture)
        val url = videoUrl
        // A waiting URL with no player is prepared now; an existing player is moved onto the new
        // surface instead.
        if (url != null && player == null) {
            preparePlayer(url)
        } else {
            player?.setSurface(surface)
        }
        updateTransform()
    }

    override fun onSurfaceTextureSizeChanged(texture: SurfaceTexture, width: Int, height: Int) {
        updateTransform()
    }

    override fun onSurfaceTextureDestroyed(texture: SurfaceTexture): Boolean {
        // The player draws into the surface, so it is released before the surface.
        releasePlayer()
        surface?.release()
        surface = null
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true
    }

    override fun onSurfaceTextureUpdated(texture: SurfaceTexture) {}

    companion object {
        /**
         * Interval of the progress ticks, in milliseconds.
         */
        private const val PROGRESS_INTERVAL_MS = 250L
    }
}
