/*
 * A collapsible video ad: a 16:9 video, a progress bar, a caption, a label/CTA row and a dismiss
 * button. onMeasure stacks the children to get the full height and collapseDistance, and onLayout
 * places them and derives how far each one travels. setProgress then maps a fraction (0 expanded,
 * 1 collapsed) onto scales, translations and fades. bindAd must run before playback or press
 * callbacks, because they read its lateinit fields. Quartile pings fire once each, tracked by
 * firedQuartileMetrics, and the viewability tracker made at bind time is stopped when a press is
 * released.
 */
package flipboard.gui

import android.annotation.SuppressLint
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.media.MediaUtils
import app.media.VastParser
import app.media.ViewabilityTracker
import flipboard.app.R
import app.ui.inverseLerp
import app.ui.resolveAttrData
import app.ui.setTextOrHide
import app.ui.view.AdItemView
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.ui.PlayerView
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.service.AdManager
import flipboard.service.AdMetricsHelper
import flipboard.service.Section
import flipboard.util.ElapsedToggleListener
import kotlin.math.max
import kotlin.math.roundToInt

class PersistentVideoAdView(context: Context) : MarginLayoutGroup(context),
    AdItemView,
    ElapsedToggleListener.Callbacks,
    Floater<PersistentVideoAdView>
{
    private val playerView: PlayerView
    private val playButton: View
    private val loadingIndicator: View
    /**
     * Wraps the player view, play button and loading indicator. bindAd and setAttached drive it.
     */
    internal val videoController: VideoPlayerView
    private val videoContainer: FrameLayout
    internal val progressBar: FLProgressBar
    private val captionView: TextView
    private val labelView: TextView
    private val ctaView: TextView
    private val dismissButton: View
    /**
     * Receives this view as its callbacks; attach state reaches it through setAttached.
     */
    private val visibilityHelper: ElapsedToggleListener

    /**
     * Base gap, in pixels, used by the collapse math for the margin around the collapsed strip.
     */
    private val spacing = context.resources.getDimensionPixelSize(R.dimen.spacing_16)

    /**
     * The full measured height minus two spacings, half the video height and the progress bar
     * height. The strip below this offset is what remains when fully collapsed, and onLayout puts
     * the dismiss bar there.
     */
    override var collapseDistance = 0
        private set
    /**
     * These travel values are recomputed on every layout and read only by setProgress.
     */
    private var containerTravel = 0f
    private var progressTravel = 0f
    private var labelTranslationX = 0f
    private var labelTranslationY = 0f
    private var labelScale = 1f
    private var ctaTravel = 0f
    /**
     * setProgress returns early when asked for this same fraction again.
     */
    private var lastCollapseFraction: Float = 0f
    internal var dismissListener: OnDismissListener? = null
    /**
     * Lets the apply blocks in init pass this view rather than the view being configured.
     */
    private val self = this

    /**
     * Set by bindAd only when the ad has an item. Callbacks that run before a successful bind
     * would read an uninitialized property.
     */
    internal lateinit var adItem: FeedItem

    // Init via bindAd()
    internal lateinit var section: Section
    internal lateinit var videoUrl: String
    internal lateinit var adManager: AdManager
    /**
     * Indices 0, 1 and 2 mark the first quartile, midpoint and third quartile pings as already
     * sent.
     */
    internal lateinit var firedQuartileMetrics: BooleanArray
    internal var viewabilityTracker: ViewabilityTracker? = null
    private var autoPlayEnabled: Boolean = false
    private var videoProgress = 0f

    /**
     * Gravity.LEFT and RIGHT are used on purpose, so the RTL lint is silenced.
     */
    @SuppressLint("RtlHardcoded")
    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val paddingLeft = paddingLeft
        val paddingRight = paddingRight
        val contentLeft = paddingLeft
        // Child coordinates are relative to this view, so the right edge is width minus right
        // padding.
        val contentRight = right - left - paddingRight
        val layoutHeight = bottom - top

        // Shadows the top parameter. From here on, top is the running y offset and grows by what
        // each layoutVerticalTop call returns.
        var top = paddingTop

        top += layoutVerticalTop(
            videoContainer,
            top,
            contentLeft,
            contentRight,
            Gravity.CENTER_HORIZONTAL
        )
        top += layoutVerticalTop(progressBar, top, contentLeft, contentRight, Gravity.CENTER_HORIZONTAL)
        top += layoutVerticalTop(captionView, top, contentLeft, contentRight, Gravity.LEFT)
        val labelHeight = labelView.heightWithMargins
        val ctaHeight = ctaView.heightWithMargins
        // The label and CTA share one row as tall as the taller of the two, and each is centered
        // in it. Example: label 40 and CTA 56 give a row of 56, so the label sits 8 lower and the
        // CTA 0.
        val buttonHeight = max(labelHeight, ctaHeight)
        layoutVerticalTop(
            labelView,
            top + (buttonHeight - labelHeight) / 2,
            contentLeft,
            contentRight,
            Gravity.LEFT
        )
        layoutVerticalTop(
            ctaView,
            top + (buttonHeight - ctaHeight) / 2,
            contentLeft,
            contentRight,
            Gravity.RIGHT
        )
        // The dismiss bar starts the collapsed strip, independent of the stacked content above.
        top = collapseDistance

        val dismissBarHeight = max(labelView.height, dismissButton.height)
        layoutVerticalTop(
            dismissButton,
            top + (dismissBarHeight - dismissButton.height) / 2,
            contentLeft,
            contentRight,
            Gravity.RIGHT
        )

        // Derived fields used to compute partial collapse interpolation
        containerTravel = top + spacing - videoContainer.top.toFloat()
        // At fraction 1 this puts the progress bar's bottom exactly one spacing above the view's
        // bottom.
        progressTravel = (layoutHeight - spacing - progressBar.bottom).toFloat()
        // Moves the label's right edge to the dismiss button's left edge. Its pivot is at its
        // right edge, so scaling keeps that edge in place.
        labelTranslationX = (dismissButton.left - labelView.right).toFloat()
        // Centers the label vertically within the dismiss bar.
        labelTranslationY = top + (dismissBarHeight - labelView.height) / 2 - labelView.top.toFloat()
        // Room for the label between the half-size video and the dismiss button. Example: dismiss
        // left 960, left 0, video width 1080 and spacing 48 give 960 - 540 - 96 = 324. A 400-wide
        // label then gets labelScale 0.81.
        val goalWidth = (dismissButton.left - left).toFloat() -
                videoContainer.width * .5f - spacing * 2
        labelScale = if (goalWidth < labelView.width) goalWidth / labelView.width else 1f
        // At fraction 1 the CTA's bottom lands one spacing above the view's bottom.
        ctaTravel = layoutHeight - spacing - ctaView.bottom.toFloat()
        // Re-applies the current collapse fraction with the values derived from this layout.
        val currentFraction = lastCollapseFraction
        // NaN never equals any float, so the early return in setProgress is skipped and the new
        // travel values take effect.
        lastCollapseFraction = Float.NaN
        setProgress(currentFraction)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Width is taken from the spec whatever its mode, and the video fills it minus padding and
        // the video's margins.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val videoParams = videoContainer.layoutParams as MarginLayoutParams
        val availableWidth = width - paddingLeft - paddingRight - videoParams.leftMargin - videoParams.rightMargin
        val videoWidth = availableWidth
        // Keeps the video at 16:9. Example: 1080 px available gives 1080 / 1.777… = 607.5, which
        // rounds to 608.
        val videoHeight = (videoWidth.toFloat() / (16f / 9f)).roundToInt()

        videoContainer.measure(
            MeasureSpec.makeMeasureSpec(videoWidth, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(videoHeight, MeasureSpec.EXACTLY)
        )
        // This local holds the full stacked height: video, progress, caption and the label/CTA
        // row, plus vertical padding.
        var collapseDistance = videoContainer.heightWithMargins

        measureWithMargins(progressBar, widthMeasureSpec, heightMeasureSpec)
        collapseDistance += progressBar.heightWithMargins

        measureWithMargins(captionView, widthMeasureSpec, heightMeasureSpec)
        collapseDistance += captionView.heightWithMargins

        measureWithMargins(ctaView, widthMeasureSpec, heightMeasureSpec)
        // The CTA's width counts as used, so the label is measured to fit beside it.
        measureChildWithMargins(labelView, widthMeasureSpec, ctaView.widthWithMargins, heightMeasureSpec, 0)
        collapseDistance += max(ctaView.heightWithMargins, labelView.heightWithMargins)

        measureWithMargins(dismissButton, widthMeasureSpec, heightMeasureSpec)

        collapseDistance += paddingTop + paddingBottom
        // Half the video height, because the video is scaled to 0.5 at full collapse.
        val partialFold = (videoContainer.measuredHeight * .5f).toInt()
        // Subtracts the collapsed strip (spacing, half video, progress bar, spacing) from the full
        // height.
        this.collapseDistance = collapseDistance - (spacing + partialFold + progressBar.measuredHeight + spacing)

        // Configure pivots for when we're scaled
        videoContainer.pivotX = 0f
        videoContainer.pivotY = 0f
        // Pivot at the right edge and vertical center, so the scaled label stays aligned against
        // the dismiss button.
        labelView.pivotX = labelView.width.toFloat()
        labelView.pivotY = labelView.height / 2f
        progressBar.pivotX = 0f

        // The view reports its full stacked height; collapsing is done with translations and
        // scales, not by changing the measured size.
        setMeasuredDimension(width, collapseDistance)
    }

    override fun setOnFloaterDismissListener(listener: OnDismissListener?) {
        dismissListener = listener
    }

    /**
     * Only ads with a flint part act here. Pending impressions are logged if this ad's impression
     * has not been, then the tracker records one.
     */
    override fun onPressStarted() {
        adItem.flintAd?.let { flintAd ->
            if (!flintAd.impressionLogged) {
                AdManager.logPendingImpressions()
            }
            viewabilityTracker?.trackImpression()
        }
    }

    override val view: View
        get() = self

    /**
     * The start ping has no guard and is sent each time onMediaStart fires. The quartile pings
     * check and set their flags.
     */
    private val playbackCallbacks = object : VideoPlayerView.Callbacks {
        override fun onMediaStart(player: Player, videoUrl: String) {
            val trackingValues = adItem.adMetricValues
            if (trackingValues?.start != null) {
                adManager.sendPings(listOf(trackingValues.start))
            }
        }

        override fun onMediaFirstQuartile(player: Player, videoUrl: String) {
            // The flag is set only when a URL existed, so a missing first quartile URL leaves it
            // false.
            if (!firedQuartileMetrics[0]) {
                val trackingValues = adItem.adMetricValues
                if (trackingValues?.firstQuartile != null) {
                    adManager.sendPings(listOf(trackingValues.firstQuartile))
                    firedQuartileMetrics[0] = true
                }
            }
        }

        override fun onMediaMidpoint(player: Player, videoUrl: String) {
            if (!firedQuartileMetrics[1]) {
                val trackingValues = adItem.adMetricValues
                if (trackingValues?.midpoint != null) {
                    adManager.sendPings(listOf(trackingValues.midpoint))
                    firedQuartileMetrics[1] = true
                }
            }
        }

        override fun onMediaThirdQuartile(player: Player, videoUrl: String) {
            if (!firedQuartileMetrics[2]) {
                val trackingValues = adItem.adMetricValues
                if (trackingValues?.thirdQuartile != null) {
                    adManager.sendPings(listOf(trackingValues.thirdQuartile!!))
                    firedQuartileMetrics[2] = true
                }
            }
        }

        // The tracker hears about playback only once the first frame renders.
        override fun onRenderFirstFrame(playerView: PlayerView, videoUrl: String, player: Player) {
            viewabilityTracker?.trackVideoStarted(videoUrl, player)
        }
    }

    fun bindAd(
        adManager: AdManager,
        section: Section,
        ad: Ad,
        autoPlay: Boolean = false
    ) {
        // The old video is cleared and progress reset before any early return. A view rebound to
        // an ad with no item therefore stops its previous playback.
        videoController.clear()
        videoProgress = 0f

        if (ad.item == null) {
            return
        }
        adItem = ad.item
        this.section = section
        this.adManager = adManager

        // Media files come from the first creative's linear part. Any null along the chain passes
        // null to pickFile.
        val vastMediaFiles = VastParser.parse(adItem.vast)?.ad?.creatives?.firstOrNull()?.linear?.mediaFiles
        val mediaFile = MediaUtils.pickFile(vastMediaFiles)
        // With no playable URI, binding stops here, before the flags, tracker, caption and CTA are
        // updated.
        videoUrl = mediaFile?.uri ?: return
        videoController.bind(videoUrl, playbackCallbacks)

        autoPlayEnabled = autoPlay
        this.adManager = adManager
        firedQuartileMetrics = adManager.getAdFlags(ad)

        val vendorScripts = adItem.flintAd?.vendor_verification_scripts
        // A tracker is built only when vendor verification scripts exist and the impression is not
        // yet logged. Otherwise any earlier tracker is dropped.
        viewabilityTracker = when {
            vendorScripts != null
                && adItem.flintAd?.impressionLogged == false -> {
                ViewabilityTracker.create(
                    playerView,
                    context,
                    vendorScripts
                )
            }
            else -> null
        }

        captionView.setTextOrHide(adItem.caption)
        // Uses cta_text when present and falls back to callToActionText.
        ctaView.setTextOrHide(adItem.cta_text ?: adItem.callToActionText)
    }

    /**
     * Forwards the state to the player and the elapsed listener and echoes the argument back.
     */
    override fun setAttached(attached: Boolean): Boolean {
        videoController.setAttached(attached)
        visibilityHelper.setAttached(attached)
        return attached
    }

    override fun setProgress(fraction: Float) {
        if (lastCollapseFraction == fraction) return
        lastCollapseFraction = fraction
        // Scale runs linearly from 1 at fraction 0 to 0.5 at fraction 1.
        val scale = -0.5f * fraction + 1f
        // Clamped so that it varies only over 0 to 0.1, going from 1 down to 0. Example: fraction
        // 0.05 gives 0.5.
        val fadeTextInOutProgress = 1f - inverseLerp(fraction.coerceAtMost(0.1f), 0f, 0.1f)
        // Clamped so that it varies only over 0.9 to 1, going from 0 up to 1. Example: fraction
        // 0.95 gives 0.5.
        val fadeTextOutInProgress = inverseLerp(fraction.coerceAtLeast(0.9f), 0.9f, 1f)
        // The label and CTA fade out over the first tenth, stay hidden in the middle and fade back
        // in over the last tenth.
        val fadeTextOutInOutProgress = when {
            fraction in 0f..0.1f -> fadeTextInOutProgress
            fraction in 0.9f..1f -> fadeTextOutInProgress
            else -> 0f
        }
        videoContainer.scaleX = scale
        videoContainer.scaleY = scale
        videoContainer.translationY = containerTravel * fraction

        progressBar.scaleX = scale
        progressBar.translationY = progressTravel * fraction

        // Views left GONE at bind are skipped, so they are never switched back to visible here.
        if (captionView.visibility != View.GONE) {
            captionView.alpha = fadeTextInOutProgress
            captionView.visibility = if (fadeTextInOutProgress == 0f) View.INVISIBLE else View.VISIBLE
        }

        if (labelView.visibility != View.GONE) {
            // The label jumps between its expanded and collapsed placement at 0.5. Its alpha is 0
            // anywhere between 0.1 and 0.9, so the jump is not seen.
            labelView.translationX = if (fraction <= .5f) 0f else labelTranslationX
            labelView.translationY = if (fraction <= .5f) 0f else labelTranslationY
            labelView.scaleX = if (fraction <= .5f) 1f else labelScale
            labelView.scaleY = if (fraction <= .5f) 1f else labelScale
            labelView.alpha = fadeTextOutInOutProgress
        }

        if (ctaView.visibility != View.GONE) {
            ctaView.translationY = ctaTravel * fraction
            ctaView.alpha = fadeTextOutInOutProgress
            ctaView.visibility = if (fadeTextOutInOutProgress == 0f) View.INVISIBLE else View.VISIBLE
        }

        // The dismiss button appears only in the last tenth of the collapse.
        dismissButton.alpha = fadeTextOutInProgress
        dismissButton.visibility = if (fadeTextOutInProgress != 0f) View.VISIBLE else View.INVISIBLE
    }

    override fun onPressReleased(elapsedMillis: Long) {
        // The viewed metric is logged with how long the press lasted.
        val impressionMetricValues = adItem.adMetricValues?.viewed
        if (impressionMetricValues != null) {
            AdMetricsHelper.logMetricValues(impressionMetricValues, elapsedMillis, null, null, adManager.isPersistentVideoEnabled())
        }
        viewabilityTracker?.stop()
        // Dropping the tracker means onPressStarted records no further impressions until bindAd
        // creates a new one.
        viewabilityTracker = null
    }

    init {
        // Inflates the children directly into this view; the findViewById calls below depend on
        // it.
        LayoutInflater.from(context).inflate(R.layout.persistent_video_ad, this)

        val padding = resources.getDimensionPixelSize(R.dimen.spacing_12)
        // Only vertical padding is set, so the video can span the full width.
        setPadding(0, padding, 0, padding)
        setBackgroundColor(context.resolveAttrData(R.attr.backgroundDefault))

        playerView = findViewById(R.id.persistent_video_ad_video_player_view)
        playButton = findViewById(R.id.persistent_video_ad_video_play_button)
        loadingIndicator = findViewById(R.id.persistent_video_ad_video_loading_indicator)
        videoController = VideoPlayerView(playerView, playButton, loadingIndicator)

        videoContainer = findViewById(R.id.persistent_video_ad_video_container)
        videoContainer.setOnClickListener(VideoAdClickListener(videoContainer, this))

        progressBar = findViewById(R.id.persistent_video_ad_progress)
        captionView = findViewById(R.id.persistent_video_ad_caption)
        labelView = findViewById(R.id.persistent_video_ad_label)
        ctaView = findViewById<TextView>(R.id.persistent_video_ad_cta).apply {
            setOnClickListener(VastAdClickListener(this, self))
        }
        dismissButton = findViewById<View>(R.id.persistent_video_ad_dismiss).apply {
            setOnClickListener(DismissClickListener(self))
            // Starts hidden, matching what setProgress sets at fraction 0.
            visibility = View.INVISIBLE
            alpha = 0f
        }
        visibilityHelper = ElapsedToggleListener(this)
    }
}
