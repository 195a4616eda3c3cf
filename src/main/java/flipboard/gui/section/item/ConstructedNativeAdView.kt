/*
 * lays out and animates a native ad card whose content comes from a facebook native ad, a dfp
 * unified native ad, a dfp custom template ad or a plain content item. setItem resets every child,
 * then shows only the views that the ad kind and its image or video call for; it also sets
 * aspectRatio, hasVideo and the click listeners. onMeasure derives the image height from that
 * aspect ratio, then sets collapseDistance. onLayout reads collapseDistance and stores the
 * translations and scales that updateScrollProgress applies as the card collapses. The page offset
 * tracker starts and ends viewing sessions, which play or pause the dfp video and log the viewed
 * metric.
 */
package flipboard.gui.section.item

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.ui.pager.PageOffsetListener
import app.ui.resolveAttrData
import app.ui.getColorCompat
import app.ui.inverseLerp
import app.ui.lerp
import app.ui.setTextOrHide
import com.facebook.ads.AdChoicesView
import com.facebook.ads.MediaView
import com.google.android.gms.ads.VideoController
import com.google.android.gms.ads.formats.NativeCustomTemplateAd
import com.google.android.gms.ads.formats.UnifiedNativeAdView
import flipboard.gui.Floater
import flipboard.gui.FLMediaView
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.OnDismissListener
import flipboard.gui.section.createAuthorText
import flipboard.model.FeedItem
import flipboard.service.AdManager2
import flipboard.service.ConfigStore
import flipboard.util.ElapsedToggleListener
import flipboard.util.getActivity
import flipboard.util.ImageManager
import kotlin.math.roundToInt

/**
 * native ad item view built from a facebook, dfp or plain content ad item.
 */
internal class ConstructedNativeAdView(context: Context) : MarginLayoutGroup(context), PageOffsetListener,
        ElapsedToggleListener.Callbacks {
    private val titleView: TextView
    private val promotedView: TextView
    private val ctaView: TextView
    private val imageView: FLMediaView
    private val excerptView: TextView
    private val publisherView: TextView
    private val advertiserView: TextView
    private val facebookMediaView: MediaView
    private val dfpWrapper: View
    private val dfpMediaView: com.google.android.gms.ads.formats.MediaView
    private val choicesContainer: ViewGroup
    private val publisherLogo: FLMediaView
    internal val playButton: ImageView
    private val muteButton: ImageView
    private val dismissView: View
    private val backgroundView: View
    private val spacing: Int
    /**
     * given this view as its callbacks; onPageOffset switches it on and off, and the session
     * methods onPressStarted and onPressReleased end up here.
     */
    private val pageOffsetTracker: ElapsedToggleListener
    var onPageOffsetChanged: (Boolean) -> Unit = { }
    var onSessionBegun: () -> Unit = { }
    var onSessionEnded: () -> Unit = { }
    /**
     * raised to 1.0 by create when hasImage is true, so the media area is never taller than it is
     * wide.
     */
    private var minAspectRatio = 0.0f
    /**
     * true lets sessions play and pause the dfp video; create passes false unless told otherwise,
     * overriding this default.
     */
    private var sessionOpen = true
    /**
     * cleared at the start of each session and set again at its end only when resumeAfterViewed is
     * true, so by default the video plays in the first session only.
     */
    var shouldResumeVideo = true
    /**
     * picks 1.77 rather than 1.91 as the fallback ratio in imageOrVideoAspectRatio when
     * aspectRatio is 0.
     */
    private var hasVideo = false
    /**
     * aspect ratio of the shown image or video. 0 falls back to a default ratio.
     */
    private var aspectRatio = 1.91f
    /**
     * kept from buildNativeAdView; not read in this class.
     */
    private var nativeAdView: UnifiedNativeAdView? = null
    /**
     * when true, onPressReleased sets shouldResumeVideo again, so the next session plays the video
     * again.
     */
    internal var resumeAfterViewed = false
    internal var onFloaterDismissListener: OnDismissListener? = null
    /**
     * the distance from the top of the card to the top of the dfp wrapper view when the card
     * is fully collapsed.
     */
    internal var collapseDistance = 0
    /**
     * the last value given to updateScrollProgress; a repeated value skips all the view updates.
     */
    private var lastProgress = 0f
    /**
     * the translations and scales from here to buttonTranslateY are computed in onLayout and
     * applied by updateScrollProgress, so they stay at these defaults until the first layout.
     */
    private var dfpWrapperTranslateY = 0f
    private var ctaTranslateY = 0f
    private var ctaScale = 1f
    private var promotedTranslateX = 0f
    private var promotedTranslateY = 0f
    private var promotedScale = 1f
    private var buttonTranslateY = 0f
    /**
     * both lateinit; setItem must run before the view is attached or built into a native ad view,
     * as onAttachedToWindow and buildNativeAdView rely on them.
     */
    private lateinit var adItem: FeedItem
    private lateinit var contentItem: FeedItem
    /**
     * tracks whether the facebook ad holds this view for interaction, so register and unregister
     * stay paired across attach, detach and setItem.
     */
    private var registered = false

    init {
        // the layout file supplies every child the fields below look up by id; the card background
        // comes from the theme attribute.
        View.inflate(context, R.layout.constructed_native_ad_item, this)
        setBackgroundColor(resolveAttrData(context, R.attr.backgroundDefault))

        titleView = findViewById(R.id.constructed_native_ad_title)
        promotedView = findViewById(R.id.constructed_native_ad_promoted_text)
        ctaView = findViewById(R.id.constructed_native_ad_call_to_action)
        imageView = findViewById(R.id.constructed_native_ad_image)
        excerptView = findViewById(R.id.constructed_native_ad_excerpt)
        publisherView = findViewById(R.id.constructed_native_ad_publisher)
        advertiserView = findViewById(R.id.constructed_native_ad_advertiser)
        facebookMediaView = findViewById(R.id.constructed_native_ad_facebook_mediaview)
        dfpWrapper = findViewById(R.id.constructed_native_ad_dfp_wrapper)
        dfpMediaView = findViewById(R.id.constructed_native_ad_dfp_mediaview)
        choicesContainer = findViewById(R.id.constructed_native_ad_choices_container)
        publisherLogo = findViewById(R.id.constructed_native_ad_publisher_logo)
        playButton = findViewById(R.id.dfp_mediaview_play_button)
        muteButton = findViewById(R.id.dfp_mediaview_mute_button)
        dismissView = findViewById(R.id.persistent_video_ad_dismiss)
        // the dismiss button starts hidden and fully transparent; updateScrollProgress fades it in
        // over the last tenth of the collapse.
        dismissView.apply {
            visibility = View.INVISIBLE
            alpha = 0f
            setOnClickListener(FloaterDismissClickListener(this@ConstructedNativeAdView))
        }

        backgroundView = findViewById(R.id.constructed_native_ad_background)
        spacing = resources.getDimensionPixelSize(R.dimen.spacing_16)
        pageOffsetTracker = ElapsedToggleListener(this)
    }

    companion object {
        /**
         * builds a view with full width and wrapped height; the defaults leave sessions closed and
         * the media area at least square.
         */
        fun create(context: Context, hasImage: Boolean = true, sessionOpen: Boolean = false) =
                ConstructedNativeAdView(context).apply {
                    layoutParams = ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT
                    )
                    if (hasImage) minAspectRatio = 1.0f
                    this.sessionOpen = sessionOpen
                }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // facebook registration needs the view on screen, so it happens on attach and only once
        // per attach.
        if (!registered) {
            adItem.facebookNativeAd?.registerViewForInteraction(this, facebookMediaView)
            registered = true
        }
    }

    override fun onDetachedFromWindow() {
        // undone before super so the facebook ad lets go of the view while it is still set up.
        if (registered) {
            adItem.facebookNativeAd?.unregisterView()
            registered = false
        }
        super.onDetachedFromWindow()
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        // paddingRight and paddingBottom below hold the right and bottom content edges, not the
        // padding amounts, and every call after this uses them as coordinates.
        val paddingLeft = paddingLeft
        val paddingTop = paddingTop
        val width = r - l
        val paddingRight = width - paddingRight
        val height = b - t
        val paddingBottom = height - paddingBottom

        // background - whole area
        layoutVerticalTop(backgroundView, paddingTop, paddingLeft, paddingRight, Gravity.CENTER_HORIZONTAL)
        // facebook choices view - top end
        layoutVerticalTop(choicesContainer, paddingTop, paddingLeft, paddingRight, Gravity.END)
        // image or video view
        var yOffset = paddingTop
        // each layoutVerticalTop call adds its returned amount to yOffset, stacking media, title
        // and publisher; the excerpt does not add, as nothing follows it from the top.
        yOffset += layoutVerticalTop(imageOrVideoView, yOffset, paddingLeft, paddingRight, Gravity.CENTER_HORIZONTAL)

        // play and mute sit on the bottom edge of whichever media view is showing, the mute button
        // just to the end of the play button.
        layoutVerticalBottom(playButton, imageOrVideoView.bottom,
                imageOrVideoView.left,
                imageOrVideoView.right,
                Gravity.START
        )

        layoutVerticalBottom(muteButton, imageOrVideoView.bottom,
                playButton.right,
                imageOrVideoView.right,
                Gravity.START
        )

        // title view
        yOffset += layoutVerticalTop(titleView, yOffset, paddingLeft, paddingRight, Gravity.START)
        // publisher view
        yOffset += layoutVerticalTop(publisherView, yOffset, paddingLeft, paddingRight, Gravity.START)
        // excerpt view
        layoutVerticalTop(excerptView, yOffset, paddingLeft, paddingRight, Gravity.START)

        // bottom row
        // logo - start
        // ctaView - end
        // advertiser and promoted label - stacked next to the logo, vertically centered
        val bottomHeight = maxOf(
                heightWithMargins(publisherLogo),
                heightWithMargins(advertiserView) + heightWithMargins(promotedView),
                heightWithMargins(ctaView)
        )

        // the bottom row is placed upward from the bottom content edge; its height is the tallest
        // of logo, the stacked advertiser and promoted texts, and cta, matching the sum used in
        // onMeasure.
        val textLayoutTop = paddingBottom - bottomHeight

        val rightToLeft = layoutDirection == View.LAYOUT_DIRECTION_RTL
        // in right to left layouts the row starts at the right edge; the logo width is added so
        // the texts begin just past the logo.
        var logoWidth = if (rightToLeft) paddingRight else paddingLeft
        logoWidth += layoutHorizontalFlipped(publisherLogo, logoWidth,
                textLayoutTop,
                paddingBottom,
                Gravity.CENTER_VERTICAL,
                rightToLeft
        )

        // half of the height left over by the two texts, e.g. a 120 row with 40 and 30 tall texts
        // gives 25, so the advertiser starts 25 below the row top, the promoted text ends 25 above
        // its bottom, and the pair sits centered.
        val padding = (bottomHeight - heightWithMargins(advertiserView) - heightWithMargins(promotedView)) / 2

        layoutHorizontalFlipped(advertiserView, logoWidth,
                textLayoutTop + padding,
                paddingBottom,
                Gravity.TOP,
                rightToLeft
        )

        layoutHorizontalFlipped(promotedView, logoWidth,
                textLayoutTop,
                paddingBottom - padding,
                Gravity.BOTTOM,
                rightToLeft
        )

        // the cta is placed from the end edge, the left one in right to left layouts, centered in
        // the row.
        layoutHorizontalStart(ctaView, if (rightToLeft) paddingLeft else paddingRight,
                textLayoutTop,
                paddingBottom,
                Gravity.CENTER_VERTICAL,
                rightToLeft
        )

        // collapseDistance comes from onMeasure, which runs before this, and marks the line the
        // collapsed dfp wrapper, promoted label and dismiss button line up on.
        val center = collapseDistance
        val titleHeight = maxOf(promotedView.height, dismissView.height)

        layoutVerticalTop(
                dismissView,
                center + (titleHeight - dismissView.height) / 2,
                paddingLeft,
                paddingRight,
                Gravity.RIGHT
        )

        // at full collapse the wrapper moves up so its top sits at collapseDistance; since its
        // pivot is its top left corner, scaling keeps that top edge in place.
        dfpWrapperTranslateY = (center - dfpWrapper.top).toFloat()
        ctaTranslateY = (height - ctaView.bottom).toFloat()
        // room left beside the wrapper at half width; e.g. width 1080, wrapper 1000 and spacing 48
        // leave 532, so a 600 wide cta scales to about 0.89, and a cta that fits keeps scale 1.
        var scaledWidth = width - dfpWrapper.width * 0.5f - spacing
        ctaScale = if (scaledWidth >= ctaView.width) 1f else scaledWidth / ctaView.width
        // moves the promoted text so its right edge ends one spacing left of the dismiss button,
        // with its vertical center on the dismiss button's center line.
        promotedTranslateX = (dismissView.left - spacing - promotedView.right).toFloat()
        promotedTranslateY = (center + (titleHeight - promotedView.height) / 2 - promotedView.top).toFloat()
        // room for the promoted text between the half width wrapper and the dismiss button, one
        // spacing on each side; the text shrinks only when wider than that.
        scaledWidth = dismissView.left - spacing - dfpWrapper.width * 0.5f - spacing
        promotedScale = if (scaledWidth >= promotedView.width) 1f else scaledWidth / promotedView.width
        // the buttons sit on the wrapper's bottom edge, which rises by the wrapper translation
        // plus half its height once the wrapper scales to 0.5 from the top.
        buttonTranslateY = dfpWrapperTranslateY - dfpWrapper.height * 0.5f
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)
        val widthWithoutPadding = width - paddingLeft - paddingRight
        val heightWithoutPadding = height - paddingTop - paddingBottom
        // sums the heights of the stacked children; the background and dismiss views are left out,
        // and the padding is added at the end.
        var measuredHeight = 0

        measureChildWithMargins(choicesContainer, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(muteButton, widthMeasureSpec, 0, heightMeasureSpec, 0)
        measureChildWithMargins(playButton, widthMeasureSpec, 0, heightMeasureSpec, 0)
        // measure the title view
        measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, measuredHeight)
        measuredHeight += heightWithMargins(titleView)

        measureChildWithMargins(publisherLogo, widthMeasureSpec, 0, heightMeasureSpec, measuredHeight)
        measureChildWithMargins(ctaView, widthMeasureSpec, 0, heightMeasureSpec, measuredHeight)
        // advertiser and promoted text share the row with the logo and the cta
        val sideMargin = widthWithMargins(publisherLogo) + widthWithMargins(ctaView)
        measureChildWithMargins(advertiserView, widthMeasureSpec, sideMargin, heightMeasureSpec, measuredHeight)
        measureChildWithMargins(promotedView, widthMeasureSpec, sideMargin, heightMeasureSpec, measuredHeight)
        // bottom views are side-by-side, so the tallest one counts
        measuredHeight += maxOf(
                heightWithMargins(publisherLogo),
                heightWithMargins(advertiserView) + heightWithMargins(promotedView),
                heightWithMargins(ctaView)
        )

        // measured after the bottom row but laid out under the title; order here only matters for
        // the height left to the image and excerpt.
        measureChildWithMargins(publisherView, widthMeasureSpec, heightMeasureSpec)
        measuredHeight += heightWithMargins(publisherView)

        // the image or video keeps its aspect ratio, limited to the remaining height when the
        // height is bounded
        val imageHeight = (widthWithoutPadding / imageOrVideoAspectRatio).roundToInt()
        // with a bounded height the media height is capped to what the text has left; e.g. width
        // 1000 at ratio 1.91 gives 524, but only 400 if that is all that remains.
        val maxImageHeight = if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            minOf(heightWithoutPadding - measuredHeight, imageHeight)
        } else {
            imageHeight
        }
        imageOrVideoView.measure(
                MeasureSpec.makeMeasureSpec(widthWithoutPadding, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(maxImageHeight, MeasureSpec.AT_MOST)
        )
        measuredHeight += heightWithMargins(imageOrVideoView)

        // if the height of the measure spec is UNSPECIFIED, we allow the full excerpt height to be
        // shown.
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            measureChildWithMargins(excerptView, widthMeasureSpec, heightMeasureSpec)
            measuredHeight += heightWithMargins(excerptView)
        } else {
            // with a bounded height the excerpt gets whole lines that fit, e.g. 180 px left after
            // margins with a 50 px line height gives 3 lines; less than one line hides it.
            val maxExcerptLay = excerptView.layoutParams as ViewGroup.MarginLayoutParams
            val remainingSpace = (heightWithoutPadding - measuredHeight - maxExcerptLay.topMargin - maxExcerptLay.bottomMargin)
            val excerptLines = remainingSpace / excerptView.lineHeight
            if (excerptLines < 1) {
                excerptView.visibility = View.GONE
            } else {
                // only as many lines as fit in the remaining space are shown
                excerptView.maxLines = excerptLines
                measureChildWithMargins(excerptView, widthMeasureSpec, 0, heightMeasureSpec, measuredHeight)
                measuredHeight += heightWithMargins(excerptView)
            }
        }

        // the dismiss view is centered vertically against the promoted view in layout, so it
        // does not add to the height
        measureChildWithMargins(dismissView, widthMeasureSpec, heightMeasureSpec)

        measuredHeight += paddingBottom + paddingTop
        // resolveSize caps the summed height to the spec's size for AT_MOST and takes the spec
        // size for EXACTLY, so collapseDistance is based on the final height.
        measuredHeight = ViewGroup.resolveSize(measuredHeight, heightMeasureSpec)
        // the top of the dfp wrapper when the card is fully collapsed
        collapseDistance = measuredHeight - (dfpWrapper.measuredHeight * 0.5f).toInt()

        // the wrapper scales toward its top left corner, which the translations in onLayout rely
        // on.
        dfpWrapper.pivotX = 0.0f
        dfpWrapper.pivotY = 0.0f
        // the cta scales around its bottom end corner and the promoted text around its right edge
        // middle, keeping those points where the translations put them.
        ctaView.pivotX = ctaView.width.toFloat()
        ctaView.pivotY = ctaView.height.toFloat()
        promotedView.pivotX = promotedView.width.toFloat()
        promotedView.pivotY = promotedView.height / 2f

        // the background must be measured last so it can have the expected dimension
        measureChildWithMargins(
                backgroundView,
                widthMeasureSpec,
                MeasureSpec.makeMeasureSpec(measuredHeight, MeasureSpec.EXACTLY)
        )

        setMeasuredDimension(width, measuredHeight)
    }

    /**
     * a zero ratio falls back to 1.77 for video and 1.91 otherwise, then the result is raised to
     * minAspectRatio; e.g. a 0.75 portrait image with minAspectRatio 1.0 is measured square.
     */
    private val imageOrVideoAspectRatio: Float
        get() = kotlin.math.max(
                minAspectRatio,
                if (aspectRatio == 0.0f) if (hasVideo) 1.77f else 1.91f else aspectRatio
        )

    /**
     * the first visible of facebook media, dfp wrapper, plain image view; setItem leaves at most
     * one visible, and the image view is the fallback even when gone.
     */
    private val imageOrVideoView: View
        get() = if (facebookMediaView.visibility == View.VISIBLE) {
            facebookMediaView
        } else if (dfpWrapper.visibility == View.VISIBLE) {
            dfpWrapper
        } else {
            imageView
        }

    /**
     * unregisters the old facebook ad first; registered stays true, so a new facebook ad is
     * registered again in its branch below.
     */
    fun setItem(item: FeedItem) {
        if (registered) adItem.facebookNativeAd?.unregisterView()
        adItem = item
        // an ad with no referred content item stops here, leaving the views as they were from the
        // previous item.
        contentItem = adItem.refersTo ?: return

        val hasFacebook = adItem.facebookNativeAd != null
        // plain content ads get the styled author text built by createAuthorText; ads from
        // facebook or dfp show the raw author display name.
        val hasDfp = adItem.dfpUnifiedNativeAd != null || adItem.dfpNativeCustomTemplateAd != null
        val authorName = if (!hasFacebook && !hasDfp) {
            createAuthorText(context, null, contentItem,
                    context.getColorCompat(R.color.text_lightgray), true, false, true)
        } else {
            contentItem.authorDisplayName
        }

        titleView.setTextOrHide(contentItem.strippedTitle)
        excerptView.setTextOrHide(contentItem.strippedExcerptText ?: contentItem.subtitle)
        ctaView.setTextOrHide(contentItem.callToActionText)

        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER)
        imageView.reset()

        // every optional view is hidden and every click listener removed, so a reused view keeps
        // nothing from the previous item before the branch for this ad shows its own parts.
        imageView.visibility = View.GONE
        facebookMediaView.visibility = View.GONE
        dfpWrapper.visibility = View.GONE
        publisherLogo.visibility = View.GONE
        publisherView.visibility = View.GONE
        advertiserView.visibility = View.GONE
        choicesContainer.removeAllViews()
        muteButton.visibility = View.GONE
        playButton.visibility = View.GONE
        backgroundView.visibility = View.GONE
        titleView.setOnClickListener(null)
        titleView.isClickable = false
        ctaView.setOnClickListener(null)
        ctaView.isClickable = false
        excerptView.setOnClickListener(null)
        excerptView.isClickable = false
        advertiserView.setOnClickListener(null)
        advertiserView.isClickable = false

        val primaryImage = contentItem.availableImage

        // the facebook branch needs an image; a facebook ad without one and without dfp assets
        // falls to the plain branch, showing the author but no media.
        if (hasFacebook && primaryImage != null) {
            publisherView.setTextOrHide(authorName)
            choicesContainer.addView(AdChoicesView(context, adItem.facebookNativeAd, true))
            choicesContainer.visibility = View.VISIBLE
            facebookMediaView.visibility = View.VISIBLE
            // registers here only when already attached; otherwise onAttachedToWindow does it.
            if (registered) adItem.facebookNativeAd?.registerViewForInteraction(this, facebookMediaView)
            aspectRatio = primaryImage.aspectRatio()
        } else if (hasDfp) {
            // dfp ads show the author in the advertiser view
            advertiserView.setTextOrHide(authorName)
            // when both unified and custom template ads are present, the template block runs
            // second, so its aspect ratio and visibility settings win.
            val unifiedNative = adItem.dfpUnifiedNativeAd
            if (unifiedNative != null) {
                val unifiedNativeVideo = unifiedNative.videoController
                if (unifiedNativeVideo.hasVideoContent()) {
                    hasVideo = true
                    setupVideoController(unifiedNativeVideo)
                    dfpWrapper.visibility = View.VISIBLE
                    // a video reporting ratio 0 borrows the image ratio, and with no image stays
                    // 0, which imageOrVideoAspectRatio turns into 1.77.
                    aspectRatio = if (unifiedNativeVideo.aspectRatio == 0f) {
                        primaryImage?.aspectRatio() ?: 0f
                    } else {
                        unifiedNativeVideo.aspectRatio
                    }
                } else if (primaryImage != null) {
                    dfpWrapper.visibility = View.VISIBLE
                    aspectRatio = primaryImage.aspectRatio()
                }

                unifiedNative.icon?.apply {
                    ImageManager.createLoader(context)
                            .load(uri.toString()).into(publisherLogo)
                    publisherLogo.visibility = View.VISIBLE
                }
            }

            // only custom template ads get click listeners here; each one reports the click and
            // forwards the tapped asset through trackClick.
            val customTemplate = adItem.dfpNativeCustomTemplateAd
            if (customTemplate != null) {
                val customTemplateVideo = customTemplate.videoController
                if (customTemplateVideo.hasVideoContent()) {
                    hasVideo = true
                    setupVideoController(customTemplateVideo)
                    dfpWrapper.visibility = View.VISIBLE
                    // the video's ratio is used as is; a 0 here also falls back to 1.77 when
                    // measured.
                    aspectRatio = customTemplateVideo.aspectRatio
                    dfpWrapper.setOnClickListener(DfpWrapperClickListener(customTemplate, this, primaryImage))
                } else if (primaryImage != null) {
                    imageView.visibility = View.VISIBLE
                    ImageManager.createLoader(context)
                            .placeholder(R.drawable.light_gray_box).image(primaryImage).into(imageView)
                    aspectRatio = primaryImage.aspectRatio()
                    imageView.setOnClickListener(ImageClickListener(customTemplate, this, primaryImage))
                }

                // the content author image becomes the publisher logo, replacing any unified
                // native icon loaded above.
                contentItem.authorImage?.apply {
                    ImageManager.createLoader(context).image(this).into(publisherLogo)
                    publisherLogo.visibility = View.VISIBLE
                    publisherLogo.setOnClickListener(PublisherLogoClickListener(customTemplate, this@ConstructedNativeAdView, primaryImage))
                }

                titleView.setOnClickListener(TitleClickListener(customTemplate, this@ConstructedNativeAdView, primaryImage))
                ctaView.setOnClickListener(CtaClickListener(customTemplate, this@ConstructedNativeAdView, primaryImage))
                excerptView.setOnClickListener(ExcerptClickListener(customTemplate, this@ConstructedNativeAdView, primaryImage))
                advertiserView.setOnClickListener(AdvertiserClickListener(customTemplate, this@ConstructedNativeAdView, primaryImage))
                backgroundView.setOnClickListener(BackgroundClickListener(customTemplate, this@ConstructedNativeAdView, primaryImage))
            }

            // the background catches whitespace taps only for dfp ads and only when the config
            // allows it; buildNativeAdView uses the same flag to pick the headline view.
            backgroundView.visibility = if (ConfigStore.config.disableWhitespaceTapsInDFPNativeAds) View.GONE else View.VISIBLE
        } else {
            // plain content items show the styled author text and, when present, the image with a
            // gray placeholder.
            publisherView.setTextOrHide(authorName)
            if (primaryImage != null) {
                imageView.visibility = View.VISIBLE
                ImageManager.createLoader(context)
                        .placeholder(R.drawable.light_gray_box).image(primaryImage).into(imageView)
                aspectRatio = primaryImage.aspectRatio()
            }
        }
    }

    /**
     * builds a floater holder that can hold a ConstructedNativeAdView
     */
    fun createHolder(): Floater<ConstructedNativeAdView> = FloaterViewAdapter(this)

    /**
     * wraps this view in a [UnifiedNativeAdView] and registers its asset views
     */
    fun buildNativeAdView(): UnifiedNativeAdView {
        // clears this view's own background so the wrapping ad view's padding and background show
        // around it.
        setBackgroundResource(0)
        val adView = UnifiedNativeAdView(context)

        adView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        val padding = adView.context.resources.getDimensionPixelSize(R.dimen.spacing_16)
        adView.setPadding(padding, padding, padding, padding)
        adView.setBackgroundColor(resolveAttrData(adView.context, R.attr.backgroundDefault))

        adView.addView(this@ConstructedNativeAdView)

        // the background is the clickable headline unless whitespace taps are disabled
        if (!ConfigStore.config.disableWhitespaceTapsInDFPNativeAds) {
            adView.headlineView = backgroundView
        } else {
            adView.headlineView = titleView
        }
        adView.callToActionView = ctaView
        adView.bodyView = excerptView
        // the media view is given to the ad view only when setItem showed the dfp wrapper, and the
        // icon only when a logo was loaded, so setItem must run first.
        if (dfpWrapper.visibility == View.VISIBLE) {
            adView.mediaView = dfpMediaView
        }
        adView.advertiserView = advertiserView
        if (publisherLogo.visibility == View.VISIBLE) {
            adView.iconView = publisherLogo
        }

        // kept in nativeAdView as well as returned to the caller.
        nativeAdView = adView
        return adView
    }

    /**
     * opens a viewing session.
     */
    override fun onPressStarted() {
        // starts a session and resumes the video if allowed
        if (shouldResumeVideo && sessionOpen) {
            adItem.dfpUnifiedNativeAd?.videoController?.play()
        }
        // cleared after the session starts so later sessions stay paused unless onPressReleased
        // allows a resume.
        shouldResumeVideo = false
        onSessionBegun()
    }

    /**
     * reports the click and forwards it to the custom template asset
     */
    internal fun trackClick(customTemplate: NativeCustomTemplateAd, assetName: String) {
        // reports the click through AdManager2 with the ad and the content source url, then lets
        // the template handle the named asset.
        val activity = getActivity()
        val flintAd = adItem.flintAd
        val sourceUrl = contentItem.sourceURL
        AdManager2.handleClick(activity, null, flintAd, sourceUrl)
        customTemplate.performClick(assetName)
    }

    /**
     * shows the play and mute buttons when the video allows it and listens to the video lifecycle
     */
    private fun setupVideoController(videoController: VideoController) {
        // play and mute buttons appear only when the video allows custom controls; lifecycle
        // callbacks are set either way.
        if (videoController.isCustomControlsEnabled) {
            muteButton.visibility = View.VISIBLE
            muteButton.setOnClickListener(MuteClickListener(this, videoController))
            playButton.visibility = View.VISIBLE
            playButton.setOnClickListener(PlayClickListener(this, videoController))
        }
        videoController.setVideoLifecycleCallbacks(VideoAdCallbacks(this))
    }

    /**
     * switching the tracker is what opens and closes sessions; the value is passed to
     * onPageOffsetChanged and returned unchanged.
     */
    override fun onPageOffset(value: Boolean): Boolean {
        pageOffsetTracker.isActive = value

        onPageOffsetChanged(value)
        return value
    }

    /**
     * ends the session, pausing the video and logging the viewed metric
     */
    override fun onPressReleased(elapsedTime: Long) {
        // with a closed session the video is left alone, but the viewed metric is still logged
        // with the elapsed time.
        if (sessionOpen) {
            adItem.dfpUnifiedNativeAd?.videoController?.pause()
            if (resumeAfterViewed) shouldResumeVideo = true
        }
        // nothing is logged when the content item carries no viewed metric values.
        contentItem.adMetricValues?.viewed?.apply {
            AdManager2.logMetricValues(this, elapsedTime, null, null, false)
        }

        onSessionEnded()
    }

    internal fun updateScrollProgress(value: Float) {
        // progress runs from 0 for the open card to 1 for the fully collapsed one.
        if (lastProgress == value) return
        lastProgress = value

        // the dfp wrapper shrinks to half its size as the card collapses
        val wrapperScrollProgress = lerp(value, 1.0f, 0.5f)

        // the content fades out over the first tenth of the progress, the collapsed views fade
        // in over the last tenth
        val whiteoutTop = value.coerceAtMost(0.1f)
        // whiteoutTop is capped at 0.1 and whiteoutEnd floored at 0.9, so each fade stays within
        // its tenth and holds its end value outside it.
        val whiteout0 = 1f - inverseLerp(whiteoutTop, 0f, 0.1f)
        val whiteoutEnd = value.coerceAtLeast(0.9f)
        val whiteout1 = inverseLerp(whiteoutEnd, 0.9f, 1.0f)
        // between 0.1 and 0.9 the promoted text and cta are fully transparent, so their jump to
        // the collapsed position at 0.5 happens unseen.
        val itemAlpha = when {
            value in 0.0f..0.1f -> whiteout0
            value in 0.9f..1.0f -> whiteout1
            else                -> 0.0f
        }

        // scale and translation grow with progress, reaching half size at collapseDistance at 1.
        dfpWrapper.apply {
            scaleX = wrapperScrollProgress
            scaleY = wrapperScrollProgress
            translationY = value * dfpWrapperTranslateY
        }

        // fadeView skips gone views, so views hidden by setItem stay hidden while the rest fade.
        fadeView(titleView, whiteout0)
        fadeView(publisherView, whiteout0)
        fadeView(excerptView, whiteout0)
        fadeView(publisherLogo, whiteout0)
        fadeView(advertiserView, whiteout0)

        // the collapsed position and scale apply only past the midpoint, and the alpha fades back
        // in over the last tenth.
        promotedView.apply {
            translationX = if (value <= 0.5f) 0f else promotedTranslateX
            translationY = if (value <= 0.5f) 0f else promotedTranslateY
            scaleX = if (value <= 0.5f) 1f else promotedScale
            scaleY = if (value <= 0.5f) 1f else promotedScale
            alpha = itemAlpha
        }

        // gone cta is left untouched so an empty call to action never appears.
        if (ctaView.visibility != View.GONE) {
            ctaView.apply {
                translationY = when {
                    value <= 0.5f -> 0f
                    else          -> ctaTranslateY
                }
                scaleX = ctaScale
                scaleY = ctaScale
                alpha = itemAlpha
            }
        }
        // the buttons follow the wrapper's bottom edge, moving by buttonTranslateY at full
        // collapse.
        if (playButton.visibility != View.GONE) playButton.translationY = buttonTranslateY * value
        if (muteButton.visibility != View.GONE) muteButton.translationY = buttonTranslateY * value
        // the dismiss button fades in over the last tenth, the reverse of the content.
        fadeView(dismissView, whiteout1)
    }

    /**
     * a fully faded view becomes invisible, so it stops taking touches while keeping its layout
     * space; any other alpha makes it visible again.
     */
    private fun fadeView(view: View, alpha: Float) {
        if (view.visibility != View.GONE) {
            view.alpha = alpha
            view.visibility = if (alpha == 0.0f) View.INVISIBLE else View.VISIBLE
        }
    }
}
