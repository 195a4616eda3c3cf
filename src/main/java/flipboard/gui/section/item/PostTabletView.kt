/*
 * Lays out a tablet feed card for one FeedItem, with title, excerpt, image, image credit,
 * attribution row and action buttons, in one of six arrangements. bind fills the children from the
 * item and must run before the first measure, because onMeasure reads item. onMeasure picks the
 * arrangement from the content size, the image's original dimensions and the mustFullBleed and
 * oneUp flags. It stores that choice in layout, sets margins, colours and measure specs, and then
 * onLayout reads the same field to place each child. Because margins and visibility set during one
 * pass persist on the children, every measure pass first resets the shared margins.
 */
package flipboard.gui.section.item

import android.content.Context
import android.support.v4.content.ContextCompat
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.R
import flipboard.gui.FLChameleonImageView
import flipboard.gui.FLMediaViewGroup
import flipboard.gui.FLStaticTextView
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.bindViewProperty
import flipboard.gui.bindViewResId
import flipboard.gui.bindViewResIdLazy
import flipboard.gui.setMargins
import flipboard.gui.section.AttributionTablet
import flipboard.gui.section.AvatarLoader
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.applyChameleonStyle
import flipboard.util.getTextDirection
import app.ui.setTextOrHide

class PostTabletView(context: Context) : MarginLayoutGroup(context), CarouselItem {
    private val excerptTextView by bindViewProperty<FLStaticTextView>(R.id.item_post_tablet_excerpt)
    private val imageView by bindViewProperty<FLMediaViewGroup>(R.id.item_post_tablet_image)
    private val imageAttributionTextView by bindViewProperty<TextView>(R.id.item_post_tablet_image_attribution)
    private val titleTextView by bindViewProperty<TextView>(R.id.item_post_tablet_title)
    private val buttonsContainerView by bindViewProperty<ViewGroup>(R.id.item_post_tablet_buttons_container)
    private val flipButton by bindViewProperty<FLChameleonImageView>(R.id.item_post_tablet_flip_button)
    /**
     * Internal rather than private, so code elsewhere in the module can reach the overflow button.
     */
    internal val overflowButton by bindViewProperty<FLChameleonImageView>(R.id.item_post_tablet_overflow_button)
    private val attributionView by bindViewProperty<AttributionTablet>(R.id.item_post_tablet_attribution)

    /**
     * Spacing used for child margins and as the gutter between the two columns in the split
     * layouts.
     */
    private val gap by bindViewResIdLazy(R.dimen.item_space_mini)

    /**
     * Black title colour for layouts with text on the plain background; the white variant below is
     * only used in FULL_BLEED, where the title sits over the darkened image.
     */
    private val colorTitle by bindViewResId(R.color.black)
    private val colorTitleInverted by bindViewResId(R.color.white)

    /**
     * Created once and handed to imageView.setImages on every bind, so rebinding does not allocate
     * new image listeners.
     */
    private val imageClickListener: View.OnClickListener = ImageClickListener(this)
    private val imageLongClickListener: View.OnLongClickListener = ImageLongClickListener(this)
    /**
     * When true and the item has a usable image, onMeasure chooses a full-bleed layout;
     * isFullBleed reports this flag directly.
     */
    var mustFullBleed = false
    /**
     * Chooses FULL_BLEED_ONE_UP over FULL_BLEED; it only matters while mustFullBleed is true.
     */
    private var oneUp = false
    /**
     * Set only by bind; reading item before a successful bind throws
     * UninitializedPropertyAccessException, and onMeasure reads it.
     */
    private lateinit var feedItem: FeedItem

    override val item: FeedItem
        get() = feedItem

    /**
     * Returns the view contained in this container at index. If this container isn't relevant to index, returns null.
     */
    fun getChildView(index: Int): View? =
            when (index) {
                // Only index 0 maps to a view, so action listeners for any other index are dropped
                // by setActionClickListener.
                0 -> flipButton
                else -> null
            }

    override val view: PostTabletView
        get() = this

    // Current layout choice.
    private var layout = Layout.NO_IMAGE

    /**
     * Arrangements chosen in onMeasure. The two FULL_BLEED variants put the image edge to edge at
     * the top, ignoring padding. IMAGE_TOP stacks the image above the text. The IMAGE_RIGHT
     * variants put the image on the end side, either beside a wrapping excerpt or as a full-height
     * column.
     */
    private enum class Layout {
        NO_IMAGE,
        FULL_BLEED,
        FULL_BLEED_ONE_UP,
        IMAGE_TOP,
        IMAGE_RIGHT,
        IMAGE_RIGHT_FULL_HEIGHT
    }

    init {
        // Inflates the child layout directly into this group, so the bound child properties
        // resolve against it.
        LayoutInflater.from(context).inflate(R.layout.item_post_tablet, this)

        val padding = resources.getDimensionPixelSize(R.dimen.item_space)
        setPadding(padding, padding, padding, padding)
        // Full-bleed images are laid out at (0, 0), inside the padding area, so children must not
        // be clipped to the padding.
        clipToPadding = false
    }

    /**
     * Cast fails with ClassCastException if a child's layout params are not MarginLayoutParams.
     */
    private fun View.marginParams() = layoutParams as ViewGroup.MarginLayoutParams

    /**
     * Measures [child] within the given specs less its margins and the used space; the view's own
     * padding is not taken off, so full-bleed children can span the whole view.
     */
    private fun layoutWithinBounds(child: View, widthSpec: Int, heightSpec: Int) = layoutWithinBounds(child, widthSpec, 0, heightSpec, 0)

    /**
     * getChildMeasureSpec takes margins plus used space off the parent spec and combines the
     * remainder with the child's requested size. For example, with AT_MOST 1000 and heightUsed
     * 400, a WRAP_CONTENT child gets AT_MOST 600.
     */
    private fun layoutWithinBounds(child: View, widthSpec: Int, widthUsed: Int, heightSpec: Int, heightUsed: Int) {
        val lp = child.marginParams()
        child.measure(getChildMeasureSpec(widthSpec, lp.leftMargin + lp.rightMargin + widthUsed, lp.width),
                getChildMeasureSpec(heightSpec, lp.topMargin + lp.bottomMargin + heightUsed, lp.height))
    }

    /**
     * Bounds are in this view's own coordinates. For example, a 1000px-wide view with 20px padding
     * has contentLeft 20 and contentRight 980.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val contentLeft = paddingLeft
        val contentTop = paddingTop
        val contentRight = r - l - paddingRight
        val contentBottom = b - t - paddingBottom

        when (layout) {
            Layout.NO_IMAGE -> {
                // Title on the start side and buttons on the end side share one row. The row takes
                // the taller returned height, and contentTop is added to turn that height into the
                // y where the next row starts.
                val headerHeight = Math.max(layoutVerticalTop(titleTextView, contentTop, contentLeft, contentRight, Gravity.START),
                        layoutVerticalTop(buttonsContainerView, contentTop, contentLeft, contentRight, Gravity.END)) + contentTop
                val attributionHeight = headerHeight + layoutVerticalTop(attributionView, headerHeight, contentLeft, contentRight, Gravity.CENTER_HORIZONTAL)
                layoutVerticalTop(excerptTextView, attributionHeight, contentLeft, contentRight, Gravity.CENTER_HORIZONTAL)
            }
            Layout.FULL_BLEED -> {
                // The image was measured to the full view width, so it is placed at the view's
                // origin rather than at the content origin.
                val imageHeight = imageView.measuredHeight
                imageView.layout(0, 0, imageView.measuredWidth, imageHeight)
                // Attribution and buttons sit on the image's bottom edge, and the title is stacked
                // above the taller of the two, so all three overlay the image.
                val textBottom = imageHeight - Math.max(layoutVerticalBottom(attributionView, imageHeight, contentLeft, contentRight, Gravity.START),
                        layoutVerticalBottom(buttonsContainerView, imageHeight, contentLeft, contentRight, Gravity.END))
                layoutVerticalBottom(titleTextView, textBottom, contentLeft, contentRight, Gravity.START)
                // Below the image, the image credit goes on the end side and the excerpt follows
                // under it.
                val attributionHeight = imageHeight + layoutVerticalTop(imageAttributionTextView, imageHeight, contentLeft, contentRight, Gravity.END)
                layoutVerticalTop(excerptTextView, attributionHeight, contentLeft, contentRight, Gravity.CENTER_HORIZONTAL)
            }
            Layout.FULL_BLEED_ONE_UP -> {
                val imageHeight = imageView.measuredHeight
                imageView.layout(0, 0, imageView.measuredWidth, imageHeight)
                // Buttons overlay the image's bottom edge. Below the image, title and attribution
                // form the start column and the credit and excerpt form the end column; both
                // columns begin at imageHeight.
                layoutVerticalBottom(buttonsContainerView, imageHeight, contentLeft, contentRight, Gravity.END)
                val titleBottom = imageHeight + layoutVerticalTop(titleTextView, imageHeight, contentLeft, contentRight, Gravity.START)
                layoutVerticalTop(attributionView, titleBottom, contentLeft, contentRight, Gravity.START)
                val bodyHeight = imageHeight + layoutVerticalTop(imageAttributionTextView, imageHeight, contentLeft, contentRight, Gravity.END)
                layoutVerticalTop(excerptTextView, bodyHeight, contentLeft, contentRight, Gravity.END)
            }
            Layout.IMAGE_TOP -> {
                // Each child starts where the previous one ends: image, credit, title and buttons
                // row, attribution, then excerpt.
                val imageHeight = layoutVerticalTop(imageView, contentTop, contentLeft, contentRight, Gravity.CENTER_HORIZONTAL) + contentTop
                val attributionHeight = imageHeight + layoutVerticalTop(imageAttributionTextView, imageHeight, contentLeft, contentRight, Gravity.END)
                val headerHeight = attributionHeight + Math.max(layoutVerticalTop(titleTextView, attributionHeight, contentLeft, contentRight, Gravity.START),
                        layoutVerticalTop(buttonsContainerView, attributionHeight, contentLeft, contentRight, Gravity.END))
                val bodyHeight = headerHeight + layoutVerticalTop(attributionView, headerHeight, contentLeft, contentRight, Gravity.CENTER_HORIZONTAL)
                layoutVerticalTop(excerptTextView, bodyHeight, contentLeft, contentRight, Gravity.CENTER_HORIZONTAL)
            }
            Layout.IMAGE_RIGHT -> {
                val headerHeight = Math.max(layoutVerticalTop(titleTextView, contentTop, contentLeft, contentRight, Gravity.START),
                        layoutVerticalTop(buttonsContainerView, contentTop, contentLeft, contentRight, Gravity.END)) + contentTop
                val attributionHeight = headerHeight + layoutVerticalTop(attributionView, headerHeight, contentLeft, contentRight, Gravity.CENTER_HORIZONTAL)
                layoutVerticalTop(excerptTextView, attributionHeight, contentLeft, contentRight, Gravity.CENTER_HORIZONTAL)
                // The image starts at the same y as the excerpt, on the end side; the block set on
                // the excerpt in onMeasure keeps its text out of that corner.
                val imageHeight = attributionHeight + layoutVerticalTop(imageView, attributionHeight, contentLeft, contentRight, Gravity.END)
                layoutVerticalTop(imageAttributionTextView, imageHeight, contentLeft, contentRight, Gravity.END)
            }
            Layout.IMAGE_RIGHT_FULL_HEIGHT -> {
                val headerHeight = layoutVerticalTop(titleTextView, contentTop, contentLeft, contentRight, Gravity.START) + contentTop
                val attributionHeight = headerHeight + layoutVerticalTop(attributionView, headerHeight, contentLeft, contentRight, Gravity.START)
                layoutVerticalTop(excerptTextView, attributionHeight, contentLeft, contentRight, Gravity.START)
                // Image and buttons both start at the content top on the end side, so the buttons
                // overlay the image, which gets the darkening foreground in onMeasure. The credit
                // is pinned to the content bottom.
                layoutVerticalTop(imageView, contentTop, contentLeft, contentRight, Gravity.END)
                layoutVerticalBottom(imageAttributionTextView, contentBottom, contentLeft, contentRight, Gravity.END)
                layoutVerticalTop(buttonsContainerView, contentTop, contentLeft, contentRight, Gravity.END)
            }
        }
    }

    /**
     * The spec sizes are used directly, whatever their mode, and reported unchanged through
     * setMeasuredDimension at the end.
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        val contentWidth = width - paddingLeft - paddingRight
        val contentHeight = height - paddingTop - paddingBottom
        val resolution = resources.displayMetrics.density
        // Thresholds below are in dp. For example, 900px of content at density 2 is 450dp wide;
        // with a height of 400dp and a 70-character title, neither the small rule nor the large
        // rule (which needs more than 500dp of width) matches, so the normal size is used.
        val widthDp = contentWidth / resolution
        val heightDp = contentHeight / resolution
        val titleSize = titleTextView.text.length
        val titleStyle = if (widthDp < 300 || heightDp < 271 || titleSize > 100) {
            R.dimen.section_post_title_small_tablet
        } else if (widthDp > 500 && heightDp > 271 && titleSize < 60) {
            R.dimen.section_post_title_large
        } else {
            R.dimen.section_post_title_normal_tablet
        }
        // The title size is set before the title is measured, so its measured height reflects the
        // chosen size.
        titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimensionPixelSize(titleStyle).toFloat())

        val image = item.getAvailableImage()
        // Missing content space or missing image dimensions fall back to NO_IMAGE, which also
        // keeps the aspect-ratio divisions below from dividing by zero.
        layout = if (contentWidth <= 0 || contentHeight <= 0 || image == null || image.original_width <= 0 || image.original_height <= 0) {
            Layout.NO_IMAGE
        } else if (mustFullBleed) {
            if (oneUp) Layout.FULL_BLEED_ONE_UP else Layout.FULL_BLEED
        } else {
            val imageWidth = image.original_width
            val imageHeight = image.original_height
            val imageAspectRatio = imageWidth.toFloat() / imageHeight
            val screenAspectRatio = contentWidth.toFloat() / contentHeight
            // Content of 1000x500 has ratio 2.0, and an 400x800 image has 0.5, so 2.0 / 0.5 = 4 is
            // greater than 2 and tooTall is true. Scaled to 1000 wide, the image would be 2000
            // tall, so there is no extra space. The image is not wide either, so the result is
            // IMAGE_RIGHT_FULL_HEIGHT.
            val tooTall = screenAspectRatio / imageAspectRatio > 2f
            // Height left over after scaling the image to the content width, in dp. For example,
            // content of 1000x1200 at density 1 with a 1600x900 image gives a scaled height of
            // 562.5 and 637.5 left over. That is more than 240, and the image is wide (1600 > 900
            // and 1600 > 333), so the result is IMAGE_TOP.
            val extraSpace = (contentHeight - (imageHeight * contentWidth).toFloat() / imageWidth) / resolution > 240.0f
            val wide = imageWidth > imageHeight && imageWidth > contentWidth / 3.0f
            if (extraSpace && wide) {
                Layout.IMAGE_TOP
            } else if (tooTall) {
                Layout.IMAGE_RIGHT_FULL_HEIGHT
            } else {
                Layout.IMAGE_RIGHT
            }
        }

        // Each layout sets different margins on these shared children. Resetting them first keeps
        // margins from a previous layout from leaking into the current one.
        titleTextView.marginParams().setMargins(0, 0, 0, 0)
        excerptTextView.marginParams().setMargins(0, 0, 0, 0)
        buttonsContainerView.marginParams().setMargins(0, 0, 0, 0)
        when (layout) {
            Layout.NO_IMAGE -> {
                attributionView.isInverted = false
                flipButton.applyChameleonStyle(false, false)
                overflowButton.applyChameleonStyle(false, false)
                titleTextView.setTextColor(colorTitle)
                setMargins(buttonsContainerView.marginParams(), gap, 0, 0, 0)
                // Buttons are measured first so the title's width excludes the buttons' width, and
                // the excerpt gets the height left after the header row and the attribution.
                measureChildView(buttonsContainerView, widthMeasureSpec, heightMeasureSpec)
                measureChildWithMargins(titleTextView, widthMeasureSpec, buttonsContainerView.widthWithMargins, heightMeasureSpec, 0)
                measureChildView(attributionView, widthMeasureSpec, heightMeasureSpec)
                measureChildWithMargins(excerptTextView, widthMeasureSpec, 0, heightMeasureSpec, Math.max(buttonsContainerView.heightWithMargins, titleTextView.heightWithMargins) + attributionView.heightWithMargins)
            }
            Layout.FULL_BLEED -> {
                // The image is darkened so the white title, the inverted attribution and the
                // restyled buttons stay readable on top of it.
                imageView.setMediaViewGroupForeground(ContextCompat.getDrawable(context, R.color.image_foreground_darkening))
                attributionView.isInverted = true
                flipButton.applyChameleonStyle(true, false)
                overflowButton.applyChameleonStyle(true, false)
                titleTextView.setTextColor(colorTitleInverted)
                excerptTextView.marginParams().topMargin = gap

                setMargins(buttonsContainerView.marginParams(), gap, 0, 0, gap)
                val imageViewWidthSpecForMeasure = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                // The image spans the full view width and at most four fifths of the view height;
                // for example, a 1000px-tall view gives AT_MOST 800. layoutWithinBounds is used so
                // this view's padding is not subtracted.
                val imageViewHeightSpecForMeasure = MeasureSpec.makeMeasureSpec(height * 4 / 5, MeasureSpec.AT_MOST)
                layoutWithinBounds(imageView, imageViewWidthSpecForMeasure, imageViewHeightSpecForMeasure)
                measureChildView(imageAttributionTextView, widthMeasureSpec, heightMeasureSpec)
                val excerptSpaceOffsetForMeasure = imageView.heightWithMargins + imageAttributionTextView.heightWithMargins
                // The excerpt's height budget is the view height minus the image, its credit and
                // the bottom padding.
                layoutWithinBounds(excerptTextView, MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), 0, MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST), excerptSpaceOffsetForMeasure + paddingBottom)
                measureChildView(buttonsContainerView, widthMeasureSpec, heightMeasureSpec)
                // The attribution shares its row with the buttons, so its width excludes theirs.
                measureChildWithMargins(attributionView, widthMeasureSpec, buttonsContainerView.widthWithMargins, heightMeasureSpec, 0)
                measureChildView(titleTextView, widthMeasureSpec, heightMeasureSpec)
            }
            Layout.FULL_BLEED_ONE_UP -> {
                imageView.setMediaViewGroupForeground(ContextCompat.getDrawable(context, R.color.image_foreground_darkening))
                attributionView.isInverted = false
                flipButton.applyChameleonStyle(true, false)
                overflowButton.applyChameleonStyle(true, false)
                titleTextView.setTextColor(colorTitle)

                titleTextView.marginParams().topMargin = gap
                excerptTextView.marginParams().topMargin = gap
                buttonsContainerView.marginParams().bottomMargin = gap

                measureChildView(buttonsContainerView, widthMeasureSpec, heightMeasureSpec)
                // Width of each of the two columns. For example, 980px of content with a 20px gap
                // gives columns of exactly 480px.
                val fullColumnWidthSpec = MeasureSpec.makeMeasureSpec((contentWidth - gap) / 2, MeasureSpec.EXACTLY)
                layoutWithinBounds(attributionView, fullColumnWidthSpec, heightMeasureSpec)
                val titleSpaceOffset = attributionView.heightWithMargins
                layoutWithinBounds(titleTextView, fullColumnWidthSpec, 0, heightMeasureSpec, titleSpaceOffset)
                val bodySpaceOffset = titleSpaceOffset + titleTextView.heightWithMargins
                // The image spans the full view width, and its height budget excludes the
                // attribution and title heights measured above.
                layoutWithinBounds(imageView, MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), 0, heightMeasureSpec, bodySpaceOffset)
                // The credit and the excerpt share one height budget: the view height minus the
                // image and the bottom padding.
                val excerptHeightSpec = MeasureSpec.makeMeasureSpec(height - imageView.heightWithMargins - paddingBottom, MeasureSpec.AT_MOST)
                layoutWithinBounds(imageAttributionTextView, fullColumnWidthSpec, excerptHeightSpec)
                layoutWithinBounds(excerptTextView, fullColumnWidthSpec, 0, excerptHeightSpec, imageAttributionTextView.heightWithMargins)
            }
            Layout.IMAGE_TOP -> {
                imageView.setMediaViewGroupForeground(null)
                attributionView.isInverted = false
                flipButton.applyChameleonStyle(false, false)
                overflowButton.applyChameleonStyle(false, false)
                titleTextView.setTextColor(colorTitle)
                titleTextView.marginParams().topMargin = gap

                setMargins(buttonsContainerView.marginParams(), gap, gap, 0, 0)
                // The image takes the exact content width and at most three fifths of the content
                // height; the children below it each subtract everything stacked above them.
                layoutWithinBounds(imageView, MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight * 3 / 5, MeasureSpec.AT_MOST))
                measureChildView(imageAttributionTextView, widthMeasureSpec, heightMeasureSpec)
                measureChildWithMargins(attributionView, widthMeasureSpec, 0, heightMeasureSpec, imageView.heightWithMargins + imageAttributionTextView.heightWithMargins)
                measureChildView(buttonsContainerView, widthMeasureSpec, heightMeasureSpec)
                measureChildWithMargins(titleTextView, widthMeasureSpec, buttonsContainerView.widthWithMargins, heightMeasureSpec, imageView.heightWithMargins + imageAttributionTextView.heightWithMargins + attributionView.heightWithMargins)
                measureChildWithMargins(excerptTextView, widthMeasureSpec, 0, heightMeasureSpec, imageView.heightWithMargins + imageAttributionTextView.heightWithMargins + attributionView.heightWithMargins + Math.max(buttonsContainerView.heightWithMargins, titleTextView.heightWithMargins))
            }
            Layout.IMAGE_RIGHT -> {
                imageView.setMediaViewGroupForeground(null)
                attributionView.isInverted = false
                flipButton.applyChameleonStyle(false, false)
                overflowButton.applyChameleonStyle(false, false)
                titleTextView.setTextColor(colorTitle)
                setMargins(buttonsContainerView.marginParams(), gap, 0, 0, 0)
                measureChildView(buttonsContainerView, widthMeasureSpec, heightMeasureSpec)
                measureChildView(attributionView, widthMeasureSpec, heightMeasureSpec)
                measureChildWithMargins(titleTextView, widthMeasureSpec, buttonsContainerView.widthWithMargins, heightMeasureSpec, attributionView.heightWithMargins)
                // Vertical space taken by the attribution plus the taller of the title and the
                // buttons.
                var bodyOffset = attributionView.heightWithMargins + Math.max(buttonsContainerView.heightWithMargins, titleTextView.heightWithMargins)

                // The image is fitted into a half-width box below bodyOffset. With 1000px of
                // content, a 20px gap, 800px of height and a bodyOffset of 200, the box is
                // 490x600, a ratio of about 0.82. An aspectRatio() of 1.5 shrinks the height to
                // 326. A ratio of 0.5 shrinks the width to 300, and a ratio of 0.15 gives 90,
                // which hides the image.
                var imageWidth = (contentWidth - gap) / 2
                var imageHeight = contentHeight - bodyOffset
                val maxImageAspectRatio = imageWidth.toFloat() / imageHeight
                // Non-null here, because IMAGE_RIGHT is only chosen after the null check on image
                // in the layout selection above.
                val imageAspectRatio = image!!.aspectRatio()
                if (imageAspectRatio >= maxImageAspectRatio) {
                    imageHeight = (imageWidth / imageAspectRatio).toInt()
                } else {
                    imageWidth = (imageHeight * imageAspectRatio).toInt()
                    // Oops, we can't fit the image. Hide the image.
                    if (imageWidth < 120) {
                        // Measuring and measure passes never set these views back to VISIBLE; only
                        // the next bind with an image does that.
                        imageView.visibility = View.GONE
                        imageAttributionTextView.visibility = View.GONE
                    }
                }
                layoutWithinBounds(imageView, MeasureSpec.makeMeasureSpec(imageWidth, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(imageHeight, MeasureSpec.EXACTLY))
                val imageViewWidth = imageView.widthWithMargins
                val imageViewHeight = imageView.heightWithMargins
                // The credit is limited to the image's width and to the height left below the
                // image.
                layoutWithinBounds(imageAttributionTextView, MeasureSpec.makeMeasureSpec(imageViewWidth, MeasureSpec.AT_MOST), 0, MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST), bodyOffset + imageViewHeight)
                // Also update the exclusion space for image flow.
                excerptTextView.setBlock(FLStaticTextView.BlockType.TOP_RIGHT, contentWidth - (gap + imageViewWidth), imageViewHeight + imageAttributionTextView.heightWithMargins)
                // The excerpt gets the full width; the block set above is what keeps its text
                // clear of the image.
                measureChildWithMargins(excerptTextView, widthMeasureSpec, 0, heightMeasureSpec, bodyOffset)
            }
            Layout.IMAGE_RIGHT_FULL_HEIGHT -> {
                imageView.setMediaViewGroupForeground(ContextCompat.getDrawable(context, R.color.image_foreground_darkening))
                attributionView.isInverted = false
                flipButton.applyChameleonStyle(true, false)
                overflowButton.applyChameleonStyle(true, false)
                titleTextView.setTextColor(colorTitle)
                setMargins(buttonsContainerView.marginParams(), 0, gap, gap, 0)
                measureChildView(buttonsContainerView, widthMeasureSpec, heightMeasureSpec)

                // The image column is at most half the content width. The credit is measured first
                // so the image's height budget excludes it, and the text column's width then
                // excludes the gap plus the image's actual width.
                val imageWidthForMeasure = MeasureSpec.makeMeasureSpec((contentWidth - gap) / 2, MeasureSpec.AT_MOST)
                val imageHeightForMeasure = MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.AT_MOST)
                layoutWithinBounds(imageAttributionTextView, imageWidthForMeasure, imageHeightForMeasure)
                layoutWithinBounds(imageView, imageWidthForMeasure, 0, imageHeightForMeasure, imageAttributionTextView.heightWithMargins)

                // Re-measure the image attribution to the width of the image.
                layoutWithinBounds(imageAttributionTextView, MeasureSpec.makeMeasureSpec(imageView.widthWithMargins, MeasureSpec.AT_MOST), imageHeightForMeasure)
                val contentWidthOffset = gap + imageView.widthWithMargins

                measureChildWithMargins(attributionView, widthMeasureSpec, contentWidthOffset, heightMeasureSpec, 0)
                measureChildWithMargins(titleTextView, widthMeasureSpec, contentWidthOffset, heightMeasureSpec, attributionView.heightWithMargins)
                measureChildWithMargins(excerptTextView, widthMeasureSpec, contentWidthOffset, heightMeasureSpec, attributionView.heightWithMargins + titleTextView.heightWithMargins)
            }
        }

        setMeasuredDimension(width, height)
    }

    /**
     * Only stores the flag; nothing here requests a new layout, so it takes effect at the next
     * measure.
     */
    fun setOneUp(oneUp: Boolean) {
        this.oneUp = oneUp
    }

    override fun bind(section: Section?, item: FeedItem?) {
        // A null section or item returns early and leaves earlier bound content in place; if this
        // happens on the first call, item stays uninitialized.
        section ?: return
        item ?: return
        feedItem = item

        // Direction comes from the item's language and is applied to this view and both text
        // children, so start and end gravities in onLayout follow it.
        val textDirection = getTextDirection(item.language)
        layoutDirection = textDirection
        titleTextView.layoutDirection = textDirection
        excerptTextView.layoutDirection = textDirection

        titleTextView.setTextOrHide(item.strippedTitle)

        val excerptView: View = excerptTextView
        // Falls back to the primary item's plain text. A blank result hides the excerpt; otherwise
        // a non-blank author text is prefixed as "author • excerpt".
        val excerpt = item.strippedExcerptText ?: item.primaryItem.getPlainText()
        val excerptOrNull = when (excerpt.isNullOrBlank()) {
            true -> null
            false -> {
                val sectionAuthor = AvatarLoader.getAuthorText(section, item)
                when (sectionAuthor.isNullOrBlank()) {
                    true -> excerpt
                    false -> "$sectionAuthor \u2022 $excerpt"
                }
            }
        }
        excerptOrNull?.let {
            excerptTextView.setTextWithDirection(it, item.language)
            excerptView.visibility = View.VISIBLE
        } ?: run {
            excerptView.visibility = View.GONE
        }

        val image = item.getAvailableImage()
        if (image != null) {
            // Up to four croppable images are shown, falling back to the single available image
            // when the list is empty.
            val images = item.getCroppableImages(4)
            imageView.setImages(if (images.isEmpty()) listOf(image) else images, imageClickListener, imageLongClickListener)
            imageView.visibility = View.VISIBLE
            imageAttributionTextView.setTextOrHide(item.imageAttribution?.toUpperCase())
        } else {
            imageView.visibility = View.GONE
            imageAttributionTextView.visibility = View.GONE
        }

        attributionView.bind(section, item)

        // The flip button is shown only when the item's link can be shared, and a new overflow
        // listener is created on every bind.
        flipButton.visibility = if (item.canShareLink) View.VISIBLE else View.GONE
        overflowButton.setOnClickListener(SectionItemClickListener(this, item, section))
    }

    override fun setActionClickListener(index: Int, onClickListener: View.OnClickListener?) {
        getChildView(index)?.setOnClickListener(onClickListener)
    }

    /**
     * Returns false for every index.
     */
    fun isActionEnabled(index: Int): Boolean = false

    /**
     * Reflects only the requested flag; onMeasure still picks NO_IMAGE when the item has no usable
     * image, even while this returns true.
     */
    override val isFullBleed: Boolean
        get() {
            return mustFullBleed
        }

    companion object
}
