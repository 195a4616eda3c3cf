/*
 * Shows a horizontal media control bar with a play/pause button, a seek bar and a remaining-time
 * label, and drives a MediaPlayerController. While playback runs, a 100 ms RxJava interval sends
 * ticks to the main thread through ProgressConsumer. updateProgress maps the player's millisecond
 * position and buffer percentage onto a seek bar scaled 0..1000. show and hide fade the bar in and
 * out and start or stop those ticks, and show also restarts a 3000 ms auto-hide timer. Helpers
 * such as SeekBarListener reach the private members through the companion's internal extensions.
 */
package app.media

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import io.reactivex.Flowable
import flipboard.app.R
import flipboard.gui.bindViewProperty
import io.reactivex.android.schedulers.AndroidSchedulers.mainThread
import io.reactivex.disposables.Disposable
import java.util.Formatter
import java.util.Locale
import java.util.concurrent.TimeUnit

class MediaControllerView(context: Context, val mediaPlayerController: MediaPlayerController) : LinearLayout(context) {
    /**
     * Time units in milliseconds as Long, so the divisions in formatTime produce Long values.
     */
    val MSEC = 1L
    val SEC = 1000 * MSEC
    val MIN = 60 * SEC
    val HOUR = 60 * MIN

    /**
     * Fade duration for show and hide, and the delay before the posted auto-hide task runs, both
     * in milliseconds.
     */
    val animationTime = 300L
    val defaultTimeout = 3000L

    private val endTime by bindViewProperty<TextView>(R.id.media_controller_time)
    private val seekBar by bindViewProperty<SeekBar>(R.id.media_controller_seek_bar)
    private val playButton by bindViewProperty<ImageButton>(R.id.media_controller_play)

    init {
        // Inflates the layout into this view itself, and the bound properties above resolve their
        // ids from that content. The view starts GONE, so hide does nothing until something makes
        // it VISIBLE; show only animates alpha.
        LayoutInflater.from(context).inflate(R.layout.media_controller, this)
        orientation = LinearLayout.HORIZONTAL
        visibility = View.GONE
    }

    /**
     * Single reused instance, so removeCallbacks in show can find and cancel the hide task posted
     * earlier.
     */
    private val hideRunnable = HideTask(this)
    private val seekListener = SeekBarListener(this)
    private var pendingTimer: Disposable? = null

    override fun onDetachedFromWindow() {
        // Disposes the interval so its ticks stop once the view leaves the window.
        stopProgressUpdates()
        super.onDetachedFromWindow()
    }

    fun hide() {
        if (isVisible) {
            try {
                stopProgressUpdates()
                animate().alpha(0f).setInterpolator(DecelerateInterpolator()).setDuration(
                    animationTime).setListener(HideAnimationListener(this))
            } catch (ex: IllegalArgumentException) {
                Log.w("video", "already removed")
            }

        }
    }

    fun setUpListeners() {
        playButton.setOnClickListener(PlayClickListener(this))
        seekBar.setOnSeekBarChangeListener(seekListener)
        // The seek bar moves in thousandths of the duration; updateProgress and SeekBarListener
        // both scale by max.
        seekBar.max = 1000
    }

    val isVisible: Boolean
        get() = visibility == View.VISIBLE

    val isShowing: Boolean
        get() = isVisible

    fun show() {
        updatePlayIcon()
        startProgressUpdates()
        animate().alpha(1f).setInterpolator(DecelerateInterpolator()).setDuration(animationTime).setListener(ShowAnimationListener(this))
        // Removing before posting restarts the countdown, so repeated calls leave one pending
        // task, due defaultTimeout after the last call.
        removeCallbacks(hideRunnable)
        postDelayed(hideRunnable, defaultTimeout)
    }

    fun updatePlayIcon() {
        val iconResource = if (mediaPlayerController.isPlaying)
            R.drawable.ic_vast_pause
        else
            R.drawable.ic_vast_play
        playButton.setImageResource(iconResource)
    }

    private fun togglePlayback() {
        // Ticks stop before a pause and start before playback, and the icon is then read from the
        // player's new state.
        if (mediaPlayerController.isPlaying) {
            stopProgressUpdates()
            mediaPlayerController.pause()
        } else {
            startProgressUpdates()
            mediaPlayerController.start()
        }
        updatePlayIcon()
    }

    /**
     * Query the video player's position and update the UI.
     */
    private fun updateProgress() {
        val mediaPlayer = mediaPlayerController
        if (!mediaPlayer.isPlaying) {
            return
        }
        val position = mediaPlayer.currentPosition
        val duration = mediaPlayer.duration

        // Skip the update while playback is ahead of the buffered part.
        val buffer = mediaPlayer.bufferPercentage
        // Example: position 30000 and duration 120000 give 25 percent, and a buffer of 20 skips
        // the update. A zero duration gives 0, so the check passes.
        val currentPercent = if (duration > 0) position * 100 / duration else 0
        if (buffer < currentPercent) {
            return
        }

        if (duration > 0) {
            // Multiplying in Long keeps the product from overflowing Int; 1000 * 30000 / 120000 =
            // 250.
            seekBar.progress = (seekBar.max.toLong() * position / duration).toInt()
        }
        // A buffer of 40 percent gives 400 on the 0..1000 scale.
        seekBar.secondaryProgress = mediaPlayer.bufferPercentage * seekBar.max / 100

        val time = duration - position
        // With 90000 ms left this shows -01:30; zero or less gets no minus sign.
        endTime.text = formatTime(time).let { if (time > 0) "-$it" else it }
    }

    private fun startProgressUpdates() {
        // Progress updates run until stopProgressUpdates() disposes them.
        stopProgressUpdates()
        // RxJava emits interval ticks on a background scheduler. onBackpressureDrop discards ticks
        // while the main thread lags, and observeOn delivers the rest to ProgressConsumer on the
        // main thread.
        pendingTimer = Flowable.interval(100, TimeUnit.MILLISECONDS)
            .onBackpressureDrop()
            .observeOn(mainThread())
            .subscribe(ProgressConsumer(this))
    }

    private fun stopProgressUpdates() {
        // Does nothing when no subscription is held, so it can be called repeatedly.
        pendingTimer?.apply {
            dispose()
            pendingTimer = null
        }
    }

    /**
     * Formats a time in milliseconds as [h:]mm:ss.
     */
    private fun formatTime(timeMs: Int): String {
        // Example: 3725000 ms gives 3725 total seconds, 5 seconds, 62 % 60 = 2 minutes and 1 hour,
        // so 1:02:05. Under an hour the hour field is dropped, as in 05:09.
        val totalSeconds = timeMs / SEC
        val seconds = totalSeconds % 60
        val minutes = timeMs / MIN % 60
        val hours = timeMs / HOUR

        return if (hours > 0)
            Formatter(StringBuilder(), Locale.getDefault()).format("%d:%02d:%02d", hours, minutes, seconds).toString()
        else
            Formatter(StringBuilder(), Locale.getDefault()).format("%02d:%02d", minutes, seconds).toString()
    }

    /**
     * Position and duration are read as milliseconds and bufferPercentage as 0..100.
     */
    interface MediaPlayerController {
        val currentPosition: Int
        val duration: Int
        val bufferPercentage: Int
        val isPlaying: Boolean

        fun prepareSeek()
        fun seekTo(pos: Int)
        fun start()
        fun pause()
    }

    /**
     * Extensions declared here can reach the private members, and internal lets helpers in the
     * module call them.
     */
    companion object {
        internal fun MediaControllerView.togglePlaybackOf() {
            togglePlayback()
        }

        internal fun MediaControllerView.seekBarOf(): SeekBar {
            return seekBar
        }

        internal fun MediaControllerView.updateProgressOf() {
            updateProgress()
        }

        internal fun MediaControllerView.startUpdatesOf() {
            startProgressUpdates()
        }

        internal fun MediaControllerView.stopUpdatesOf() {
            stopProgressUpdates()
        }
    }
}
