/*
 * Shows a row of page titles or images above a ViewPager, moving a scroll position and an
 * underline to follow the pager's scroll. setPager must run before setElements, since setElements
 * reads the lateinit viewPager. setElements builds one holder per element, and
 * TitleStripPageListener feeds page offsets to updateTitleStrip, which scrolls the strip, scales
 * the underline and blends each holder's selected color. The last page offset and the last
 * applyPageScroll arguments are cached in fields, so onLayout can apply both again once child
 * sizes are known.
 */
package flipboard.gui.board

import android.content.Context
import android.support.annotation.LayoutRes
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.ui.ActivityUtils
import app.ui.ViewPool as HolderPool
import app.ui.getColor
import app.ui.lerp
import flipboard.toolbox.rx.ObserverAdapter as EventsObserver
import app.ui.setTextOrHide
import flipboard.gui.FLMediaView
import flipboard.gui.bindViewResIdLazy
import flipboard.model.Image
import flipboard.service.ConfigStore
import flipboard.service.SharedPrefsProvider
import flipboard.util.ImageManager
import flipboard.util.TextHelper
import flipboard.util.bindToView

class SlidingTitleLayout : FrameLayout {
    private val imageHeightLazy = bindViewResIdLazy(R.dimen.home_carousel_sliding_image_height)
    private val imageHeight by imageHeightLazy

    private val itemSpacing = resources.getDimensionPixelSize(R.dimen.item_space_more)
    private val scrollItemBorder = resources.getDimensionPixelSize(R.dimen.home_carousel_scrolling_item_border_inside)
    private val scrollView: View
    private val stripContainer: ViewGroup
    private val underline: View

    /**
     * Pool keyed by holder class, so TitleViewHolders can be reused across calls to setElements.
     */
    private val holderPool = HolderPool<Class<*>>(1, 10)
    private val holders: MutableList<ElementViewHolder> = mutableListOf()

    private var elements: TitleStripElements = EmptyTitleStripElements()
    private val pageChangeListener = TitleStripPageListener()
    private val titleClickListener = TitleClickListener()
    private lateinit var viewPager: ViewPager

    /**
     * Cached by updateTitleStrip so that onLayout can redo the same position after children change
     * size.
     */
    private var currentPosition = 0
    private var positionOffset = 0f

    /**
     * Cached by applyPageScroll so that onLayout can apply the same transform again.
     */
    private var scrollProgress = 0f
    private var minScale = 0f
    private var translationDistance = 0f
    private var underlineTravel = 0f
    private var lastChildWidth = 0f

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        LayoutInflater.from(context).inflate(R.layout.sliding_title_strip, this)

        scrollView = findViewById(R.id.sliding_title_strip_scroll_view)
        stripContainer = findViewById(R.id.sliding_title_strip_container)

        val underline: View = findViewById(R.id.sliding_title_strip_underline)
        // The global preference decides the background, and the config value is used when the
        // preference is unset.
        underline.setBackgroundResource(
                if (SharedPrefsProvider.getGlobalSharedPrefs2().getBoolean("pref_key_enable_rainbow_underline_in_home", ConfigStore.getConfig().getEnableRainbowUnderlineInHome())) {
                    R.drawable.rainbow_underline
                } else {
                    R.color.brand_red
                }
        )

        val lp = underline.layoutParams as MarginLayoutParams
        // The start margin matches the first item's left margin, so the underline begins under the
        // first title.
        lp.marginStart = scrollItemBorder
        underline.layoutParams = lp
        // A pivot of 0 keeps the left edge fixed when updateTitleStrip changes scaleX, so the
        // underline grows or shrinks only to the right.
        underline.pivotX = 0f
        this.underline = underline
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()

        // Before setPager runs there is no pager to read, so the strip keeps its current state.
        if (this::viewPager.isInitialized) {
            updateTitleStrip(viewPager.currentItem, 0f)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)

        // Reads the second-to-last child. With fewer than two children this is null, and
        // lastChildWidth and underlineTravel keep their previous values.
        val lastItem = stripContainer.getChildAt(stripContainer.childCount - 2)
        if (lastItem != null) {
            lastChildWidth = lastItem.width.toFloat()
            underlineTravel = lastChildWidth + itemSpacing
        }

        updateTitleStrip(currentPosition, positionOffset)
        applyPageScroll(scrollProgress, minScale, translationDistance)
    }

    fun setElements(elements: TitleStripElements) {
        // Only TitleViewHolders go back to the pool. ImageViewHolders are dropped, and a new one
        // is inflated for every image element.
        stripContainer.removeAllViews()

        holders.forEach {
            if (it is TitleViewHolder) {
                holderPool.put(it.javaClass, it)
            }
        }
        holders.clear()
        // Stays 0 until the next onLayout measures the children, so the underline does not
        // translate until then.
        underlineTravel = 0f

        val currentItem = viewPager.currentItem
        val maxWidth = ActivityUtils.getScreenWidth() - scrollItemBorder
        val count = elements.getCount()

        for (i in 0 until count) {
            val title = elements.getTitle(i)

            val width: Int
            val holder: ElementViewHolder
            val image = elements.getImage(i)
            if (image != null) {
                holder = ImageViewHolder(context, stripContainer, titleClickListener).apply {
                    bindImage(title, image)
                }
                width = (imageHeight * image.aspectRatio()).toInt()
            } else {
                holder = (holderPool.get(TitleViewHolder::class.java, TitleViewHolder::class.java)
                        ?: TitleViewHolder(context, stripContainer, titleClickListener)).apply {
                    setTitle(title)
                }
                // A fixed-width element fills the screen width minus the border. It falls back to
                // WRAP_CONTENT when its text is wider than that, or when it is not fixed-width.
                width = if (TextHelper.measureTextWidth(holder.titleView, title) > maxWidth.toFloat() || !elements.isFixedWidth(i)) {
                    ViewGroup.LayoutParams.WRAP_CONTENT
                } else {
                    maxWidth
                }
            }

            holder.itemView.layoutParams = (holder.itemView.layoutParams as MarginLayoutParams).apply {
                this.width = width
                // Only the first item gets the leading border. Every item except the last gets
                // itemSpacing after it.
                leftMargin = if (i == 0) scrollItemBorder else 0
                rightMargin = if (i == count - 1) 0 else itemSpacing
            }

            holder.setSelectedFraction(if (i == currentItem) 1f else 0f)

            stripContainer.addView(holder.itemView)
            holders.add(holder)
        }

        // Assigned last, so updateTitleStrip and the page listener see the new elements only after
        // all their holders exist.
        this.elements = elements
    }

    fun setPager(pager: ViewPager) {
        if (this::viewPager.isInitialized) {
            viewPager.removeOnPageChangeListener(pageChangeListener)
        }
        pager.addOnPageChangeListener(pageChangeListener)
        viewPager = pager
    }

    private fun updateTitleStrip(position: Int, positionOffset: Float) {
        currentPosition = position
        this.positionOffset = positionOffset

        val count = stripContainer.childCount
        // Position and offset are stored before this check, so an out-of-range call is still
        // redone by a later onLayout.
        if (count == 0 || position < 0 || position >= count) return

        val currentItem = stripContainer.getChildAt(position)
        // Scrolls so the item starts scrollItemBorder from the edge. For example, a child at left
        // 40 with a border of 16 gives scrollX 24.
        var newScrollX = currentItem.left - scrollItemBorder
        var newUnderlineWidth = currentItem.width.toFloat()
        val nextPosition = position + 1
        if (nextPosition < count) {
            val nextItem = stripContainer.getChildAt(nextPosition)
            newScrollX = lerp(positionOffset, newScrollX.toFloat(), (nextItem.left - scrollItemBorder).toFloat()).toInt()
            // When the next element is fixed-width, the underline takes lastChildWidth instead of
            // blending the two widths.
            newUnderlineWidth = if (elements.isFixedWidth(nextPosition)) {
                lastChildWidth
            } else {
                lerp(positionOffset, currentItem.width.toFloat(), nextItem.width.toFloat())
            }
        } else {
            newUnderlineWidth = lastChildWidth
        }
        scrollView.scrollTo(newScrollX, 0)
        // scaleX is the target width divided by the underline's own width. For example, 120 / 60
        // gives 2. Before measurement the width is 0, so scale 1 avoids dividing by zero.
        underline.scaleX = if (underline.measuredWidth == 0) 1f else newUnderlineWidth / underline.measuredWidth

        // Holder indices match child indices. At position 2 with offset 0.3, holder 2 gets 0.7,
        // holder 3 gets 0.3 and every other holder gets 0. Separators always get 0.
        holders.forEachIndexed { index, holder ->
            val selected = when {
                elements.isSeparator(index) -> 0f
                index == position -> 1 - positionOffset
                index == nextPosition -> positionOffset
                else -> 0f
            }
            holder.setSelectedFraction(selected)
        }
    }

    fun applyPageScroll(
            scrollProgress: Float,
            minScale: Float,
            translationDistance: Float
    ) {
        this.scrollProgress = scrollProgress
        this.minScale = minScale
        this.translationDistance = translationDistance

        val scrollView = this.scrollView
        when {
            // Zero or negative progress restores full scale and shifts the strip by -progress
            // times its width. For example, -0.5 moves it right by half its width.
            scrollProgress <= 0f -> {
                scrollView.scaleX = 1f
                scrollView.scaleY = 1f
                scrollView.translationX = -scrollProgress * scrollView.width
                scrollView.visibility = View.VISIBLE

                underline.translationX = 0f
            }
            // Between 0 and 1 the strip shrinks from its left edge toward minScale and slides by
            // progress times translationDistance. Progress above 1 matches no branch and leaves
            // the previous transform in place.
            scrollProgress > 0f && scrollProgress <= 1f -> {
                val scaleX = lerp(scrollProgress, 1f, minScale)
                with(scrollView) {
                    pivotX = 0f
                    this.scaleX = scaleX
                    this.scaleY = scaleX
                    this.translationX = scrollProgress * translationDistance
                    // The strip is hidden once progress is effectively 1, since exact float
                    // equality may never be reached.
                    this.visibility = if (scrollProgress >= 0.999f) View.INVISIBLE else View.VISIBLE
                }

                // The underline slides left by up to underlineTravel, which is the measured item
                // width plus itemSpacing.
                underline.translationX = -scrollProgress * underlineTravel
            }
        }
    }

    /**
     * Keeps the title strip in step with the pager's scroll position.
     */
    private inner class TitleStripPageListener : ViewPager.OnPageChangeListener {
        override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
            updateTitleStrip(position, positionOffset)
        }

        override fun onPageSelected(position: Int) {}

        override fun onPageScrollStateChanged(state: Int) {}
    }

    /**
     * Switches the pager to the page of the clicked title.
     */
    private inner class TitleClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            // The clicked view's index in the container is its page index, because setElements
            // adds exactly one view per element, in order.
            viewPager.currentItem = stripContainer.indexOfChild(view)
        }
    }

    private abstract class ElementViewHolder(
            context: Context,
            parent: ViewGroup,
            onTitleClickListener: View.OnClickListener,
            @LayoutRes layoutRes: Int
    ) {
        /**
         * Inflated with the parent but not attached, so the view gets layout params that
         * setElements can cast to MarginLayoutParams before adding it.
         */
        val itemView: View = LayoutInflater.from(context).inflate(layoutRes, parent, false).apply {
            setOnClickListener(onTitleClickListener)
        }

        abstract fun setSelectedFraction(selected: Float)
    }

    private class TitleViewHolder(
            context: Context,
            parent: ViewGroup,
            onTitleClickListener: View.OnClickListener
    ) : ElementViewHolder(context, parent, onTitleClickListener, R.layout.sliding_title) {
        val titleView: TextView = itemView.findViewById(R.id.sliding_title_text_view)

        private val selectedColor = getColor(context, R.color.black)
        private val unselectedColor = getColor(context, R.color.gray_light)

        fun setTitle(title: CharSequence) {
            titleView.text = title
        }

        override fun setSelectedFraction(selected: Float) {
            // The exact values 0 and 1 use the stored colors directly, and other fractions blend
            // them.
            val color = when (selected) {
                0f -> unselectedColor
                1f -> selectedColor
                else -> ActivityUtils.interpolateColor(unselectedColor, selectedColor, selected)
            }
            titleView.setTextColor(color)
        }
    }

    private class ImageViewHolder(
            context: Context,
            parent: ViewGroup,
            onTitleClickListener: View.OnClickListener
    ) : ElementViewHolder(context, parent, onTitleClickListener, R.layout.sliding_image) {
        private val titleView: TextView = itemView.findViewById(R.id.sliding_image_text_view)
        private val imageView: FLMediaView = itemView.findViewById<FLMediaView>(R.id.sliding_image_image_view).apply {
            setScaleType(ImageView.ScaleType.FIT_CENTER)
        }

        private val selectedColor = getColor(context, R.color.black)
        private val unselectedColor = getColor(context, R.color.gray_light)

        fun bindImage(title: CharSequence, image: Image) {
            // The title is shown until the image loads. The doOnNext below then hides it, leaving
            // only the image.
            titleView.setTextOrHide(title)
            itemView.context.let {
                @Suppress("CheckResult")
                ImageManager.createLoader(it).load(image).observeInto(imageView).bindToView(imageView)
                        .doOnNext { titleView.visibility = View.GONE }
                        .subscribe(EventsObserver())
            }
        }

        override fun setSelectedFraction(selected: Float) {
            val color = when (selected) {
                0f -> unselectedColor
                1f -> selectedColor
                else -> ActivityUtils.interpolateColor(unselectedColor, selectedColor, selected)
            }
            titleView.setTextColor(color)
            // Alpha runs from 0.25 when unselected to 1 when selected. For example, a fraction of
            // 0.5 gives 0.625.
            imageView.getOrCreateImageView().alpha = 0.25f + 0.75f * selected
        }

        companion object
    }

    /**
     * Supplies the strip's content by index from 0 to getCount() - 1. setElements,
     * updateTitleStrip and setSelectedFraction all look elements up by these same indices.
     */
    interface TitleStripElements {
        fun getCount(): Int

        fun getTitle(position: Int): CharSequence

        fun getImage(position: Int): Image?

        fun isFixedWidth(position: Int): Boolean

        /**
         * A separator never gets a selected fraction above 0, so it never changes color.
         */
        fun isSeparator(position: Int): Boolean
    }
}
