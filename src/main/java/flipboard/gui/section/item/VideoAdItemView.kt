/*
 * Shows a promoted video ad card in one of two modes: a VAST mode, used when the item carries a
 * VAST string, with a footer holding a label, caption and call-to-action button, or a plain mode
 * with title, description and link text around the video. bind stores the section and item, picks
 * the mode, fills the text and creates a viewability session. onMeasure then picks a media file,
 * decides orientation and the video URL, and sizes the children, and onLayout places them by mode,
 * orientation and blend. Video state events drive the play button, spinner and poster fallback,
 * while the press callbacks start viewability tracking and log loop, playback and viewed metrics.
 */
package flipboard.gui.section.item

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.Paint
import android.media.MediaPlayer
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import app.media.MediaFileSelector
import app.media.VastParser
import app.media.VerificationSession
import flipboard.app.R
import app.util.ColorParser
import app.ui.ColorUtils
import flipboard.toolbox.rx.ObserverAdapter as DefaultObserver
import app.util.paging.CardPage
import flipboard.gui.FLFlippableVideoView
import flipboard.gui.FLMediaView
import flipboard.gui.FLTextView
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.bindViewProperty
import flipboard.io.NetworkAvailable
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.FeedItem as ItemFromServer
import flipboard.model.MediaFile
import flipboard.service.AdManager2
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ClickUtil
import flipboard.util.CrashReporter
import flipboard.util.ElapsedToggleListener
import flipboard.util.ImageManager
import flipboard.util.bindToView
import io.reactivex.disposables.Disposable
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min

/**
 * bind must run before measurement, because onMeasure reads feedItem and hasVast to parse the VAST
 * media files and choose the layout.
 */
class VideoAdItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : MarginLayoutGroup(context, attrs, defStyleAttr), CarouselItem, CardPage, ElapsedToggleListener.Callbacks {

    private val promotedLabel: FLTextView by bindViewProperty(R.id.promoted_label)
    private val videoFrame: FrameLayout by bindViewProperty(R.id.promoted_video_frame)
    private val videoText: LinearLayout by bindViewProperty(R.id.promoted_video_text)
    private val playButton: ImageView by bindViewProperty(R.id.promoted_video_play_button)
    private val videoView: FLFlippableVideoView by bindViewProperty(R.id.promoted_video_video_view)
    private val progressBar: ProgressBar by bindViewProperty(R.id.promoted_video_progress_bar)
    private val fallbackImage: FLMediaView by bindViewProperty(R.id.promoted_video_fallback_image)

    var section: Section? = null
    var feedItem: FeedItem? = null
    /**
     * Setting blend recolors at once; blend also forces landscape in isPortrait when a media file
     * exists, and selects the centered stack in VAST layout.
     */
    var blend = false
        set(blend) {
            field = blend
            updateColors()
        }
    /**
     * Recomputed in onMeasure only when the offered size differs from the current measured size,
     * so it can be stale when updateColors runs from bind.
     */
    private var portrait = false

    val title: FLTextView by bindViewProperty(R.id.promoted_video_title)
    val description: FLTextView by bindViewProperty(R.id.promoted_video_description)
    private val callToActionView: FLTextView by bindViewProperty(R.id.promoted_video_call_to_action)
    /**
     * Read from the item in bind; supplies the click URL and the metric URLs logged on press
     * release.
     */
    private var videoInfo: Ad.VideoInfo? = null
    /**
     * Resolved in onMeasure; a null value makes the card show the poster fallback instead of
     * playing.
     */
    private var videoUrl: String? = null
    private var isCurrentPage = true
    private var pageActive = false
    private val elapsedToggle = ElapsedToggleListener(this)
    private var lastPosition = -1
    /**
     * True when the item's VAST string is non-null; set in bind and chooses the branch in layout,
     * measuring, clicks, metrics and visibility handling.
     */
    private var hasVast = false

    private val vastCallToActionButton: TextView by bindViewProperty(R.id.vast_call_to_action)
    private val vastLabel: TextView by bindViewProperty(R.id.vast_video_label)
    private val captionTextView: TextView by bindViewProperty(R.id.vast_video_caption)
    private val vastFooterLayout: View by bindViewProperty(R.id.vast_video_footer)

    /**
     * Created in bind and, for plain ads, recreated after every press release.
     */
    private var viewabilitySession: VerificationSession? = null

    /**
     * Holds the ad-event subscription that is live only between onPressStarted and
     * onPressReleased.
     */
    private var disposable: Disposable? = null
    private var loopFlags = booleanArrayOf(false, false, false, false, false)
    /**
     * Reset to zero on press start, incremented once per ad event, and reported on release, where
     * zero is sent as null.
     */
    private val loopCounter = AtomicInteger(0)

    /**
     * Registered on the video view in bind; hides the spinner once buffering reports 100 percent.
     */
    private val bufferingListener = MediaPlayer.OnBufferingUpdateListener { _, percent ->
        if (percent >= 100) {
            progressBar.visibility = View.GONE
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Only when a URL was already resolved by a measure pass: each time the network reports
        // available, the video URL is set again so playback can resume after a connection loss.
        if (videoUrl != null) {
            FlipboardManager.instance.networkManager2.networkStatus()
                .filter { it is NetworkAvailable }
                .bindToView(this)
                .subscribe { videoUrl?.let { videoView.setVideoUrl(it) } }
        }
    }

    override fun onDetachedFromWindow() {
        // VAST sessions end on detach; plain-mode sessions are instead ended and recreated on
        // every press release.
        if (this.hasVast) {
            this.viewabilitySession?.end()
        }
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        updateColors()
        callToActionView.paintFlags = callToActionView.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        // PLAYING hides both controls, LOADING shows only the spinner, STOPPED and PAUSED restore
        // the mode's controls, and ERROR swaps the video for the poster image.
        videoView.videoStateObservable.doOnNext { videoState ->
            when (videoState.state) {
                FLFlippableVideoView.VideoState.PLAYING -> {
                    playButton.visibility = View.GONE
                    progressBar.visibility = View.GONE
                }
                FLFlippableVideoView.VideoState.LOADING -> {
                    playButton.visibility = View.GONE
                    progressBar.visibility = View.VISIBLE
                }
                FLFlippableVideoView.VideoState.STOPPED, FLFlippableVideoView.VideoState.PAUSED -> hideVideoControls()
                FLFlippableVideoView.VideoState.ERROR -> showFallbackImage()
                else -> Unit
            }
        }.subscribe(DefaultObserver())
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val parentWidth = r - l
        val start = paddingLeft
        val end = parentWidth - paddingRight
        val parentHeight = b - t
        // VAST portrait: the footer's bottom edge sits at the bottom padding, and the video frame
        // starts at the top across the full width.
        if (hasVast) {
            if (portrait) {
                layoutVerticalBottom(vastFooterLayout, parentHeight - paddingBottom, start, end, Gravity.CENTER_VERTICAL)
                layoutVerticalTop(videoFrame, 0, 0, parentWidth, Gravity.CENTER)
            } else if (!blend) {
                // Centers video plus footer vertically; e.g. height 1000, video 600 and footer 200
                // give a margin of 100.
                val verticalMargin = (parentHeight - (videoView.measuredHeight + vastFooterLayout.measuredHeight)) / 2
                layoutVerticalTop(videoFrame, verticalMargin, 0, parentWidth, Gravity.CENTER)

                // Offset the footer by the unused space above and below the scaled video.
                val offset = (videoView.measuredHeight - videoView.scaledHeight) / 2
                // With measured height 600 and scaled height 500 the offset is 50, so the footer
                // starts at 100 + 600 - 50 = 650, just under the visible picture.
                layoutVerticalTop(vastFooterLayout, verticalMargin + videoView.measuredHeight - offset, 0, parentWidth, Gravity.CENTER)
            } else {
                // Blend mode sets padding on this view and on the footer during layout, then
                // centers the label, video and footer as one stack.
                val pad = resources.getDimensionPixelSize(R.dimen.item_space)
                val padMore = resources.getDimensionPixelSize(R.dimen.item_space_more)
                setPadding(pad, padMore, pad, padMore)
                vastFooterLayout.setPadding(0, pad, 0, 0)

                var totalHeight = videoFrame.measuredHeight + vastFooterLayout.measuredHeight
                if (promotedLabel.visibility != View.GONE) {
                    totalHeight += promotedLabel.measuredHeight
                }
                // e.g. height 1000 and stack 700 give top 150; each layoutVerticalTop result is
                // added so the next child starts below the previous one.
                var top = (parentHeight - totalHeight) / 2
                top += layoutVerticalTop(promotedLabel, top, 0, parentWidth, Gravity.CENTER_VERTICAL)
                top += layoutVerticalTop(videoFrame, top, 0, parentWidth, Gravity.CENTER)
                layoutVerticalTop(vastFooterLayout, top, 0, parentWidth, Gravity.CENTER)
            }
        } else {
            // Plain mode always places the label at the top edge, even when the video is portrait.
            layoutVerticalTop(promotedLabel, 0, paddingLeft, end, 0)
            if (portrait) {
                layoutVerticalBottom(videoText, parentHeight - resources.getDimensionPixelSize(R.dimen.item_space_extra), start, end, Gravity.CENTER_VERTICAL)
                layoutVerticalTop(videoFrame, 0, 0, parentWidth, Gravity.CENTER)
            } else {
                // Landscape plain mode puts the text block below the label and the frame, summing
                // their heights with margins, and hangs the frame from the label's bottom.
                layoutVerticalTop(videoText, heightWithMargins(promotedLabel) + heightWithMargins(videoFrame), paddingLeft, end, Gravity.CENTER_VERTICAL)
                layoutVerticalTop(videoFrame, promotedLabel.bottom, 0, parentWidth, Gravity.CENTER)
            }
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val maxWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val maxHeight = View.MeasureSpec.getSize(heightMeasureSpec)

        // The VAST string is parsed on every measure pass; only the first creative's linear media
        // files are used, and any missing step yields a null list.
        val videoFiles: List<MediaFile>? = VastParser.parse((this.feedItem as ItemFromServer?)?.getVAST())?.ad?.creatives
                ?.firstOrNull()?.linear?.mediaFiles

        val selectedFile = MediaFileSelector.selectFile(videoFiles)
        // The measured size starts at zero, so this setup runs on the first real measure and again
        // on every resize, replacing click listeners and reloading the URL.
        if (maxWidth != measuredWidth || maxHeight != measuredHeight) {
            portrait = isPortrait(selectedFile, maxWidth, maxHeight)
            videoUrl = resolveVideoUrl(selectedFile)
            // VAST crops the video when portrait, while plain mode crops it when landscape.
            videoView.setCropToFit(if (hasVast) portrait else !portrait)
            if (portrait) {
                videoView.setForeground(ContextCompat.getDrawable(context, R.color.image_foreground_darkening_mild))
            }
            // No URL from the media file or the poster image is reported as an error and falls
            // back to the poster image.
            if (videoUrl != null) {
                videoView.setVideoUrl(videoUrl)
            } else {
                CrashReporter.reportWithDefault(IllegalStateException("Promoted video null while showing"))
                showFallbackImage()
            }
            setupClickListeners()
            applyVastColors()
        }
        measureChildView(promotedLabel, widthMeasureSpec, heightMeasureSpec)
        measureChildView(vastFooterLayout, widthMeasureSpec, heightMeasureSpec)
        var availableHeight = maxHeight - vastFooterLayout.measuredHeight
        if (hasVast) {
            val heightRatio = 1.6
            // The label needs room: with height 1000, footer 200 and label 50, (800 - 50) * 1.6 =
            // 1200 > 1000, so it shows; with a 400 footer, 880 hides it.
            val allowLabel = (availableHeight - promotedLabel.measuredHeight) * heightRatio > maxHeight
            if(allowLabel && (this.feedItem as ItemFromServer?)?.getTitle() != null) {
                promotedLabel.text = (this.feedItem as ItemFromServer?)?.getTitle()
                promotedLabel.visibility = View.VISIBLE
            } else {
                promotedLabel.visibility = View.GONE
            }
        }
        // A hidden label takes no height; plain mode keeps the label's own visibility, which bind
        // does not change.
        if (promotedLabel.visibility != View.GONE) {
            availableHeight -= promotedLabel.measuredHeight
        }

        // Plain landscape uses a square video: with 700 available this is 560, so a 1080-wide view
        // gets a 560 square and small text.
        val minSpace = (0.8 * availableHeight).toInt()
        var childWidth: Int
        var childHeight: Int
        var widthToUse = false
        when {
            portrait -> {
                childWidth = maxWidth
                childHeight = maxHeight
            }
            blend -> {
                childWidth = maxWidth
                childHeight = availableHeight
            }
            hasVast -> {
                // Height follows the file's aspect: a 1920x1080 file in a 1080-wide view gives
                // 607, capped at the available height; with no file the ratio is 1.
                val ratio = if (selectedFile != null) selectedFile.width.toFloat() / selectedFile.height else 1F
                childHeight = min((maxWidth / ratio).toInt(), availableHeight)
                childWidth = maxWidth
            }
            else -> {
                if (maxWidth > minSpace) {
                    widthToUse = true
                }
                childWidth = if (widthToUse) minSpace else maxWidth
                childHeight = childWidth
            }
        }

        // Measures videoText now, because the overflow check below needs its height.
        updateTextSizes(widthToUse, widthMeasureSpec, availableHeight)

        childWidth = View.MeasureSpec.makeMeasureSpec(childWidth, View.MeasureSpec.EXACTLY)
        // If text, video and label overflow the height, small text is applied and the video gets
        // only the height left after the text; childHeight is still a pixel size here.
        if (!portrait && maxHeight <= videoText.measuredHeight + childHeight + promotedLabel.measuredHeight) {
            widthToUse = true
            updateTextSizes(widthToUse, widthMeasureSpec, availableHeight)
            childHeight = View.MeasureSpec.makeMeasureSpec(availableHeight - videoText.measuredHeight, View.MeasureSpec.EXACTLY)
        } else {
            childHeight = View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY)
        }
        measureChildView(videoFrame, childWidth, childHeight)
        setMeasuredDimension(maxWidth, maxHeight)
    }

    override fun setIsCurrentPage(isCurrentPage: Boolean) {
        this.isCurrentPage = isCurrentPage
    }

    /**
     * The view counts as active only when the page is active and it is the current page; the
     * toggle listener receives the same value.
     */
    override fun onPageOffset(isPageActive: Boolean): Boolean {
        val active = isPageActive && isCurrentPage
        elapsedToggle.setActive(active)
        if (pageActive != active) {
            pageActive = active
        }
        return active
    }

    /**
     * Logs the loop count plus one for a visible video and resets the count, then for VAST the
     * watched time if above 1, then the viewed metric with the press duration and counted ad
     * events.
     */
    override fun onPressReleased(duration: Long) {
        val videoValues = videoInfo
        val loopUrl = if (videoValues?.metric_values != null) videoValues.metric_values.loops else null
        if (loopUrl != null && videoView.visibility == View.VISIBLE) {
            AdManager2.logMetricAt(loopUrl, videoView.loopCount.toLong() + 1, item?.getFlintAd(), false, null, false)
            videoView.resetLoopCount()
        }
        if (hasVast) {
            videoInfo?.metric_values?.let {
                val end = it.getPlayback_duration()
                if (end != null) {
                    val currentTime = videoView.totalWatchedTime
                    if (currentTime > 1) {
                        AdManager2.logMetricAt(end, currentTime, item?.getFlintAd(), false, null, false)
                    }
                }
            }
        }
        feedItem?.getAdMetricValues()?.getViewed()?.let { thirtySecondsViewed ->
            val loops = loopCounter.get()
            AdManager2.logMetricValues(thirtySecondsViewed, duration, null, if (loops != 0) loops else null, false)
        }
        // Ends the ad-event subscription started in onPressStarted, so events after release are
        // not counted.
        disposable?.dispose()
        disposable = null

        // Plain ads get a fresh session for the next press, after which onPressStarted starts it
        // and records the impression again.
        if (!hasVast) {
            viewabilitySession?.end()
            createViewabilitySession()
        }
    }

    /**
     * VAST sessions are started here but record no impression in this method; plain sessions
     * record one on every press.
     */
    override fun onPressStarted() {
        viewabilitySession?.start()
        if (!hasVast) {
            viewabilitySession?.recordImpression()
        }
        loopCounter.set(0)
        disposable = AdManager2.adEvents.observe().doOnNext { loopCounter.incrementAndGet() }.subscribe()
    }

    /**
     * Returns without change when the item has no ad or no verification scripts, leaving any
     * earlier session in place; VAST measures the video view, plain mode the whole card.
     */
    fun createViewabilitySession() {
        val ad = item?.getFlintAd() ?: return
        val scripts = ad.vendor_verification_scripts ?: return
        val view: View = if (hasVast) videoView else this
        viewabilitySession = VerificationSession.create(view, context, scripts)
    }

    /**
     * A no-op in VAST mode; otherwise applies the small or normal sizes and paddings, then
     * measures videoText with a height spec whose mode 0 is UNSPECIFIED.
     */
    private fun updateTextSizes(smallLayout: Boolean, widthMeasureSpec: Int, availableHeight: Int) {
        if (hasVast) {
            // no need to adjust footer sizes for vast
            return
        }
        val title: Int
        val description: Int
        val padH: Int
        val padV: Int
        val resource = resources
        if (smallLayout) {
            title = resource.getDimensionPixelSize(R.dimen.video_title_text_small)
            description = resource.getDimensionPixelSize(R.dimen.video_description_title_small)
            padH = resource.getDimensionPixelSize(R.dimen.video_horizontal_padding_small)
            padV = resource.getDimensionPixelSize(R.dimen.video_vertical_padding_small)
        } else {
            title = resource.getDimensionPixelSize(R.dimen.video_title_text_normal)
            description = resource.getDimensionPixelSize(R.dimen.video_description_title_normal)
            padH = resource.getDimensionPixelSize(R.dimen.video_horizontal_padding_normal)
            padV = resource.getDimensionPixelSize(R.dimen.video_vertical_padding_normal)
        }
        this.title.applyTextSize(TypedValue.COMPLEX_UNIT_PX, title)
        this.description.applyTextSize(TypedValue.COMPLEX_UNIT_PX, description)
        callToActionView.applyTextSize(TypedValue.COMPLEX_UNIT_PX, description)
        videoText.setPadding(padH, padV, padH, padV)
        measureChildView(videoText, widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(availableHeight, 0))
    }

    /**
     * A null section or item is ignored, keeping the previous binding.
     */
    override fun bind(sect: Section?, item: FeedItem?) {
        sect ?: return
        item ?: return
        this.section = sect
        this.feedItem = item
        videoInfo = (this.feedItem as ItemFromServer?)?.getVideoInfo()
        hasVast = (this.feedItem as ItemFromServer?)?.getVAST() != null
        updateColors()

        // The VAST footer stays invisible, still taking space, until the video stops, pauses or
        // fails; plain mode labels the card with the reason text or the sponsored string.
        if (hasVast) {
            vastFooterLayout.visibility = View.INVISIBLE
        } else {
            val reason = item.getReason()
            val text = if (reason != null) reason.text else null
            if (text != null) {
                promotedLabel.text = text
            } else {
                promotedLabel.text = context.getString(R.string.sponsored_title)
            }
        }
        updateItemFields()
        createViewabilitySession()
        videoView.setOnBufferingUpdateListener(bufferingListener)
        tag = item
    }


    override fun setPageClickListener(page: Int, onClickListener: View.OnClickListener) {
        // no-op
    }

    override val isFullBleed: Boolean
        get() = false

    override fun consumesPage(page: Int): Boolean {
        return false
    }

    override val item: FeedItem?
        get() = this.feedItem

    override val view: VideoAdItemView
        get() = this

    /**
     * Prefers the selected media file's URI, then the poster image's video URL, else null.
     */
    private fun resolveVideoUrl(selectedFile: MediaFile?): String? {
        val mediaFileUrl = selectedFile?.uri
        if (mediaFileUrl != null) {
            return mediaFileUrl
        }
        val posterImage = (this.feedItem as ItemFromServer?)?.getPosterImage() ?: return null
        return posterImage.videoURL
    }

    /**
     * With a file, blend forces landscape; otherwise a taller-than-wide file, e.g. 1080x1350 at
     * 1.25, or one whose height-to-width ratio is within 0.2 of the view's ratio counts as
     * portrait, so 1920x1080 (0.5625) in a 1000x700 view (0.7) is portrait. Without a file, the
     * item's vertical flag decides.
     */
    private fun isPortrait(selectedFile: MediaFile?, maxWidth: Int, maxHeight: Int): Boolean {
        return if (selectedFile != null) {
            if (blend) {
                false
            } else {
                val ratio = selectedFile.height.toFloat() / selectedFile.width
                ratio > 1 || Math.abs(maxHeight.toFloat() / maxWidth - ratio) < 0.2f
            }
        } else {
            videoInfo?.vertical == true
        }
    }

    /**
     * VAST clicks anywhere open the ad URL and the play button reloads the video; plain mode lets
     * the frame start playback while the card and text open the ad; with no URL only the ad link
     * is wired.
     */
    private fun setupClickListeners() {
        if (hasVast && videoUrl != null) {
            setOnClickListener { v -> ClickUtil.openAdUrl(v, section, feedItem, videoInfo?.click_url) }
            videoView.setDurationCallback(object : FLFlippableVideoView.DurationCallback {
                override fun onCurrentDurationChange(millisecondsPlayed: Int, totalDuration: Int) {
                    if (lastPosition != millisecondsPlayed) {
                        lastPosition = millisecondsPlayed
                    }
                }
            })
            playButton.setOnClickListener { videoUrl?.let { videoView.setVideoUrl(it) } }
        } else if (videoUrl != null) {
            videoFrame.setOnClickListener {
                playButton.visibility = View.GONE
                videoUrl?.let { videoView.setVideoUrl(it) }
            }
            val clickListener = View.OnClickListener { v -> ClickUtil.openAdUrl(v, section, feedItem, videoInfo?.click_url) }
            setOnClickListener(clickListener)
            videoText.setOnClickListener(clickListener)
        } else {
            val clickListener = View.OnClickListener { v -> ClickUtil.openAdUrl(v, section, feedItem, videoInfo?.click_url) }
            setOnClickListener(clickListener)
            videoText.setOnClickListener(clickListener)
        }
    }

    /**
     * VAST turns looping off and shows the reason, caption and call-to-action text, each hidden
     * when absent; cta_text is preferred over the call-to-action text in both modes.
     */
    private fun updateItemFields() {
        val itemFromServer = this.feedItem as ItemFromServer? ?: return
        if (hasVast) {
            videoView.setLooping(false)
            val reason = itemFromServer.getReason()
            ColorUtils.setTextOrHide(vastLabel, reason?.text)
            ColorUtils.setTextOrHide(captionTextView, itemFromServer.getCaption())
            val ctaText = itemFromServer.getCta_text() ?: itemFromServer.getCallToActionText()
            ColorUtils.setTextOrHide(vastCallToActionButton, ctaText)
            vastCallToActionButton.setOnClickListener { v -> ClickUtil.openAdUrl(v, section, feedItem, videoInfo?.click_url) }
        } else {
            title.text = itemFromServer.getTitle()
            description.text = itemFromServer.getDescription()
            ColorUtils.setTextOrHide(callToActionView, feedItem?.getCta_text() ?: feedItem?.getCallToActionText())
        }
    }

    /**
     * Loads the poster's medium image and hides the video and spinner; VAST shows its footer,
     * while plain mode shows the play button instead.
     */
    private fun showFallbackImage() {
        val loader = ImageManager.createLoader(context)
        val url = (this.feedItem as ItemFromServer?)?.getPosterImage()?.mediumURL
        loader.load(url).into(fallbackImage)
        fallbackImage.visibility = View.VISIBLE
        videoView.visibility = View.GONE
        progressBar.visibility = View.GONE
        if (hasVast) {
            vastFooterLayout.visibility = View.VISIBLE
            playButton.visibility = View.GONE
        } else {
            vastFooterLayout.visibility = View.GONE
            playButton.visibility = View.VISIBLE
        }
    }

    /**
     * Runs on stop or pause, restoring the same mode-specific controls as the fallback path but
     * leaving the video visible.
     */
    private fun hideVideoControls() {
        if (hasVast) {
            vastFooterLayout.visibility = View.VISIBLE
            playButton.visibility = View.GONE
        } else {
            vastFooterLayout.visibility = View.GONE
            playButton.visibility = View.VISIBLE
        }
        progressBar.visibility = View.GONE
    }

    /**
     * Blend in landscape uses fixed theme colors and a bold font; otherwise the item's text and
     * background colors are parsed, defaulting to black when missing.
     */
    private fun updateColors() {
        var textColor: Int
        var backgroundColor: Int
        if (blend && !portrait) {
            textColor = ColorUtils.getColor(context, R.color.text_black)
            backgroundColor = ColorUtils.getColor(context, R.color.background_light)
            title.typeface = FlipboardManager.instance.bold2
        } else {
            textColor = Color.BLACK
            val textColorString = (this.feedItem as ItemFromServer?)?.textColor
            if (textColorString != null) {
                textColor = ColorParser.parseColorOrBlack(textColorString)
            }

            backgroundColor = Color.BLACK
            val backgroundColorString = (this.feedItem as ItemFromServer?)?.backgroundColor
            if (backgroundColorString != null) {
                backgroundColor = ColorParser.parseColorOrBlack(backgroundColorString)
            }

            title.typeface = FlipboardManager.instance.boldSerif2
        }

        title.setTextColor(textColor)
        description.setTextColor(textColor)
        callToActionView.setTextColor(textColor)
        promotedLabel.setTextColor(textColor)
        videoFrame.setBackgroundColor(backgroundColor)
        videoView.setBackgroundColor(backgroundColor)
        setBackgroundColor(backgroundColor)
    }

    /**
     * Only blend in landscape restyles the VAST footer; other cases keep the inflated styles, and
     * this runs only on a size change in onMeasure.
     */
    private fun applyVastColors() {
        if (blend && !portrait) {
            vastCallToActionButton.setTextColor(ColorUtils.getColor(context, R.color.gray_medium))
            this.vastCallToActionButton.setBackgroundResource(R.drawable.button_grey_background_with_outline)
            vastLabel.setTextColor(ColorUtils.getColor(context, R.color.gray_medium))
            captionTextView.setTextColor(ColorUtils.getColor(context, R.color.text_black))
        }
    }
}
