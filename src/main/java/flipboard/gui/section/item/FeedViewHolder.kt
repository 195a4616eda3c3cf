/*
 * Shows one feed item as a card: bind copies the item's title, excerpt, image or autoplay video,
 * attribution and action icons into children inflated from item_post_cover_phone. Each measure
 * pass picks a layout from the width it is given, FULL_BLEED when wider than half the screen and
 * IMAGE_TOP otherwise. setLayout then restyles colours, fonts, margins and visibilities before the
 * children are measured, and onLayout places them with MarginLayoutGroup helpers in the same
 * layout. bind has to run before measuring, because setLayout and the measure branches read the
 * visibilities and item that bind sets.
 */
package flipboard.gui.section.item

import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import flipboard.app.R
import app.ui.getColor
import app.ui.getScreenWidth
import flipboard.gui.FLFlippableVideoView
import flipboard.gui.FLMediaViewGroup
import flipboard.gui.FLStaticTextView
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.bindViewProperty
import flipboard.gui.bindViewResIdLazy
import flipboard.gui.section.AttributionSmall
import flipboard.gui.section.FeatureFlags
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.VideoTypeResolver

class FeedViewHolder(context: Context) : MarginLayoutGroup(context), CarouselItem {
    /**
     * Null until the first bind with non-null arguments; setLayout reads it to decide whether the
     * section actions button shows.
     */
    private var section: Section? = null
    override lateinit var item: FeedItem
        private set
    /**
     * Holds only the default until the first measure; onMeasure replaces it on every pass and
     * onLayout branches on it.
     */
    private var layout: Layout = Layout.IMAGE_TOP
    private var cropImages = false

    /**
     * Reads true only when this flag and the global autoplay setting are both true; bind reads it
     * to choose video over image.
     */
    var allowAutoPlay: Boolean = false
        get() = field && VideoTypeResolver.isAutoplayEnabled()

    private val titleView: FLStaticTextView by bindViewProperty(R.id.item_post_cover_title)
    private val excerptView: FLStaticTextView by bindViewProperty(R.id.item_post_cover_excerpt)
    private val imageView: FLMediaViewGroup by bindViewProperty(R.id.item_post_cover_image)
    private val videoView: FLFlippableVideoView by bindViewProperty(R.id.item_post_cover_video)
    private val videoIconView: ImageView by bindViewProperty(R.id.item_post_cover_video_indicator)
    private val smallAttributionView: AttributionSmall by bindViewProperty(R.id.item_post_cover_attribution_small)
    private val sectionActionsButton: ImageView by bindViewProperty(R.id.item_post_cover_section_actions)
    /**
     * Inset applied to the left, top and right of the media in IMAGE_TOP.
     */
    private val margin: Int by bindViewResIdLazy(R.dimen.item_space)

    /**
     * Built once and reused for every bind, so rebinding creates no new listeners.
     */
    private val onImageClickListener = ImageClickListener(this)
    private val onImageLongClickListener = ImageLongClickListener(this)

    init {
        inflate(context, R.layout.item_post_cover_phone, this)
    }

    override val view: FeedViewHolder get() = this

    enum class Layout {
        IMAGE_TOP,
        FULL_BLEED
    }

    /**
     * Hides the play indicator when it is more than 80% of the media's measured width or height,
     * e.g. a 90 px icon over a 100 px wide image exceeds 80 and is hidden. It needs both views
     * measured first, and once GONE it stays so until bind shows it again.
     */
    private fun hideOversizedVideoIcon() {
        if (videoIconView.visibility == View.GONE) {
            return
        }
        val imageWidth = imageOrVideoView.measuredWidth
        val imageHeight = imageOrVideoView.measuredHeight
        val buttonWidth = videoIconView.measuredWidth
        val buttonHeight = videoIconView.measuredHeight
        if (buttonWidth > imageWidth * 0.8f || buttonHeight > imageHeight * 0.8f) {
            videoIconView.visibility = View.GONE
        }
    }

    /**
     * Whichever media view bind made visible; with neither, the GONE imageView is returned, which
     * setLayout treats as no media.
     */
    private val imageOrVideoView: View
        get() = if (videoView.visibility == View.VISIBLE) videoView else imageView

    /**
     * Runs on every measure pass, so all its settings are reapplied each time, not only when the
     * layout changes.
     */
    private fun setLayout(newLayout: Layout) {
        layout = newLayout
        // hasImage means FULL_BLEED, with the text over the media, not that an image exists.
        val hasImage = newLayout == Layout.FULL_BLEED
        if (smallAttributionView.visibility != View.GONE) {
            smallAttributionView.setInverted(hasImage)
        }
        val imageLayoutParams = imageOrVideoView.layoutParams as MarginLayoutParams
        if (hasImage) {
            // Full bleed with no media gets a solid brand background behind the white text; with
            // media, darkening foregrounds go over both image and video.
            if (imageOrVideoView.visibility == View.GONE) {
                setBackgroundColor(getColor(context, R.color.brand_red_dark))
            } else {
                setBackground(null)

                imageView.setMediaViewGroupForeground(ResourcesCompat.getDrawable(resources, R.color.image_foreground_darkening, null))
                videoView.setForeground(ResourcesCompat.getDrawable(resources, R.color.image_foreground_darkening_medium, null))
            }
            // Media spans edge to edge in full bleed; in IMAGE_TOP it is inset on three sides with
            // no bottom margin.
            imageLayoutParams.setMargins(0, 0, 0, 0)
        } else {
            setBackground(null)
            imageLayoutParams.setMargins(margin, margin, margin, 0)
        }

        val section = this.section
        // The actions button shows only in full bleed with a bound section that is a board, a
        // dynamic feed or one the user already has.
        val canPerformActions = hasImage && section != null && (section.isBoard || section.meta2.dynamicFeed || FlipboardManager.instance.user.hasSection(section))
        sectionActionsButton.visibility = if (canPerformActions) View.VISIBLE else View.GONE

        val textColor = if (hasImage) R.color.white else R.color.black
        titleView.setTextColor(getColor(context, textColor))

        // With link teasers allowed, a non-blank remoteid on the more-stories link turns the title
        // brand red, overriding the colour chosen above. Reading the lateinit item here needs bind
        // to have run.
        if (FeatureFlags.allowLinkTeaserStories()) {
            item.moreStoriesUserSectionLink?.remoteid?.let {
                if (it.isNotBlank()) {
                    titleView.setTextColor(getColor(context, R.color.brand_red))
                }
            }
        }
        titleView.typeface = if (hasImage) FlipboardManager.instance.boldSerif2 else FlipboardManager.instance.bold2

        val titleFontSizeRes = if (hasImage) R.dimen.section_post_title_small_phone else R.dimen.section_post_cover_title_narrow
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(titleFontSizeRes))
        // In IMAGE_TOP onMeasure sets this again, depending on whether media is shown.
        excerptView.visibility = if (hasImage) View.GONE else View.VISIBLE
    }

    override fun bind(section: Section?, feedItem: FeedItem?) {
        // Either null leaves the previous binding untouched.
        if (section == null || feedItem == null) {
            return
        }

        this.section = section
        this.item = feedItem

        smallAttributionView.visibility = if (smallAttributionView.shouldShow()) View.VISIBLE else View.GONE
        smallAttributionView.setItem(section, feedItem)
        smallAttributionView.setOnClickListener(OpenItemClickListener(this, feedItem, section))

        val title = feedItem.strippedTitle
        if (!title.isNullOrBlank()) {
            titleView.text = title
            titleView.visibility = View.VISIBLE
        } else {
            titleView.visibility = View.GONE
        }

        val excerpt = feedItem.strippedExcerptText
        if (!excerpt.isNullOrBlank()) {
            excerptView.setText(excerpt, feedItem.language)
            excerptView.visibility = View.VISIBLE
        } else {
            excerptView.visibility = View.GONE
        }

        // This local shadows the item property; it is the inline H.264 video, if any, and is
        // passed on, possibly null, to the indicator's tap listener.
        val item = feedItem.inlineH264VideoItem
        if (item != null && allowAutoPlay) {
            // Plays the inline video in place of the image.
            imageView.visibility = View.GONE
            videoView.visibility = View.VISIBLE
            // Prefers the clip URL and falls back to the full H.264 URL.
            val url = item.videoClipURL ?: item.h264URL
            videoView.setVideoUrl(url)
            // Size comes from the video item when both dimensions are non-zero, else from the
            // image's original size; with neither, no size is set.
            if (item.width != 0 && item.height != 0) {
                videoView.setVideoSize(item.width, item.height)
            } else {
                feedItem.availableImage?.let {
                    videoView.setVideoSize(it.original_width, it.original_height)
                }
            }
            videoView.setAutoPlay(allowAutoPlay)
        } else {
            videoView.visibility = View.GONE
            feedItem.availableImage?.let {
                imageView.visibility = View.VISIBLE
                val images = when {
                    cropImages -> feedItem.getCroppableImages(4)
                    else -> listOf(it)
                }
                if (images.isNotEmpty()) {
                    imageView.setImages(images, onImageClickListener, onImageLongClickListener)
                }
            } ?: run {
                imageView.visibility = View.GONE
            }
        }
        // This item can exist while the inline video is not autoplaying, so an image card can
        // still show the play indicator.
        val relatedItem = feedItem.inlineH264OrYoutubeVideoItem
        if (relatedItem != null) {
            videoIconView.visibility = View.VISIBLE
            videoIconView.setOnClickListener(FeedAdTapListener(this, feedItem, section, item, relatedItem))
        } else {
            videoIconView.visibility = View.GONE
            videoIconView.setOnClickListener(null)
        }

        // Boards without a root topic get the smart icon; every other section gets the opt-out
        // icon.
        sectionActionsButton.setImageResource(if (section.isBoard && !section.isBoardWithRootTopic) R.drawable.ic_smart_with_border else R.drawable.ic_optout)
        sectionActionsButton.setOnClickListener(CarouselOverflowClickListener(this, section))
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        val l = paddingLeft
        var t = paddingTop
        val width = right - left
        val height = bottom - top

        with(MarginLayoutGroup) {
            // Media goes first and the returned amount advances t, where the IMAGE_TOP text
            // starts.
            t += imageOrVideoView.layoutStartAt(t, l, width, 3)
            // Placed within the media's bounds, so it must follow the media's layout call.
            videoIconView.layoutVerticalBottom(imageOrVideoView.left, imageOrVideoView.top, imageOrVideoView.right, imageOrVideoView.bottom)
            // b is the height less the amount returned by laying out the attribution; the
            // full-bleed title is placed against it.
            var b = height - smallAttributionView.layoutHorizontalLeft(height, l, width, 3)
            when (layout) {
                Layout.IMAGE_TOP -> {
                    titleView.layoutStartAt(t, l, width, 3)
                    excerptView.layoutStartAt(titleView.bottom, l, width, 3)
                }
                Layout.FULL_BLEED -> {
                    sectionActionsButton.layoutVerticalTop(width, t, height, Gravity.TOP)
                    titleView.layoutHorizontalLeft(b, l, width, 3)
                }
            }
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Takes the spec sizes as given, whatever their mode.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.getSize(heightMeasureSpec))

        val screenWidth = getScreenWidth()
        val halfScreenWidth = screenWidth / 2

        // On a 1080 px screen the threshold is 540, so width 720 gives FULL_BLEED and 500 gives
        // IMAGE_TOP.
        setLayout(if (View.MeasureSpec.getSize(widthMeasureSpec) > halfScreenWidth) Layout.FULL_BLEED else Layout.IMAGE_TOP)

        // Measured first: hideOversizedVideoIcon needs the indicator's size, and top starts from
        // the attribution's height.
        measureChildView(videoIconView, widthMeasureSpec, heightMeasureSpec)
        measureChildView(smallAttributionView, widthMeasureSpec, heightMeasureSpec)

        var top = smallAttributionView.heightWithMargins

        when (layout) {
            Layout.IMAGE_TOP -> {
                // The title is capped at two lines and measured before the media, so the media
                // gets only the height left after attribution and title; the excerpt is dropped.
                if (imageOrVideoView.visibility == View.VISIBLE) {
                    titleView.maxLines = 2
                    measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, top)
                    top += titleView.heightWithMargins
                    measureChildWithMargins(imageOrVideoView, widthMeasureSpec, 0, heightMeasureSpec, top)
                    hideOversizedVideoIcon()
                    excerptView.visibility = GONE
                } else {
                    // Without media the excerpt shows below the title, in whatever height remains.
                    measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, top)
                    top += titleView.heightWithMargins
                    excerptView.visibility = View.VISIBLE
                    measureChildWithMargins(excerptView, widthMeasureSpec, 0, heightMeasureSpec, top)
                }
            }
            Layout.FULL_BLEED -> {
                measureChildView(sectionActionsButton, widthMeasureSpec, heightMeasureSpec)
                // Media is measured with no height used so it fills the card, while the title
                // counts the attribution's height as used.
                measureChildWithMargins(imageOrVideoView, widthMeasureSpec, 0, heightMeasureSpec, 0)
                hideOversizedVideoIcon()
                measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, top)
            }
        }
    }

    override fun canStopScrolling(): Boolean = false

    override fun hasChildView(id: Int): Boolean {
        return false
    }

    fun getChildViewById(id: Int): View? {
        return null
    }

    override fun setChildClickListener(id: Int, listener: OnClickListener?) {
        getChildViewById(id)?.setOnClickListener(listener)
    }
}
