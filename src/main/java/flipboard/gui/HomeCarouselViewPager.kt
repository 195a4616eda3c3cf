/*
 * Extends ViewPager so that code-driven page changes can use a chosen scroll duration and can
 * disable touch input. At construction it uses reflection to replace the pager's private scroller
 * with one that reads the duration field. scrollToPage sets that duration, turns touch off, fires
 * any earlier callback and stores the new one. A separate swipe flag controls touch interception,
 * and activation is forwarded to the current page, or to the creator page's view when on the last
 * position.
 */
package flipboard.gui

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.animation.Interpolator
import android.widget.Scroller
import app.ui.activation.Activatable
import flipboard.flip.FlipUtil
import flipboard.gui.board.HomeCarouselAdapter

class HomeCarouselViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs), Activatable {
    var active: Boolean = false
    /**
     * Holds the callback for the scroll in progress; scrollToPage invokes the previous one before
     * replacing it.
     */
    internal var scrollCallback: (() -> Unit)? = null
    private val interpolator: Interpolator = EaseOutQuintInterpolator
    /**
     * -1 means the scroller's own duration is used; any other value, in milliseconds, overrides
     * every scroll.
     */
    internal var duration: Int = -1
    /**
     * When false, dispatchTouchEvent drops every event, so child views receive nothing either.
     */
    internal var touchEnabled: Boolean = true
    /**
     * Controls only whether the pager itself intercepts and handles swipes; children still receive
     * touches.
     */
    private var scrollEnabled: Boolean = true

    private inner class CustomDurationScroller(context: Context, interpolator: Interpolator) : Scroller(context, interpolator) {
        override fun startScroll(i: Int, i2: Int, i3: Int, i4: Int) {
            if (duration != -1) {
                super.startScroll(i, i2, i3, i4, duration)
            } else {
                super.startScroll(i, i2, i3, i4)
            }
        }

        /**
         * An explicit duration is replaced when an override is set; for example, with duration
         * 1500, a requested 600 ms scroll takes 1500 ms.
         */
        override fun startScroll(i: Int, i2: Int, i3: Int, i4: Int, i5: Int) {
            super.startScroll(i, i2, i3, i4, if (duration != -1) duration else i5)
        }
    }

    init {
        // Swap in a scroller whose duration can be overridden for programmatic page changes
        try {
            // If the field is missing or cannot be set, the default scroller stays and the
            // duration field has no effect.
            val declaredField = ViewPager::class.java.getDeclaredField("mScroller")
            declaredField.isAccessible = true
            declaredField.set(this, CustomDurationScroller(context, this.interpolator))
        } catch (e: NoSuchFieldException) {
            // keep the default scroller
        } catch (e2: IllegalArgumentException) {
            // keep the default scroller
        } catch (e3: IllegalAccessException) {
            // keep the default scroller
        }
        addOnPageChangeListener(HomeCarouselPageListener(this))
    }

    fun setScrollEnabled(scrollEnabled: Boolean) {
        this.scrollEnabled = scrollEnabled
    }

    /**
     * Scrolling to the current page runs the callback at once and leaves duration and touch
     * unchanged.
     */
    fun scrollToPage(page: Int, duration: Int, delay: Long = 0, callback: (() -> Unit)? = null) {
        if (this.currentItem == page) {
            callback?.invoke()
            return
        }
        this.duration = duration
        touchEnabled = false
        // The earlier callback is fired now so it is not lost when a new scroll replaces it.
        val pendingCallback = this.scrollCallback
        pendingCallback?.invoke()
        this.scrollCallback = callback
        if (delay > 0) {
            postDelayed(SetCurrentItemRunnable(this, page), delay)
        } else {
            currentItem = page
        }
    }

    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        return if (touchEnabled) super.dispatchTouchEvent(motionEvent) else false
    }

    /**
     * Returns its argument. On the last position the creator page's content view receives the
     * state, or null if there is no creator page; any other position activates or deactivates its
     * page.
     */
    override fun applyActive(z: Boolean): Boolean {
        this.active = z
        val adapter = getAdapter()
        val homeCarouselAdapter = if (adapter is HomeCarouselAdapter) adapter else null
        if (homeCarouselAdapter != null) {
            val currentPosition = homeCarouselAdapter.getCurrentPosition()
            if (currentPosition == homeCarouselAdapter.getLastPosition()) {
                val creatorPage = homeCarouselAdapter.getCreatorPage()
                FlipUtil.applyActiveState(if (creatorPage != null) creatorPage.contentView else null, z)
            } else {
                val page = homeCarouselAdapter.getPageAt(currentPosition)
                page?.setActive(z, true)
            }
        }
        return z
    }

    /**
     * Always false, so the pager never leaves a horizontal drag to a scrollable child.
     */
    protected override fun canScroll(view: View?, checkV: Boolean, dx: Int, x: Int, y: Int): Boolean {
        return false
    }

    /**
     * When swiping is disabled, the pager neither intercepts nor consumes touch events.
     */
    override fun onInterceptTouchEvent(motionEvent: MotionEvent): Boolean {
        return this.scrollEnabled && super.onInterceptTouchEvent(motionEvent)
    }

    override fun onTouchEvent(motionEvent: MotionEvent): Boolean {
        return this.scrollEnabled && super.onTouchEvent(motionEvent)
    }
}
