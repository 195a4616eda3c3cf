/*
 * Arranges up to four FLMediaViews in a grid described by fractional rectangles. setImages turns
 * each Image into a Displayable, preferring an already loaded drawable, and setDisplayables picks
 * how many to show and which layout to use, then creates and binds one media view per item.
 * onMeasure sizes each child from its rectangle minus half the margin on every inner edge, and
 * onLayout places it at the rectangle's origin plus that half margin, so neighbours sit one margin
 * apart. The interactive flag from setAttached reaches media views only as they are bound.
 */
package flipboard.gui

import android.content.Context
import android.graphics.RectF
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import flipboard.app.R
import app.ui.getDrawableOrThrow
import app.ui.view.Attachable
import flipboard.flip.FlipUtil
import flipboard.model.Image
import flipboard.model.ValidImage
import flipboard.model.toValidImage
import flipboard.util.ImageManager

/**
 * A collection of FLMediaViews.
 */
class FLMediaViewGroup : ViewGroup, Attachable {

    /**
     * Indexed in parallel with mediaViews and layout, so onLayout can read all three by the same
     * index.
     */
    private val displayables = mutableListOf<Displayable>()
    private val mediaViews = mutableListOf<FLMediaView>()
    private val margin: Int
    private val placeholder: Drawable
    private var interactive: Boolean = false
    /**
     * Fractions of the group's width and height, one rectangle per shown item.
     */
    private var layout: Array<RectF> = emptyArray()

    sealed class Displayable {
        abstract val landscape: Boolean

        class DisplayableDrawable(val drawable: Drawable) : Displayable() {
            override val landscape: Boolean
                get() = drawable.intrinsicWidth * 1.0f / drawable.intrinsicHeight >= 1.6f
        }

        class DisplayableValidImage(val validImage: ValidImage) : Displayable() {
            override val landscape: Boolean
                get() = validImage.isLandscape()
        }
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        margin = resources.getDimensionPixelSize(R.dimen.section_item_album_photo_margin)
        placeholder = context.getDrawableOrThrow(R.color.lightgray_background)
    }

    fun setDisplayables(displayables: List<Displayable>, clickListener: View.OnClickListener?, longClickListener: View.OnLongClickListener?) {
        // reuse the single existing media view
        if (displayables.size == 1 && mediaViews.size == 1) {
            val mediaView = mediaViews.first()
            mediaView.reset()
            bindDisplayable(mediaView, displayables.first())
        } else {
            // bind views with images
            removeAllViews()
            mediaViews.clear()
            this.displayables.clear()

            if (!displayables.isEmpty()) {
                // Two items show only the first, in the single layout; three use a three-cell
                // layout; four or more are cut to four. Example: 5 items give imageCount 4 and
                // fourLayout.
                val imageCount = when (displayables.size) {
                    1, 2 -> 1
                    else -> 4.coerceAtMost(displayables.size)
                }

                this.displayables.addAll(displayables.subList(0, imageCount))

                layout = when (imageCount) {
                    1 -> singleLayout
                    // A landscape first image takes the full-width top row; otherwise it takes the
                    // full-height left column.
                    3 -> if (this.displayables[0].landscape) threeLayoutTop else threeLayoutLeft
                    else -> fourLayout
                }
            }

            for (displayable in this.displayables) {
                val imageView = FLMediaView(context)
                imageView.foreground = context.getDrawableOrThrow(R.drawable.rich_item_white_selector)

                if (clickListener != null) {
                    imageView.setOnClickListener(clickListener)
                }

                if (longClickListener != null) {
                    imageView.setOnLongClickListener(longClickListener)
                }

                addView(imageView)
                mediaViews.add(imageView)

                bindDisplayable(imageView, displayable)
            }
        }
    }

    fun setImages(images: List<Image>, clickListener: View.OnClickListener?, longClickListener: View.OnLongClickListener?) {
        val displayables = mutableListOf<Displayable>()

        // Images with neither a drawable nor a valid conversion are dropped before counting, so
        // they take no cell.
        for (image in images) {
            val drawable = image.drawable
            if (drawable != null) {
                displayables += Displayable.DisplayableDrawable(drawable)
            } else {
                val validImage = image.toValidImage()
                if (validImage != null) {
                    displayables += Displayable.DisplayableValidImage(validImage)
                }
            }
        }

        setDisplayables(displayables, clickListener, longClickListener)
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val height = b - t

        val halfMargin = margin / 2
        for (index in 0..displayables.size - 1) {
            val itemRect = layout[index]

            // Example: width 1000 and margin 10 give halfMargin 5; a cell starting at 0.5 begins
            // at x = 505, while a cell starting at 0 stays flush at 0.
            val x = if (itemRect.left == 0f) 0 else (itemRect.left * width + halfMargin).toInt()
            val y = if (itemRect.top == 0f) 0 else (itemRect.top * height + halfMargin).toInt()

            val child = mediaViews[index]
            val w = child.measuredWidth
            val h = child.measuredHeight

            child.layout(x, y, x + w, y + h)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // A single child measures itself, letting FLMediaView apply its content aspect ratio, and
        // the group takes exactly that size.
        if (mediaViews.size == 1) {
            val child = mediaViews[0]
            child.measure(widthMeasureSpec, heightMeasureSpec)

            val width = child.measuredWidth
            val height = child.measuredHeight
            setMeasuredDimension(width, height)
            return
        }

        // With several children the group takes the spec sizes whatever their mode, and each child
        // is measured exactly.
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)

        val halfMargin = margin / 2
        for (index in 0..mediaViews.size - 1) {
            var itemRect = layout[index]

            var w = width * itemRect.width()
            w = if (itemRect.left == 0f) w else w - halfMargin
            // Example: width 1000, margin 10: the left half cell is 500 - 5 = 495 wide, spanning 0
            // to 495, and the right one is 495 wide from 505, leaving a 10-pixel gap and ending at
            // 1000.
            w = if (itemRect.right == 1f) w else w - halfMargin

            var h = height * itemRect.height()
            h = if (itemRect.top == 0f) h else h - halfMargin
            h = if (itemRect.bottom == 1f) h else h - halfMargin

            mediaViews[index].measure(
                    MeasureSpec.makeMeasureSpec(w.toInt(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(h.toInt(), MeasureSpec.EXACTLY)
            )
        }

        setMeasuredDimension(width, height)
    }

    /**
     * Set the foreground of our items.
     */
    fun setMediaViewGroupForeground(drawable: Drawable?) {
        for (mediaView in mediaViews) {
            mediaView.foreground = drawable
        }
    }

    private fun bindDisplayable(imageView: FLMediaView, displayable: Displayable) {
        if (displayable is Displayable.DisplayableValidImage) {
            val image = displayable.validImage
            if (image.noCrop) {
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER)
            }

            imageView.setContentSize(image.originalWidth, image.originalHeight)
            // The interactive flag at bind time sets the new view's attached state; later
            // setAttached calls don't reach views already bound.
            FlipUtil.setAttached(imageView, this.interactive)

            val loader = ImageManager.from(imageView.context)
                    .load(image)

            // The placeholder is used only when the image has no dominant colors.
            if (image.dominantColors.size == 0) {
                loader.placeholder(placeholder)
            }

            loader.into(imageView)
        } else if (displayable is Displayable.DisplayableDrawable) {
            imageView.setDrawable(displayable.drawable)
        }
    }

    /**
     * The page holding this group became active or inactive; every media view is told.
     */
    fun onPageActiveChanged(active: Boolean) {
        for (mediaView in mediaViews) {
            mediaView.setPageActive(active)
        }
    }

    override fun setAttached(attached: Boolean): Boolean {
        // Only stored for future binds; onPageActiveChanged is what changes existing views.
        this.interactive = attached
        return attached
    }

    companion object {
        private val singleLayout: Array<RectF>
        private val threeLayoutLeft: Array<RectF>
        private val threeLayoutTop: Array<RectF>
        private val fourLayout: Array<RectF>

        init {
            singleLayout = arrayOf(RectF(0f, 0f, 1f, 1f))

            // Left layout: a full-height left half beside two stacked right quarters; top layout:
            // a full-width top half over two bottom quarters.
            threeLayoutLeft = arrayOf(
                    RectF(0f, 0f, 0.5f, 1f), RectF(0.5f, 0f, 1f, 0.5f), RectF(0.5f, 0.5f, 1f, 1f))

            threeLayoutTop = arrayOf(
                    RectF(0f, 0f, 1f, 0.5f), RectF(0f, 0.5f, 0.5f, 1f), RectF(0.5f, 0.5f, 1f, 1f))

            fourLayout = arrayOf(
                    RectF(0f, 0f, 0.5f, 0.5f), RectF(0.5f, 0f, 1f, 0.5f),
                    RectF(0f, 0.5f, 0.5f, 1f), RectF(0.5f, 0.5f, 1f, 1f))

        }
    }
}
