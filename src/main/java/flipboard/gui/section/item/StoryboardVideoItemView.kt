/*
 * Shows a looping video item inside a carousel page, with an optional overlay on top. bind stores
 * the item, removes any earlier overlay, sets the video URL only when autoplay is on, and
 * subscribes to video state and duration updates. Because feedItem is lateinit, bind must run
 * before the play button is tapped or metrics are reported. setCarouselPageActive then plays or
 * pauses the video as the page changes, and on pause, as in onPressReleased, loop count and
 * watched time go to AdManager2.
 */
package flipboard.gui.section.item

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ProgressBar
import flipboard.app.R
import app.ui.pager.PagerItem
import flipboard.gui.FLFlippableVideoView
import flipboard.gui.bindViewProperty
import flipboard.gui.section.SectionItemView
import flipboard.model.FeedItem
import flipboard.service.AdManager2
import flipboard.service.Section
import flipboard.util.ElapsedToggleListener
import flipboard.util.VideoTypeResolver

class StoryboardVideoItemView(context: Context) : FrameLayout(context), SectionItemView, CarouselItem, ElapsedToggleListener.Callbacks, PagerItem {
    private val videoView: FLFlippableVideoView by bindViewProperty(R.id.storyboard_video_view)
    private val videoFrame: FrameLayout by bindViewProperty(R.id.storyboard_video_frame)
    val progressBar: ProgressBar by bindViewProperty(R.id.storyboard_progress_bar)
    val playButton: View by bindViewProperty(R.id.storyboard_video_play_button)

    /**
     * Set only by bind; the play button and metric reporting read it, so they need bind to have
     * run first.
     */
    private lateinit var feedItem: FeedItem
    /**
     * The one overlay built by bind, if any; page-active changes are forwarded to it.
     */
    private var overlayView: OverlayItemView? = null
    private val playbackHelper = ElapsedToggleListener(this)
    /**
     * Views bind added to videoFrame, kept so the next bind can remove them.
     */
    private val overlayViews = mutableListOf<View>()
    internal val pageFlags = booleanArrayOf(false, false, false, false, false)

    init {
        val layoutInflater = LayoutInflater.from(context)
        layoutInflater.inflate(R.layout.item_storyboard_video, this as ViewGroup?)
        // Without autoplay bind sets no URL, so a tap sets it here, starts looping playback and
        // shows the progress bar.
        playButton.setOnClickListener { videoView.setVideoUrl(feedItem.customizerVideoUrl); videoView.play(); progressBar.visibility = View.VISIBLE;
            videoView.setLooping(true) }
    }

    override val item: FeedItem
        get() = feedItem

    override val view: StoryboardVideoItemView
        get() = this

    override val canAutoPlay: Boolean
        get() = true

    override fun onPressStarted() {

    }

    override fun onPressReleased(elapsedTime: Long) {
        // Metrics are reported only while this view is visible.
        if (visibility == View.VISIBLE) {
            reportPlaybackMetrics()
        }
    }

    override fun setCarouselPageActive(active: Boolean) {
        val autoplayEnabled = VideoTypeResolver.isAutoplayEnabled()
        videoView.setPageActive(active)
        videoView.setAutoPlay(autoplayEnabled)
        // With autoplay the play button stays hidden and page activity alone starts or pauses
        // playback.
        if (autoplayEnabled) {
            playButton.visibility = View.GONE
            if (active) {
                videoView.play()
            } else {
                videoView.pause()
                reportPlaybackMetrics()
            }
        } else {
            // Without autoplay an active page only shows the play button and hides the progress
            // bar; the user starts playback.
            if (active) {
                playButton.visibility = View.VISIBLE
                progressBar.visibility = View.GONE
            } else {
                // Leaving the page pauses the video and reports metrics in both modes.
                videoView.pause()
                reportPlaybackMetrics()
            }

        }

        overlayView?.setCarouselPageActive(active)
    }

    override fun canShowPage(pageNumber: Int): Boolean {
        return true
    }

    override fun setOverlayClickListener(index: Int, listener: View.OnClickListener) {
    }

    private fun reportPlaybackMetrics() {
        feedItem.metricValues?.loops?.let {
            // Reported as one more than videoView.loopCount: a video that looped twice logs 3; the
            // count is then reset so the next report starts over.
            val loopCount = (videoView.loopCount + 1).toLong()
            AdManager2.logMetricAt(it, loopCount, feedItem.flintAd, false, null, false)
            videoView.resetLoopCount()
        }

        feedItem.metricValues?.playback_duration?.let {
            val elapsedVideoTime = videoView.totalWatchedTime
            // Only watched time above 1 is logged, so a total of 0 or 1 logs nothing; this total
            // is not reset here.
            if (elapsedVideoTime > 1) {
                AdManager2.logMetricAt(it, elapsedVideoTime, feedItem.flintAd, false, null, false)
            }
        }
    }

    override fun bind(section: Section?, item: FeedItem?) {
        // A null section or item leaves the view as it was.
        section ?: return
        item ?: return
        this.feedItem = item
        // Removes the overlay from any earlier bind so rebinding does not stack overlays.
        overlayViews.forEach { videoFrame.removeView(it) }
        overlayViews.clear()
        overlayView = null

        val autoplayEnabled = VideoTypeResolver.isAutoplayEnabled()
        if (autoplayEnabled) {
            videoView.setVideoUrl(item.customizerVideoUrl)
        }
        videoView.setLooping(true)
        // Muted when the item has no render hints or its hints ask for autoplay without sound.
        videoView.setMuted(item.itemRenderHints == null || item.itemRenderHints.autoplayWithoutSound)

        // Only items with videoInfo get a click listener on the frame; for others the frame is
        // made unclickable.
        if (item.videoInfo != null) {
            videoFrame.setOnClickListener(VideoClickListener(item, section))
        } else {
            videoFrame.isClickable = false
        }

        videoView.videoStateObservable.subscribe(VideoStateHandler(this))
        videoView.setDurationCallback((DurationCallbackHandler(this)))

        // An overlay is built only for a non-empty overlayCustomizations list, and always at index
        // 0.
        feedItem.overlayCustomizations?.let {
            if (it.isNotEmpty()) {
                val overlayView = OverlayItemView(context)
                overlayView.index = 0
                overlayView.bind(section, item)
                videoFrame.addView(overlayView)
                overlayViews.add(overlayView)
                this.overlayView = overlayView
            }
        }
    }

    override fun onSoundChanged(enabled: Boolean): Boolean {
        // Passes the sound state to the toggle helper and returns the same value.
        playbackHelper.toggle(enabled)
        return enabled
    }
}
