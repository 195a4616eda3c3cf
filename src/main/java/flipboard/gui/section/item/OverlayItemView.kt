/*
 * Builds a full-screen page from an item: a single-page image item gets a base image scaled into
 * the height below topPadding, and every overlay customization whose targetMultipageIndex equals
 * index is added on top as a positioned image or text. Callers set index and setAvailableSpace
 * before bind, since bind and setOverlays read index, topPadding and screenHeight. Overlay insets
 * come in full-screen units and are scaled to the space below topPadding, then turned into
 * FrameLayout margins and gravity. Overlay image views are kept in mediaViews, so carousel
 * activation reaches them; the view has no autoplay and no action bar.
 */
package flipboard.gui.section.item

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import app.media.MediaUtils
import flipboard.app.R.color as ColorRes
import app.ui.ActivityUtils
import app.ui.getColor
import flipboard.gui.FLMediaView
import flipboard.gui.FLStaticTextView
import flipboard.gui.section.ItemActionHost
import flipboard.model.FeedItem
import flipboard.model.OverlayCustomizations
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageManager
import flipboard.util.getActivity

@SuppressLint("ViewConstructor")
class OverlayItemView(context: Context) : FrameLayout(context), CarouselItem, ItemActionHost {

    /**
     * Set by bind; the item getter throws until bind has succeeded.
     */
    private lateinit var feedItem: FeedItem
    internal lateinit var section: Section
    /**
     * Amount of screen space to reserve at the top of the view.
     */
    private var topPadding: Int = 0
    /**
     * Matched against each customization's targetMultipageIndex; the default -1 selects only
     * customizations that target -1.
     */
    var index = -1
    /**
     * Replaced through setAvailableSpace; it also drives the inset scaling ratio in setOverlays.
     */
    private var screenHeight: Int = ActivityUtils.getScreenHeight()
    /**
     * Added in dp to every inset before conversion to pixels.
     */
    private val margin = 12
    /**
     * Shrinks overlay font sizes, truncated to an int: 20 becomes 18 and 15 becomes 13 (13.5
     * truncated).
     */
    private val scaleFactor = 0.9

    /**
     * Holds only overlay image views; the base image that bind adds is not included.
     */
    private var mediaViews: List<FLMediaView> = emptyList()

    override val item: FeedItem
        get() = feedItem

    override val view: View
        get() = this

    init {
        // Transparent until bind finds that the base image does not fill the area.
        background = ColorDrawable(Color.TRANSPARENT)
    }

    private fun setOverlays(customizations: List<OverlayCustomizations>) {
        for (customization in customizations) {
            // Customizations for other pages are skipped.
            if (customization.targetMultipageIndex == index) {
                // value to initialize a screen element
                var pageElement: View? = null

                if (customization.image != null) {
                    val mediaView = FLMediaView(context)
                    pageElement = mediaView

                    // No-crop images keep their size, centred inside; otherwise the loader fits
                    // the image to the view and FIT_CENTER scales it.
                    if (customization.image.noCrop()) {
                        mediaView.setScaleType(ImageView.ScaleType.CENTER_INSIDE)
                        ImageManager.createLoader(context)
                            .load(customization.image)
                            .into(mediaView)
                    } else {
                        mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER)
                        ImageManager.createLoader(context)
                            .load(customization.image)
                            .fit()
                            .into(mediaView)
                    }
                    mediaViews = mediaViews + mediaView
                } else if (customization.text != null) {
                    val textView = FLStaticTextView(context)
                    pageElement = textView
                    textView.setText(customization.text)
                    // A typeface is set only when both weight and type are present.
                    if (customization.fontWeight != null && customization.fontType != null) {
                        textView.setTypeface(FlipboardManager.instance.getTypefaceForWeight(customization.fontWeight, customization.fontType))
                    }
                    textView.setLineSpacingMultiplier(customization.lineHeightMultiple)
                    textView.setTextColor(getColor(context, ColorRes.text_white))
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, (customization.fontSize * scaleFactor).toInt())
                }

                // A customization with neither image nor text adds nothing.
                pageElement?.let { view ->
                    val clickOutURL = customization.clickOutURL
                    if (clickOutURL != null) {
                        view.setOnClickListener(LinkClickListener(this, clickOutURL))
                    }

                    val params = LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    // Unknown or null alignment strings contribute 0 to the gravity.
                    val vGravity = when (customization.verticalAlignment) {
                        "top" -> Gravity.TOP
                        "center" -> Gravity.CENTER_VERTICAL
                        "bottom" -> Gravity.BOTTOM
                        else -> 0
                    }

                    val hGravity = when (customization.horizontalAlignment) {
                        "left" -> Gravity.LEFT
                        "right" -> Gravity.RIGHT
                        "center" -> Gravity.CENTER_HORIZONTAL
                        else -> 0
                    }
                    params.gravity = vGravity or hGravity

                    // center alignment uses the same inset on both sides
                    var leftAdjust = customization.leftInset
                    var rightAdjust = customization.rightInset
                    // Centred text uses the larger inset on both sides, e.g. left 10 and right 30
                    // both become 30.
                    if (hGravity == Gravity.CENTER_HORIZONTAL) {
                        if (customization.image != null) {
                            // images are already centered. don't push them.
                            leftAdjust = 0f
                            rightAdjust = 0f
                        } else if (rightAdjust > leftAdjust) {
                            leftAdjust = rightAdjust
                        } else {
                            rightAdjust = leftAdjust
                        }
                    }

                    // the insets are in full screen coordinates,
                    // so scale them to the space left below topPadding
                    val availableSpace = screenHeight - topPadding
                    // E.g. screen height 2000 and topPadding 400 give a ratio of 0.8, so a
                    // topInset of 100 becomes 80 + 12 = 92 dp.
                    val ratio = availableSpace.toFloat() / ActivityUtils.getScreenHeight()
                    // Horizontal insets are not scaled, because the reserved space is only at the
                    // top.
                    params.leftMargin = ActivityUtils.dpToPx(leftAdjust + margin)
                    params.rightMargin = ActivityUtils.dpToPx(rightAdjust + margin)
                    var topMargin = ActivityUtils.dpToPxWithin(customization.topInset * ratio + margin, availableSpace)
                    // A top-aligned element whose margin falls inside the reserved area is pushed
                    // down by topPadding, e.g. 120 becomes 420 with topPadding 300.
                    if (vGravity == Gravity.TOP && topMargin < topPadding) {
                        topMargin += topPadding
                    }
                    params.topMargin = topMargin
                    params.bottomMargin = ActivityUtils.dpToPxWithin(customization.bottomInset * ratio + margin, availableSpace)

                    // determine actual bounds for the element
                    if (customization.imageMaxWidth > 0f && customization.imageMaxHeight > 0f) {
                        params.width = ActivityUtils.dpToPx(customization.imageMaxWidth)
                        params.height = ActivityUtils.dpToPxWithin(customization.imageMaxHeight, screenHeight)
                    } else if (customization.image != null) {
                        val imageScale = ActivityUtils.fitScale(customization.image.original_width, customization.image.original_height)
                        params.width = ActivityUtils.scaledPx(customization.image.original_width * imageScale)
                        params.height = ActivityUtils.scaledPxWithin(imageScale * customization.image.original_height, screenHeight)
                    }
                    addView(view, params)
                }
            }
        }
    }

    /**
     * Never autoplays, and declines top offsets by returning false.
     */
    override fun canAutoPlay(): Boolean = false

    override fun setTopOffset(offset: Int): Boolean = false

    override fun setCarouselPageActive(active: Boolean) {
        // Reaches only the overlay image views collected by setOverlays.
        mediaViews.forEach { it.setPageActive(active) }
    }

    /**
     * Inform this view of the free space available on the screen.
     */
    fun setAvailableSpace(topPadding: Int, screenHeight: Int) {
        // Must be called before bind, which reads both values; changing them later does not
        // reposition views already added.
        this.topPadding = topPadding
        this.screenHeight = screenHeight
    }

    override fun bind(section: Section?, item: FeedItem?) {
        section ?: return
        item ?: return
        this.feedItem = item
        this.section = section
        // Only single-page images get a base image; multipage items get overlays only.
        if (item.isImage && !item.isMultiPage) {
            val height = item.image?.original_height
            val width = item.image?.original_width
            val availableHeight = screenHeight - topPadding
            val availableWidth = ActivityUtils.getScreenWidth()

            val mediaView = FLMediaView(context)
            val loader = ImageManager.createLoader(context).load(item.image)

            // Without both original dimensions, the image loads without fit and the background
            // stays as it was.
            if (width != null && height != null) {
                val imageAspectRatio = width * 1f / height
                val screenAspectRatio = availableWidth * 1f / availableHeight
                val scale: Float
                // Picks the scale that makes one side match the area, e.g. a 2000x1000 image in
                // 1080x1920 is wider (2.0 > 0.5625), so scale = 1920/1000 = 1.92.
                if (imageAspectRatio > screenAspectRatio) {
                    // match height
                    scale = availableHeight * 1f / height
                } else {
                    // match width
                    scale = availableWidth * 1f / width
                }
                // 25 dp, converted with the hosting activity, passed to fillsArea as the minimum
                // padding.
                val minPadding = ActivityUtils.dpToPxFloat(25f, getActivity(this))
                val fillsArea = MediaUtils.fillsArea(width, height, availableWidth, availableHeight, scale, minPadding)

                if (!fillsArea) {
                    // the image doesn't fill the area: fit it and color the space around it
                    mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER)
                    loader.fit()

                    // full background color behind image
                    val dominantColors = item.image?.dominantColors ?: intArrayOf()
                    // Blends the first dominant color with the translucent black resource; without
                    // dominant colors, solid black is used.
                    val backgroundColor = if (dominantColors.isNotEmpty()) { // fill with image's dominant overlay color if it exists.
                        val dominantColor = dominantColors[0]
                        val opaqueBlack80 = getColor(context, ColorRes.translucent_black_30)
                        ActivityUtils.blendColors(opaqueBlack80, dominantColor)
                    } else { // fill with solid color to match the empty space background
                        Color.BLACK
                    }

                    background = ColorDrawable(backgroundColor)
                }

            }
            // The base image is added before the overlays, so FrameLayout draws the overlays above
            // it.
            loader.into(mediaView)
            addView(mediaView, LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        }

        // Cleared before setOverlays, so only this bind's overlay images are tracked.
        mediaViews = emptyList()
        setOverlays(item.overlayCustomizations ?: emptyList())
    }

    override fun setActionClickListener(index: Int, onClickListener: View.OnClickListener?) {
        // this view has no action bar
    }
}
