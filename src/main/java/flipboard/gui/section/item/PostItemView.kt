/*
 * Shows one feed post on a phone and arranges it in one of four Layout variants, chosen from the
 * cell's size and the post's image, title and video. bind() copies a FeedItem into the child views
 * and picks inline video or image, so it must run before the first measure, which reads feedItem.
 * onMeasure then decides which attribution bar fits, picks the layout through calculateLayout
 * unless one is already set, and measures children while a running y counts the height used.
 * onLayout places the same children, stacking them with its own y (or from the bottom for full
 * bleed). Assigning layout, including the first assignment inside onMeasure, locks it, so later
 * measures reuse it.
 */
package flipboard.gui.section.item

import android.annotation.SuppressLint
import android.content.Context
import android.support.v4.content.res.ResourcesCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.ui.getColorCompat
import app.ui.setTextOrHide
import flipboard.gui.FLFlippableVideoView
import flipboard.gui.FLMediaViewGroup
import flipboard.gui.FLStaticTextView
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.TopicTagView
import flipboard.gui.bindViewProperty
import flipboard.gui.bindViewResIdLazy
import flipboard.gui.section.AttributionPublisher
import flipboard.gui.section.AttributionSmall
import flipboard.gui.section.FeatureFlags
import flipboard.gui.section.ItemActionBar
import flipboard.gui.section.ItemActionHost
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.FlipboardUtils
import flipboard.util.TextHelper
import flipboard.util.VideoTypeResolver
import flipboard.util.activity
import java.util.Locale

/**
 * Post item view for phones that picks one of the [Layout] variants based on its measured size and the item's content.
 */
@SuppressLint("ViewConstructor")
class PostItemView(context: Context) : MarginLayoutGroup(context), ItemActionHost, CarouselItem {

    /**
     * These children are looked up among the views inflated in init, so R.layout.item_post_phone
     * has to contain each of these ids.
     */
    private val topicTagView: TopicTagView by bindViewProperty(R.id.item_post_topic_tag)
    private val titleView: FLStaticTextView by bindViewProperty(R.id.item_post_title)
    private val excerptView: FLStaticTextView by bindViewProperty(R.id.item_post_excerpt)
    private val publisherAttributionView: AttributionPublisher by bindViewProperty(R.id.item_post_publisher)
    private val imageView: FLMediaViewGroup by bindViewProperty(R.id.item_post_image)
    private val imageAttributionView: TextView by bindViewProperty(R.id.item_post_image_attribution)
    private val videoView: FLFlippableVideoView by bindViewProperty(R.id.item_post_video)
    private val videoIconView: ImageView by bindViewProperty(R.id.item_post_video_indicator)
    private val itemActionBar: ItemActionBar by bindViewProperty(R.id.item_post_item_action_bar)
    private val smallAttributionView: AttributionSmall by bindViewProperty(R.id.item_post_attribution_small)
    /**
     * Used in pixels as a margin: around the topic tag in every layout with one, and between the
     * media and the text in IMAGE_RIGHT.
     */
    private val itemSpace: Int by bindViewResIdLazy(R.dimen.item_space)
    /**
     * Created once and handed to imageView.setImages on every bindImages call, so rebinding reuses
     * the same listener objects.
     */
    private val onImageClickListener = ImageClickListener(this)
    private val onImageLongClickListener = ImageLongClickListener(this)
    /**
     * Set only by a bind with non-null arguments; item and onMeasure read it, so measuring before
     * such a bind throws UninitializedPropertyAccessException.
     */
    private lateinit var feedItem: FeedItem
    /**
     * Written only by the layout setter, and always to true; once true, onMeasure keeps the
     * current layout instead of calling calculateLayout.
     */
    private var layoutLocked = false
    /**
     * Set by setIsGalleryPost; onMeasure may switch it off when the cell is too short and then
     * rebinds a single image.
     */
    private var isGalleryPost = false
    /**
     * Holds the result of FlipboardUtils.getTextDirection for the item's language; IMAGE_RIGHT
     * compares it with View.LAYOUT_DIRECTION_RTL to put the media on the left instead.
     */
    private var layoutDirection = 0
    /**
     * Set by setTopOffset and reset to 0 by bind; every layout except FULL_BLEED starts its
     * content this far down, through fullBleedOffset.
     */
    private var topOffset = 0
    private var mustFullBleed = false
    private var canFullBleed = false
    /**
     * When a caller sets it to non-zero, IMAGE_RIGHT uses it as the media width in place of the
     * aspect-derived one. Each IMAGE_RIGHT measure that shows media overwrites it with the
     * measured media width, so later measures reuse that width.
     */
    var commonImageWidth = 0

    /**
     * The stored flag is ANDed with the global autoplay setting, so this can read false right
     * after being set to true.
     */
    var allowAutoPlay = false
        get() = field && VideoTypeResolver.isAutoplayEnabled()

    /**
     * Each assignment, including the one from onMeasure, locks the layout and restyles the
     * children: full bleed darkens the media, hides the excerpt, inverts the bars and turns the
     * title white.
     */
    var layout = Layout.NO_IMAGE
        set(layout) {
            field = layout
            layoutLocked = true
            val fullBleed = layout == Layout.FULL_BLEED
            if (fullBleed) {
                imageView.setMediaViewGroupForeground(
                    ResourcesCompat.getDrawable(resources, R.color.image_foreground_darkening, null)
                )
                videoView.foreground = ResourcesCompat.getDrawable(resources, R.color.image_foreground_darkening, null)
            }
            excerptView.visibility = if (fullBleed) View.GONE else View.VISIBLE

            // GONE bars are skipped. onMeasure sets the bars' visibility before it assigns layout,
            // so only the bars chosen for this size get inverted.
            if (smallAttributionView.visibility != View.GONE) {
                smallAttributionView.setInverted(fullBleed)
            }

            if (itemActionBar.visibility != View.GONE) {
                itemActionBar.setInverted(fullBleed)
            }

            if (publisherAttributionView.visibility != View.GONE) {
                publisherAttributionView.setInverted(fullBleed)
            }

            titleView.setTextColor(context.getColorCompat(if (fullBleed) R.color.white else R.color.black))
            // Runs after the full-bleed colour is applied, so an item with a more-stories link
            // shows a brand-red title even over a full-bleed image.
            if (FeatureFlags.isMoreStoriesHighlightEnabled()) {
                if (!item.moreStoriesUserSectionLink?.remoteid.isNullOrBlank()) {
                    titleView.setTextColor(context.getColorCompat(R.color.brand_red))
                }
            }
            // Only IMAGE_RIGHT wraps the excerpt around the media, so every other layout clears
            // any block left from an earlier IMAGE_RIGHT pass.
            if (layout != Layout.IMAGE_RIGHT) {
                excerptView.setBlock(null, 0, 0)
            }
            imageOrVideoView.visibility = if (layout == Layout.NO_IMAGE) View.GONE else View.VISIBLE
            // Asks for another measure and layout pass so the new arrangement takes effect.
            requestLayout()
        }

    init {
        // Inflates the post's children directly into this view; every property bound above depends
        // on this having run.
        inflate(context, R.layout.item_post_phone, this)
    }

    /**
     * Must run after both the icon and the media have been measured. It hides the icon when it is
     * wider or taller than 80% of the media: for example, a 90px icon on 100px media is hidden
     * because 90 > 80.
     */
    private fun hideVideoIconIfLarge() {
        if (videoIconView.visibility == View.GONE) {
            return
        }
        val targetWidth = imageOrVideoView.measuredWidth
        val targetHeight = imageOrVideoView.measuredHeight
        val width = videoIconView.measuredWidth
        val height = videoIconView.measuredHeight
        if (width > targetWidth * 0.8f || height > targetHeight * 0.8f) {
            videoIconView.visibility = View.GONE
        }
    }

    /**
     * A gallery post passes 4 to getCroppableImages; any other post wraps availableImage in a
     * one-element list. That list is never empty, so the emptiness check only matters for
     * galleries.
     */
    private fun bindImages() {
        val images = if (isGalleryPost)
            feedItem.getCroppableImages(4)
        else
            listOf(feedItem.availableImage)
        if (images.isNotEmpty()) {
            imageView.setImages(images, onImageClickListener, onImageLongClickListener)
        }
    }

    /**
     * A full-bleed image fills the whole view from its top, so the caller's top offset applies
     * only to the other layouts.
     */
    private val fullBleedOffset: Int
        get() = if (layout == Layout.FULL_BLEED) 0 else topOffset

    /**
     * Returns the video view when bind made it visible and the image view otherwise, so margins,
     * measuring and layout all act on whichever one bind chose.
     */
    private val imageOrVideoView: View
        get() = if (videoView.visibility == View.VISIBLE) {
            videoView
        } else {
            imageView
        }

    /**
     * A null section or item returns early and leaves the previous binding and feedItem as they
     * were.
     */
    override fun bind(section: Section?, item: FeedItem?) {
        if (section == null || item == null) {
            return
        }
        feedItem = item
        topOffset = 0

        smallAttributionView.bind(section, item)
        smallAttributionView.setOnClickListener(LayoutButtonClickListener(this, item, section))
        itemActionBar.bind(section, item)
        publisherAttributionView.bind(section, item)

        // The direction comes from the item's language, not the device, so a right-to-left post
        // lays out its text right-to-left on any device.
        layoutDirection = FlipboardUtils.getTextDirection(item.language)
        imageAttributionView.layoutDirection = layoutDirection
        topicTagView.layoutDirection = layoutDirection
        titleView.layoutDirection = layoutDirection
        publisherAttributionView.layoutDirection = layoutDirection
        excerptView.layoutDirection = layoutDirection
        // Title
        val strippedTitle = item.strippedTitle
        if (strippedTitle.isNullOrBlank()) {
            titleView.visibility = View.GONE
        } else {
            titleView.setTextWithDirection(strippedTitle, item.language)
            titleView.visibility = View.VISIBLE
        }
        // Excerpt
        val strippedExcerpt = item.strippedExcerptText
        if (strippedExcerpt.isNullOrBlank()) {
            excerptView.visibility = View.GONE
        } else {
            excerptView.setTextWithDirection(strippedExcerpt, item.language)
            excerptView.visibility = View.VISIBLE
        }

        // Topic Tag
        val topicSectionLink = item.topicSectionLink
        // The safe call makes a null link and a link with a blank title both hide the tag; the
        // null check below only lets the compiler smart-cast.
        if (topicSectionLink?.title.isNullOrBlank()) {
            topicTagView.visibility = View.GONE
        } else {
            if (topicSectionLink != null) {
                topicTagView.bindTopic(section, item, topicSectionLink)
            }
            topicTagView.visibility = View.VISIBLE
        }
        topicTagView.isSelected = true

        // Video
        val videoFeedItem = item.inlineH264VideoItem
        // Inline video is used only for an H264 item when autoplay is allowed both here and
        // globally; otherwise the view falls back to the still image, or to no media at all.
        if (videoFeedItem == null || !allowAutoPlay) {
            videoView.visibility = View.GONE
            if (item.availableImage != null) {
                // Image
                imageView.visibility = View.VISIBLE
                // The image credit is upper-cased with the default locale before it is shown.
                val attribution = item.imageAttribution?.uppercase(Locale.getDefault())
                imageAttributionView.setTextOrHide(attribution)
                bindImages()
            } else {
                imageView.visibility = View.GONE
                imageAttributionView.visibility = View.GONE
            }
        } else {
            imageView.visibility = View.GONE
            videoView.visibility = View.VISIBLE
            // Uses the clip URL when there is one, otherwise the full H264 URL.
            videoView.setVideoUrl(videoFeedItem.videoClipURL ?: videoFeedItem.h264URL)
            // Uses the video's own size when both sides are non-zero, otherwise the image's
            // original size; if neither is available, no size is set.
            if (videoFeedItem.width != 0 && videoFeedItem.height != 0) {
                videoView.setVideoDimensions(videoFeedItem.width, videoFeedItem.height)
            } else {
                val image = item.availableImage
                if (image != null) {
                    videoView.setVideoDimensions(image.original_width, image.original_height)
                }
            }
            // allowAutoPlay is always true inside this branch, because the condition above
            // requires it.
            videoView.setAutoPlay(allowAutoPlay)
        }
        // Video indicator icon
        val videoIndicatorItem = item.inlineH264OrYoutubeVideoItem
        if (videoIndicatorItem != null) {
            videoIconView.visibility = View.VISIBLE
            videoIconView.setOnClickListener(AdItemTapListener(this, item, section, videoFeedItem, videoIndicatorItem))
        } else {
            videoIconView.visibility = View.GONE
            videoIconView.setOnClickListener(null)
        }
    }

    override val isFullBleed: Boolean
        get() = layout == Layout.FULL_BLEED

    override val item: FeedItem
        get() = feedItem

    override val view: PostItemView
        get() = this

    /**
     * The action bar and the small attribution are laid out first at the bottom, and their heights
     * come off contentHeight. Each layoutHorizontalLeft return value is treated as the height
     * used, so the stacks above work upward from the bottom.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var y = fullBleedOffset
        val clientWidth = r - l
        val clientHeight = b - t

        var contentHeight = clientHeight
        contentHeight -= layoutHorizontalLeft(smallAttributionView, clientHeight, 0, clientWidth, Gravity.CENTER)
        contentHeight -= layoutHorizontalLeft(itemActionBar, clientHeight, 0, clientWidth, Gravity.CENTER)
        when (layout) {
            Layout.FULL_BLEED -> {
                // Image
                layoutVerticalBottom(imageOrVideoView, 0, fullBleedOffset, clientWidth, clientHeight)
                layoutVerticalBottom(
                    videoIconView, imageOrVideoView.left, imageOrVideoView.top, imageOrVideoView.right,
                    imageOrVideoView.bottom
                )

                // Bottom bar
                var attributionBottom = contentHeight
                attributionBottom -= layoutHorizontalLeft(publisherAttributionView, attributionBottom, 0, clientWidth, Gravity.START)
                y = attributionBottom
                y -= layoutHorizontalLeft(titleView, y, 0, clientWidth, Gravity.START)
                layoutHorizontalLeft(topicTagView, y, 0, clientWidth, Gravity.START)
                layoutHorizontalLeft(imageAttributionView, clientHeight, 0, clientWidth, Gravity.END)
            }
            Layout.IMAGE_TOP -> {
                // Image
                y += layoutVerticalTop(imageOrVideoView, y, 0, clientWidth, Gravity.CENTER)
                layoutVerticalBottom(
                    videoIconView, imageOrVideoView.left, imageOrVideoView.top, imageOrVideoView.right,
                    imageOrVideoView.bottom
                )
                layoutHorizontalLeft(topicTagView, y, 0, clientWidth, Gravity.START)
                y += layoutVerticalTop(imageAttributionView, y, 0, clientWidth, Gravity.END)
                y += layoutVerticalTop(titleView, y, 0, clientWidth, Gravity.START)
                y += layoutVerticalTop(publisherAttributionView, y, 0, clientWidth, Gravity.START)
                layoutVerticalTop(excerptView, y, 0, clientWidth, Gravity.START)
            }
            Layout.IMAGE_RIGHT -> {
                // Topic tag
                y += layoutVerticalTop(topicTagView, y, 0, clientWidth, Gravity.START)
                // Title
                y += layoutVerticalTop(titleView, y, 0, clientWidth, Gravity.START)
                // Image
                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    // RTL puts the media against the left edge (x = 0), LTR against clientWidth.
                    // It starts below the title and may extend down to contentHeight.
                    layoutHorizontalRight(imageOrVideoView, 0, y, contentHeight, Gravity.TOP)
                } else {
                    layoutHorizontalRight(imageOrVideoView, clientWidth, y, contentHeight, Gravity.TOP)
                }
                layoutVerticalBottom(
                    videoIconView, imageOrVideoView.left, imageOrVideoView.top, imageOrVideoView.right,
                    imageOrVideoView.bottom
                )
                // The image credit goes directly under the media column. Publisher and excerpt
                // continue from the y below the title, beside the media; the excerpt's block, set
                // in onMeasure, keeps its text clear of the media.
                val imageAttributionTop = heightWithMargins(imageOrVideoView) + y
                layoutVerticalTop(imageAttributionView, imageAttributionTop, 0, clientWidth, Gravity.END)

                // Publisher attribution
                y += layoutVerticalTop(publisherAttributionView, y, 0, clientWidth, Gravity.START)
                // Excerpt
                layoutVerticalTop(excerptView, y, 0, clientWidth, Gravity.START)
            }
            Layout.NO_IMAGE -> {
                // Topic tag
                y += layoutVerticalTop(topicTagView, y, 0, clientWidth, Gravity.START)
                // Title and attribution
                y += layoutVerticalTop(titleView, y, 0, clientWidth, Gravity.START)
                y += layoutVerticalTop(publisherAttributionView, y, 0, clientWidth, Gravity.START)
                // Excerpt
                layoutVerticalTop(excerptView, y, 0, clientWidth, Gravity.START)
            }
        }
    }

    /**
     * Always takes the full size it is offered, whatever the spec mode, and then splits that
     * height among the children.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val clientWidth = MeasureSpec.getSize(widthMeasureSpec)
        val clientHeight = MeasureSpec.getSize(heightMeasureSpec)
        setMeasuredDimension(clientWidth, clientHeight)

        val context = activity.resources
        val density = context.displayMetrics.density
        val clientWidthDp = clientWidth / density
        val clientHeightDp = clientHeight / density
        var y = fullBleedOffset
        // 100dp in pixels: a gallery needs this much beyond 200dp to stay a gallery, and IMAGE_TOP
        // reserves it below gallery media.
        val minimumImageHeight = (100 * density).toInt()
        val titleLength = titleView.text.length
        val item = feedItem
        val image = item.availableImage
        var imageWidth = 0
        var imageHeight = 0
        if (image != null) {
            imageWidth = image.original_width
            imageHeight = image.original_height
        }
        val imageViewLayoutParams = imageOrVideoView.layoutParams as MarginLayoutParams
        val topicTagLayoutParams = topicTagView.layoutParams as MarginLayoutParams

        // Small cells use the compact small attribution in place of both the action bar and the
        // publisher line. For example, 400x300px at density 2 is 200x150dp; 150 <= 180, so the
        // compact form is used.
        val hidePublisherAttribution = clientHeightDp <= 180 || clientWidthDp <= 220 || (item.hasItemActionBarAttribution() && clientHeightDp <= 200)
        itemActionBar.visibility = if (hidePublisherAttribution) View.GONE else View.VISIBLE
        smallAttributionView.visibility = if (hidePublisherAttribution && smallAttributionView.hasContent()) View.VISIBLE else View.GONE
        publisherAttributionView.visibility = if (!hidePublisherAttribution && publisherAttributionView.text.isNotEmpty()) View.VISIBLE else View.GONE
        measureChildWithMargins(videoIconView, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(smallAttributionView, widthMeasureSpec, heightMeasureSpec)
        measureChildWithMargins(itemActionBar, widthMeasureSpec, heightMeasureSpec)
        // y now counts the top offset plus the bottom bars, so the space for content is
        // clientHeight - y.
        y += heightWithMargins(itemActionBar)
        y += heightWithMargins(smallAttributionView)

        if (!layoutLocked) {
            // Disable gallery mode if we won't have room to show it.
            if (isGalleryPost) {
                // Keeps the gallery only if at least 200dp remain after the bars and the 100dp
                // minimum. For example, at density 2 with clientHeight 560px and y 80px: 560 - 80
                // - 200 = 280px, which is less than 400px, so the post drops to a single image.
                val remainingHeight = clientHeight - y - minimumImageHeight
                if (remainingHeight < (200 * density).toInt()) {
                    isGalleryPost = false
                    bindImages()
                }
            }
            // calculateLayout gets the content height (without the bars) and, separately, the
            // whole view height, which it uses for the full-bleed ratio. The assignment runs the
            // setter, which locks this layout for later passes.
            layout = calculateLayout(
                clientWidth, clientHeight - y, clientHeight, item, mustFullBleed, canFullBleed,
                isGalleryPost
            )
        }

        when (layout) {
            Layout.FULL_BLEED -> {
                topicTagLayoutParams.setMargins(itemSpace, itemSpace, itemSpace, 0)
                measureChildWithMargins(topicTagView, widthMeasureSpec, heightMeasureSpec)
                y += heightWithMargins(topicTagView)
                // Measured with the height used so far, so the publisher line fits in what is left
                // above the bars.
                measureChildWithMargins(publisherAttributionView, widthMeasureSpec, 0, heightMeasureSpec, y)
                y += heightWithMargins(publisherAttributionView)
                imageViewLayoutParams.setMargins(0, 0, 0, 0)
                // Full bleed image should match parent entire size
                imageOrVideoView.measure(
                    MeasureSpec.makeMeasureSpec(clientWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(clientHeight, MeasureSpec.EXACTLY)
                )
                hideVideoIconIfLarge()
                fitTitleText(clientWidthDp, clientHeightDp, clientWidth, titleLength, clientHeight - y)
                measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, y)
                measureChildWithMargins(imageAttributionView, widthMeasureSpec, heightMeasureSpec)
            }

            // The topic tag is measured but not added to y, because onLayout places it over the
            // media's lower edge.
            Layout.IMAGE_TOP -> {
                topicTagLayoutParams.setMargins(itemSpace, itemSpace, itemSpace, itemSpace)
                measureChildWithMargins(topicTagView, widthMeasureSpec, heightMeasureSpec)
                measureChildWithMargins(imageAttributionView, widthMeasureSpec, heightMeasureSpec)
                y += heightWithMargins(imageAttributionView)
                measureChildWithMargins(publisherAttributionView, widthMeasureSpec, 0, heightMeasureSpec, y)
                y += heightWithMargins(publisherAttributionView)
                imageViewLayoutParams.setMargins(0, 0, 0, 0)
                // image height top bar and bottom bar
                val imageHeightMeasureSpec = if (isGalleryPost) {
                    MeasureSpec.makeMeasureSpec(
                        clientHeight - y - minimumImageHeight, MeasureSpec.AT_MOST
                    )
                } else {
                    MeasureSpec.makeMeasureSpec(clientHeight - y, MeasureSpec.AT_MOST)
                }
                imageOrVideoView.measure(
                    MeasureSpec.makeMeasureSpec(clientWidth, MeasureSpec.EXACTLY),
                    imageHeightMeasureSpec
                )
                hideVideoIconIfLarge()
                y += heightWithMargins(imageOrVideoView)
                fitTitleText(clientWidthDp, clientHeightDp, clientWidth, titleLength, clientHeight - y)
                measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, y)

                // A zero-height title means no line fitted. Taking the publisher's height back out
                // of y gives the title that room, and the publisher is then hidden.
                if (titleView.measuredHeight == 0) {
                    // No room for the title: drop the publisher attribution and measure the title again
                    y -= heightWithMargins(publisherAttributionView)
                    publisherAttributionView.visibility = View.GONE
                    measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, y)
                }
                y += heightWithMargins(titleView)
                // The excerpt is kept only if more than its minimum lines fit below the title. For
                // example, lineHeight 40 with minLines 2 needs more than 80px left.
                if (clientHeight - y > excerptView.lineHeight * excerptView.minLines) {
                    excerptView.setBlock(null, 0, 0)
                    measureChildWithMargins(excerptView, widthMeasureSpec, 0, heightMeasureSpec, y)
                } else {
                    excerptView.visibility = View.GONE
                }
            }

            Layout.IMAGE_RIGHT -> {
                topicTagLayoutParams.setMargins(itemSpace, itemSpace, itemSpace, 0)
                measureChildWithMargins(topicTagView, widthMeasureSpec, heightMeasureSpec)
                y += heightWithMargins(topicTagView)
                fitTitleText(clientWidthDp, clientHeightDp, clientWidth, titleLength, clientHeight - y)
                measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, y)
                y += heightWithMargins(titleView)

                if (layoutDirection == View.LAYOUT_DIRECTION_RTL) {
                    imageViewLayoutParams.setMargins(itemSpace, itemSpace, 0, 0)
                } else {
                    imageViewLayoutParams.setMargins(0, itemSpace, itemSpace, 0)
                }
                // heightMax is half the width left after the media margins, and it caps the media
                // width. If that width would make the image taller than heightRemaining, the width
                // shrinks to keep the aspect ratio. For example, with 704px to halve (352) and an
                // 800x600 image, the height would be 264; with only 200px remaining, the width
                // becomes 800*200/600 = 266.
                val heightRemaining = clientHeight - y - imageViewLayoutParams.topMargin - imageViewLayoutParams.bottomMargin
                val heightMax = (clientWidth - imageViewLayoutParams.leftMargin - imageViewLayoutParams.rightMargin) / 2
                var widthConstraint: Int
                if (heightMax * imageHeight / imageWidth > heightRemaining) {
                    widthConstraint = imageWidth * heightRemaining / imageHeight
                } else {
                    widthConstraint = heightMax
                }
                val rightX = 0
                val availableWidth: Int
                if (commonImageWidth == 0) {
                    availableWidth = widthConstraint
                } else {
                    availableWidth = commonImageWidth
                    widthConstraint = commonImageWidth
                }
                val finalContentWidth: Int
                // Media narrower than 100px is dropped: IMAGE_RIGHT then measures like a text-only
                // cell, with no width reserved.
                if (availableWidth > 100) {
                    measureChildWithMargins(
                        imageAttributionView,
                        MeasureSpec.makeMeasureSpec(widthConstraint, MeasureSpec.AT_MOST), 0, heightMeasureSpec, y
                    )
                    imageOrVideoView.measure(
                        MeasureSpec.makeMeasureSpec(widthConstraint, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(
                            heightRemaining - heightWithMargins(imageAttributionView),
                            MeasureSpec.AT_MOST
                        )
                    )
                    hideVideoIconIfLarge()

                    // finalContentWidth is the media column's width with margins. It becomes the
                    // width used for the publisher and is taken off the excerpt's wrap width.
                    finalContentWidth = rightX + widthWithMargins(imageOrVideoView)
                    commonImageWidth = imageOrVideoView.measuredWidth
                } else {
                    imageOrVideoView.visibility = View.GONE
                    imageAttributionView.visibility = View.GONE
                    finalContentWidth = rightX
                }
                measureChildWithMargins(publisherAttributionView, widthMeasureSpec, finalContentWidth, heightMeasureSpec, y)
                y += heightWithMargins(publisherAttributionView)
                if (clientHeight - y > excerptView.lineHeight * excerptView.minLines) {
                    // The excerpt starts below the publisher, which already sits beside the media,
                    // so the block height is the media column (media plus credit) minus the
                    // publisher's height.
                    val lastOffsetRight = heightWithMargins(imageOrVideoView) + heightWithMargins(
                        imageAttributionView
                    ) - heightWithMargins(publisherAttributionView)
                    val excerptLayoutParams = excerptView.layoutParams as MarginLayoutParams
                    // Passes the text width left of the media, less the excerpt margins, together
                    // with that column height.
                    excerptView.setBlock(
                        FLStaticTextView.BlockType.TOP_RIGHT,
                        clientWidth + -finalContentWidth - excerptLayoutParams.leftMargin - excerptLayoutParams.rightMargin,
                        lastOffsetRight
                    )
                    measureChildWithMargins(excerptView, widthMeasureSpec, 0, heightMeasureSpec, y)
                } else {
                    excerptView.visibility = View.GONE
                }
            }

            Layout.NO_IMAGE -> {
                // There is no media in this layout, so the indicator goes too. Publisher and title
                // are measured before the topic tag, so they get the space first.
                videoIconView.visibility = View.GONE
                measureChildWithMargins(publisherAttributionView, widthMeasureSpec, 0, heightMeasureSpec, y)
                y += heightWithMargins(publisherAttributionView)
                fitTitleText(clientWidthDp, clientHeightDp, clientWidth, titleLength, clientHeight - y)
                measureChildWithMargins(titleView, widthMeasureSpec, 0, heightMeasureSpec, y)
                y += heightWithMargins(titleView)
                topicTagLayoutParams.setMargins(itemSpace, itemSpace, itemSpace, 0)
                measureChildWithMargins(topicTagView, widthMeasureSpec, heightMeasureSpec)
                val topicTagHeight = heightWithMargins(topicTagView)
                // The tag is dropped when it would push past the bottom.
                if (y + topicTagHeight > clientHeight) {
                    topicTagView.visibility = View.GONE
                } else {
                    y += topicTagHeight
                }
                val spaceForExcerpt = clientHeight - y
                if (spaceForExcerpt > excerptView.lineHeight * excerptView.minLines) {
                    excerptView.setBlock(null, 0, 0)
                    measureChildWithMargins(excerptView, widthMeasureSpec, 0, heightMeasureSpec, y)
                } else if (topicTagView.visibility == View.VISIBLE && spaceForExcerpt + topicTagHeight > excerptView.lineHeight * excerptView.minLines) {
                    topicTagView.visibility = View.GONE
                    y -= topicTagHeight
                    excerptView.setBlock(null, 0, 0)
                    measureChildWithMargins(excerptView, widthMeasureSpec, 0, heightMeasureSpec, y)
                } else {
                    excerptView.visibility = View.GONE
                }
            }
        }
    }

    fun setCanFullBleed(canFullBleed: Boolean) {
        this.canFullBleed = canFullBleed
    }

    override fun setCarouselPageActive(active: Boolean) {
        // Video is controlled only when it was bound inline. Activating enables autoplay and
        // resumes playback; deactivating pauses it. Visible images are told about the change too.
        if (videoView.visibility == View.VISIBLE && allowAutoPlay) {
            videoView.setPageActive(active)
            videoView.setAutoPlay(active)
            if (active) {
                videoView.resumePlayback()
            } else {
                videoView.pausePlayback()
            }

        }
        if (imageView.visibility == View.VISIBLE) {
            imageView.onPageActiveChanged(active)
        }
    }

    fun setIsGalleryPost(isGalleryPost: Boolean) {
        this.isGalleryPost = isGalleryPost
    }

    fun setMustFullBleed(mustFullBleed: Boolean) {
        this.mustFullBleed = mustFullBleed
    }

    override fun setActionClickListener(actionId: Int, listener: View.OnClickListener?) {
        // Only action id 0 is handled, and it is wired to the flip button in the action bar and to
        // the matching action in the small attribution, whichever of the two is visible.
        if (actionId == 0) {
            val button = itemActionBar.findFlipButtonView(actionId)
            button?.setOnClickListener(listener)

            val smallAttributionButton = smallAttributionView.findActionView(actionId)
            smallAttributionButton?.setOnClickListener(listener)
        }
    }

    override fun setTopOffset(topOffset: Int): Boolean {
        this.topOffset = topOffset
        // Always reports true after storing the offset; the next measure and layout use it through
        // fullBleedOffset.
        return true
    }

    // Steps the title size down from normal to small to tiny until the title fits the available space.
    private fun fitTitleText(
        clientWidthDp: Float, clientHeightDp: Float, clientWidth: Int, titleLength: Int,
        heightAvailable: Int
    ) {
        // The starting size depends on the cell: tiny below 230dp wide or 130dp tall, small below
        // 370dp tall, normal otherwise. For example, a 360x300dp cell starts at small and drops to
        // tiny if the title does not fit.
        var fontSizeRes = when {
            clientWidthDp < 230 || clientHeightDp < 130 -> R.dimen.section_post_title_tiny
            clientHeightDp < 370 -> R.dimen.section_post_title_small_phone
            else -> R.dimen.section_post_title_normal_phone
        }
        var fontSize = activity.resources.getDimensionPixelSize(fontSizeRes)
        val titleLayoutParams = titleView.layoutParams as MarginLayoutParams
        val widthAvailable = clientWidth - titleLayoutParams.leftMargin - titleLayoutParams.rightMargin
        // The loop never tests the tiny size. Tiny is used once it is reached, so a cell that
        // starts at tiny skips the loop.
        while (fontSizeRes != R.dimen.section_post_title_tiny) {
            if (TextHelper.fitsWithinLines(
                    1.8,
                    widthAvailable,
                    heightAvailable,
                    titleLength,
                    titleView.maxLines,
                    fontSize,
                    titleView.leading
                )
            ) {
                break
            }
            when (fontSizeRes) {
                R.dimen.section_post_title_normal_phone -> fontSizeRes = R.dimen.section_post_title_small_phone
                R.dimen.section_post_title_small_phone -> fontSizeRes = R.dimen.section_post_title_tiny
                else -> {
                }
            }
            fontSize = activity.resources.getDimensionPixelSize(fontSizeRes)
        }
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, activity.resources.getDimensionPixelSize(fontSizeRes))
    }

    /**
     * @suppress
     */
    enum class Layout {
        /**
         * NO_IMAGE is also the starting value of layout before the first measure.
         */
        NO_IMAGE,
        IMAGE_RIGHT,
        IMAGE_TOP,
        FULL_BLEED
    }

    companion object {
        /**
         * Works on sizes and the item alone, with density read from FlipboardManager rather than
         * from a view. The rules are checked in order, and the first match wins.
         */
        fun calculateLayout(
            clientWidth: Int,
            clientHeight: Int,
            viewHeight: Int,
            item: FeedItem?,
            mustFullBleed: Boolean,
            canFullBleed: Boolean,
            isGalleryPost: Boolean
        ): Layout {
            if (item == null) {
                return Layout.NO_IMAGE
            }
            val density = FlipboardManager.instance.resources.displayMetrics.density
            val clientWidthDp = (clientWidth / density).toInt()
            val clientHeightDp = (clientHeight / density).toInt()

            // Try to find the ideal layout for this item and items cell size
            if (isGalleryPost) {
                return Layout.IMAGE_TOP
            }

            // A forced full bleed is checked before the image checks, so it applies even when the
            // item has no image.
            if (mustFullBleed) {
                return Layout.FULL_BLEED
            }

            val image = item.availableImage ?: return Layout.NO_IMAGE

            // Cells under 21000 square dp get no image. For example, 140x150dp = 21000 passes,
            // while 140x149dp = 20860 does not.
            if (clientWidth == 0 || clientHeight == 0 ||
                clientWidthDp * clientHeightDp < 21000
            ) {
                return Layout.NO_IMAGE
            }

            if (image.original_width == 0 || image.original_height == 0) {
                return Layout.NO_IMAGE
            }
            val viewHeightDp = (viewHeight / density).toInt()
            // imageHeight is in pixels: the image scaled to the full client width.
            val imageHeight = clientWidth * (image.original_height / image.original_width.toFloat())
            val imageHeightDp = imageHeight / density

            // Compares the image's original pixel width with the client width in dp divided by
            // 1.3.
            val hasLargeImage = image.original_width > clientWidthDp.toDouble() / 1.3
            // Full bleed needs permission, a scaled image taller than 70% of the view, a large
            // image, and a non-graphic image unless there is inline video. For example, at density
            // 2 with a 720px-wide client and a 1000x1500 image, the image is 1080px (540dp) tall;
            // in a 700dp view, 540/700 = 0.77.
            if (canFullBleed && imageHeightDp / viewHeightDp > 0.7 && hasLargeImage && (!image.isGraphic || item.inlineH264VideoItem != null)) {
                return Layout.FULL_BLEED
            }
            // excessHeight is the dp left under the scaled image. The title needs 80dp if longer
            // than 30 characters, 40dp if 4 to 30 characters, and 0dp if null or shorter.
            val excessHeight = ((clientHeight - imageHeight) / density).toInt()
            val strippedTitle = item.strippedTitle
            val requiredExcessHeight = if (strippedTitle == null) {
                0
            } else if (strippedTitle.length > 30) {
                80
            } else if (strippedTitle.length > 3) {
                40
            } else {
                0
            }
            // IMAGE_TOP also needs a landscape, large image, on top of the leftover-height rule
            // above.
            if (excessHeight > requiredExcessHeight && image.original_width > image.original_height && hasLargeImage) {
                return Layout.IMAGE_TOP
            }

            val imageWidthHeightRatio = image.original_width / image.original_height.toFloat()
            // Compares the image's width, if scaled to the full client height, with the client
            // width. For example, a 400x600 image in a 300x200dp cell is 133dp wide, a ratio of
            // 0.44, so NO_IMAGE is chosen.
            val imageWidthDp = clientHeightDp * imageWidthHeightRatio
            val imageWidthClientRatio = imageWidthDp / clientWidthDp

            if (clientHeightDp < 180 || imageWidthClientRatio <= 0.5f) {
                return Layout.NO_IMAGE
            }

            return Layout.IMAGE_RIGHT
        }
    }
}
