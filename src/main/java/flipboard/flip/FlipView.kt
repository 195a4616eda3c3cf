/*
 * Stacks adapter-supplied pages as wrapped children of a frame layout and turns each one through
 * an angle between 0 and pi to flip from page to page, vertically or horizontally. The items array
 * maps page indexes to adapter objects, and only pages within offscreenPageLimit of currentIndex
 * stay loaded; each loaded wrapper is chained to the next through neighbor. A drag goes through
 * onInterceptTouchEvent, which decides when a flip starts and which page turns, then through
 * onTouchEvent, which converts finger travel into an angle, and ends in settleFlip, which animates
 * to a resting angle. Jumps made in code go through scrollToPage, and every adapter change is
 * bracketed by startUpdate and finishUpdate while holding the view's lock. Optional over-flip
 * pages at either end give a damped pull past the first or last page, and the child drawing order
 * is rebuilt so the fully visible page is drawn last.
 */
package flipboard.flip

import android.animation.ObjectAnimator
import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.util.SparseArray
import android.util.SparseIntArray
import android.view.KeyEvent
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import android.widget.FrameLayout
import flipboard.app.screenshot.FlipView2
import ui.paging.core.PagingToggle
import kotlin.math.PI
import kotlin.math.abs
import kotlin.math.acos
import kotlin.math.ln1p
import kotlin.math.max

class FlipView : FrameLayout, PagingContainer, PagingToggle {
    constructor(context: Context) : super(context)

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr)

    /**
     * Selects the axis along which finger travel is measured, and which DPAD keys turn pages.
     */
    enum class Orientation {
        HORIZONTAL, VERTICAL
    }

    /**
     * FLIPPING while a finger drives the angle, ANIMATING while an angle animator runs, IDLE
     * otherwise.
     */
    enum class FlipState {
        FLIPPING, ANIMATING, IDLE
    }

    /**
     * Progress is the angle in radians away from the over-flip page's resting position: pi minus
     * the angle for the start page, the raw angle for the end page.
     */
    interface OnOverFlipListener {
        fun onOverFlipReleased(progress: Float)
        fun onOverFlipProgress(progress: Float)
    }

    /**
     * Every child is cast to PageWrapper, which holds because the add overrides below either wrap
     * the view or throw.
     */
    var orientation = Orientation.VERTICAL
        set(value) {
            field = value
            for (i in 0 until childCount) {
                val pageWrapper = getChildAt(i) as PageWrapper
                pageWrapper.setOrientation(value)
            }
            invalidate()
        }
    /**
     * The number of pages kept loaded on each side of currentIndex. With currentIndex 5 and a
     * limit of 2, pages 3 to 7 are kept; the setter immediately destroys pages outside that window
     * and loads any missing pages inside it.
     */
    override var offscreenPageLimit = 1
        set(offscreenPageLimit) {
            require(offscreenPageLimit >= 1) { "OffscreenPageLimit must be at least 1" }
            field = offscreenPageLimit
            if (flipAdapter != null) {
                synchronized(this) {
                    flipAdapter!!.startUpdate(this)
                    loadPagesAroundCurrent()
                    loadAdjacentPages()
                    flipAdapter!!.finishUpdate(this)
                }
            }
        }

    /**
     * Each add or remove builds a new immutable list, so a listener added during dispatch does not
     * disturb a loop that is already iterating.
     */
    private var pageSelectedListeners: List<(page: Int, animated: Boolean) -> Unit> = emptyList()
    private var flipStateListeners: List<(state: FlipState) -> Unit> = emptyList()
    private var flipProgressListeners: List<(progress: Float, prevPage: Int, newPage: Int) -> Unit> = emptyList()

    /**
     * The page angle when the current drag segment began; calculateFlipAngle adds the finger
     * offset to it, and onTouchEvent rebases it whenever the angle is clamped.
     */
    private var flipStartAngle = 0f
    /**
     * Set once a move passes the touch slop along the orientation axis; until then onTouchEvent
     * only forwards events to onInterceptTouchEvent.
     */
    private var flipStarted = false
    /**
     * True when the finger moves toward smaller coordinates, meaning up or left.
     */
    private var flippingForward = false
    /**
     * Set by settleFlip so that the rest of the gesture is ignored; the next ACTION_DOWN clears
     * it.
     */
    private var touchLocked = false
    private var blockParentTouches = false
    private var minFlingVelocity = 0
    /**
     * Set in init to 3000 multiplied by the display density, in pixels per second.
     */
    private var maxFlingVelocity = 0
    private var touchSlop = 0f
    private var flipEnabled = false

    /**
     * Wrapper of the selected page. It is the start over-flip page when currentIndex is -1, and
     * null after selectPage(-2).
     */
    private var currentPage: PageWrapper? = null

    var flipAdapter: BasePagerAdapter? = null
    private var startOverFlipPage: PageWrapper? = null
    private var endOverFlipPage: PageWrapper? = null
    private var downX = 0f
    private var downY = 0f
    private var lastX = 0f
    private var lastY = 0f
    /**
     * Besides real page indexes, -1 means the start over-flip page is selected and -2 means no
     * page is selected.
     */
    var currentIndex = 0
    private var velocityTracker: VelocityTracker? = null
    private var startOverFlipListener: OnOverFlipListener? = null
    private var endOverFlipListener: OnOverFlipListener? = null
    /**
     * Sparse map from page index to adapter object; only loaded pages have entries.
     */
    var items = SparseArray<Any>()
    /**
     * Maps drawing position to child index and is read by getChildDrawingOrder.
     */
    private val childDrawingOrder = SparseIntArray()
    var pageCount = 0
    var currentItem: Any? = null
    /**
     * Listeners and the posted message fire only on a real change, so assigning the same state
     * twice is silent.
     */
    var flipState = FlipState.IDLE
        set(value) {
            if (field !== value) {
                // A flip starts when the view leaves IDLE and finishes when it is back; the app hears both.
                if (field === FlipState.IDLE || value === FlipState.IDLE) FlipView2.post(if (value === FlipState.IDLE) FlipView2.Message.FLIP_FINISHED else FlipView2.Message.FLIP_STARTED, this)
                field = value
                for (flipStateListener in flipStateListeners) {
                    flipStateListener.invoke(value)
                }
            }
        }
    /**
     * Receives the IllegalStateException from fullyVisibleIndex instead of letting it be thrown.
     */
    var exceptionOccured: ((Exception) -> Unit)? = null
    private val dataSetObserver = FlipDataObserver(this)
    private val animationEndListener = AnimationEndListener(this)

    init {
        init()
    }

    override val currentView: View?
        get() = currentPage?.page

    /**
     * The setter jumps without animation, then reports progress 1 from the old index to the new
     * one.
     */
    override var currentPageIndex: Int
        get() = currentIndex
        set(index) {
            val previousIndex = currentIndex
            scrollToPage(index, false)
            for (flipProgressListener in flipProgressListeners) {
                flipProgressListener.invoke(1F, previousIndex, index)
            }
        }

    /**
     * Does nothing on the last page; scrollToPage would throw for an out-of-range index.
     */
    fun goToNextPage() {
        if (currentIndex < pageCount - 1) {
            scrollToPage(currentIndex + 1, true)
        }
    }

    /**
     * Lets parents and nested-scroll checks see whether this view can move in a direction. Outside
     * the page range, the answer comes from whether the current page is flippable.
     */
    override fun canScrollHorizontally(direction: Int): Boolean {
        return orientation == Orientation.HORIZONTAL && canFlip(direction)
    }

    override fun canScrollVertically(direction: Int): Boolean {
        return orientation == Orientation.VERTICAL && canFlip(direction)
    }

    fun goToPreviousPage() {
        if (currentIndex > 0) {
            scrollToPage(currentIndex - 1, true)
        }
    }

    /**
     * Acts only on ACTION_UP, so one key press turns exactly one page. Keys for the other axis,
     * and all other keys, go to the superclass.
     */
    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        val keyCode = event.keyCode
        if (event.action == KeyEvent.ACTION_UP) {
            if (orientation == Orientation.VERTICAL) {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_UP -> {
                        goToPreviousPage()
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_DOWN -> {
                        goToNextPage()
                        return true
                    }
                }
            } else {
                when (keyCode) {
                    KeyEvent.KEYCODE_DPAD_LEFT -> {
                        goToPreviousPage()
                        return true
                    }
                    KeyEvent.KEYCODE_DPAD_RIGHT -> {
                        goToNextPage()
                        return true
                    }
                }
            }
        }
        return super.dispatchKeyEvent(event)
    }

    /**
     * Draw order is: the start over-flip page, the end over-flip page, pages before the visible
     * one in ascending order, pages after it in descending order, and the visible page last. Pages
     * closest to the visible one are therefore painted over those farther away. For example, with
     * pages 0 to 4 loaded and page 2 visible, the order is 0, 1, 4, 3, 2. The view is invalidated
     * only if some position changed.
     */
    fun updateDrawingOrder() {
        val visibleIndex = fullyVisibleIndex
        var currentItem = 0
        var changed = false
        childDrawingOrder.clear()
        startOverFlipPage?.let {
            val i = indexOfChild(it)
            if (i != childDrawingOrder[currentItem]) {
                childDrawingOrder.put(currentItem, i)
                changed = true
            }
            currentItem++
        }
        endOverFlipPage?.let {
            val i = indexOfChild(it)
            if (i != childDrawingOrder[currentItem]) {
                childDrawingOrder.put(currentItem, i)
                changed = true
            }
            currentItem++
        }
        for (j in 0 until visibleIndex) {
            if (items[j] != null) {
                val i = indexOfChild(findPageWrapper(items[j]))
                if (i != childDrawingOrder[currentItem]) {
                    childDrawingOrder.put(currentItem, i)
                    changed = true
                }
                currentItem++
            }
        }
        for (j in pageCount - 1 downTo visibleIndex + 1) {
            if (items[j] != null) {
                val i = indexOfChild(findPageWrapper(items[j]))
                if (i != childDrawingOrder[currentItem]) {
                    childDrawingOrder.put(currentItem, i)
                    changed = true
                }
                currentItem++
            }
        }
        // Appended last so the fully visible page always paints on top.
        val i = indexOfChild(findPageWrapper(items[visibleIndex]))
        if (i != childDrawingOrder[currentItem]) {
            childDrawingOrder.put(currentItem, i)
            changed = true
        }
        currentItem++
        for (i in currentItem until childDrawingOrder.size()) {
            childDrawingOrder.removeAt(i)
            changed = true
        }
        if (changed) {
            invalidate()
        }
    }

    /**
     * Called by the framework only because init enables custom child drawing order.
     */
    override fun getChildDrawingOrder(childCount: Int, drawingPosition: Int): Int {
        return childDrawingOrder[drawingPosition]
    }

    /**
     * The tracker exists only while the view is attached; while it is null, currentVelocity
     * reports 0.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        velocityTracker = VelocityTracker.obtain()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        velocityTracker?.recycle()
        velocityTracker = null
    }

    /**
     * Returns true when disabled so that touches are swallowed. Parents are asked not to intercept
     * when blockParentTouches is set, unless the first page is idle. A move starts a flip only if
     * the content under the finger cannot scroll, the travel exceeds the slop, and travel along
     * the axis dominates the other axis. On the first and last pages without over-flip pages, the
     * direction is forced inward.
     */
    override fun onInterceptTouchEvent(eventToCheck: MotionEvent): Boolean {
        if (flipAdapter == null || currentPage == null) {
            return false
        }
        if (!isEnabled) {
            return true
        }
        if (pageCount <= 1 && endOverFlipPage == null && startOverFlipPage == null) {
            return false
        }
        if (blockParentTouches && !(currentIndex <= 0 && flipState == FlipState.IDLE) && eventToCheck.actionMasked != MotionEvent.ACTION_POINTER_DOWN) {
            parent.requestDisallowInterceptTouchEvent(true)
        } else {
            parent.requestDisallowInterceptTouchEvent(false)
        }
        if (eventToCheck.action == MotionEvent.ACTION_DOWN) {
            touchLocked = false
            flipStarted = false
            downX = eventToCheck.x
            downY = eventToCheck.y
            velocityTracker?.clear()
            return false
        }
        if (touchLocked) {
            return false
        }
        when (eventToCheck.action) {
            MotionEvent.ACTION_UP -> {
                velocityTracker?.clear()
                settleFlip(false)
                return false
            }
            MotionEvent.ACTION_CANCEL -> {
                settleFlip(false)
                return false
            }
        }
        flippingForward = when (orientation) {
            Orientation.HORIZONTAL -> eventToCheck.x < downX
            Orientation.VERTICAL -> eventToCheck.y < downY
        }
        val deltaX = abs(eventToCheck.x - downX)
        val deltaY = abs(eventToCheck.y - downY)
        // Gives scrollable content inside the page priority over flipping.
        val pageScrolled = canScrollChild(
            currentPage,
            orientation == Orientation.VERTICAL,
            if (orientation == Orientation.VERTICAL) deltaY.toInt() else deltaX.toInt(),
            eventToCheck.x.toInt(),
            eventToCheck.y.toInt()
        )
        flipStarted = when (orientation) {
            Orientation.HORIZONTAL -> !pageScrolled && deltaX > touchSlop && deltaY < deltaX
            Orientation.VERTICAL -> !pageScrolled && deltaY > touchSlop && deltaX < deltaY
        }
        if (flipStarted) {
            flipState = FlipState.FLIPPING
            lastX = eventToCheck.x
            lastY = eventToCheck.y
            flippingForward = when (orientation) {
                Orientation.HORIZONTAL -> lastX < downX
                Orientation.VERTICAL -> lastY < downY
            }
            if (currentIndex == 0 && startOverFlipPage == null) {
                flippingForward = true
            } else if (currentIndex == pageCount - 1 && endOverFlipPage == null) {
                flippingForward = false
            }
            if (flipAdapter != null) {
                synchronized(this) {
                    flipAdapter!!.startUpdate(this)
                    // A backward flip turns the previous page back, so that page is selected first
                    // and becomes currentPage.
                    if (!flippingForward) {
                        selectPage(currentIndex - 1, true)
                        loadPagesAroundCurrent()
                        loadAdjacentPages()
                    } else {
                        loadPagesAroundCurrent()
                        loadAdjacentPages()
                    }
                    flipAdapter!!.finishUpdate(this)
                }
            }
            if (currentPage != null) {
                // The first angle is the turning page's resting angle: 0 for the current page
                // going forward, pi for the previous page going backward. If an angle is already
                // set, a running animation is cancelled so the drag picks up the page mid-flight.
                if (!currentPage!!.endAngleSet) {
                    currentPage!!.endAngle = if (flippingForward) 0f else Math.PI.toFloat()
                    currentPage!!.endAngleSet = true
                } else {
                    currentPage!!.angleAnimator().cancel()
                }
                flipStartAngle = currentPage!!.startAngle
            }
            updateDrawingOrder()
        }
        // The returned value tells the framework whether to steal the gesture from the children.
        velocityTracker?.addMovement(eventToCheck)
        return flipStarted
    }

    /**
     * Restores adapter state only when the saved adapter class name matches the current adapter,
     * and jumps to the saved index only if it still lies inside the page range.
     */
    public override fun onRestoreInstanceState(state: Parcelable) {
        val bundle = state as Bundle
        super.onRestoreInstanceState(bundle.getParcelable("super"))
        if (flipAdapter != null && bundle.getString("adapterClass") == flipAdapter!!.javaClass
                .name
        ) {
            val adapterState = bundle.getParcelable<Parcelable>("adapter")
            val loader = javaClass.classLoader
            if (adapterState != null && loader != null) {
                flipAdapter!!.restoreState(adapterState, loader)
                val index = bundle.getInt("currentIndex")
                if (index >= 0 && pageCount > index) {
                    currentPageIndex = index
                }
            }
        }
    }

    /**
     * Saves the superclass state, the adapter state, the adapter class name and currentIndex into
     * one Bundle under the keys read back in onRestoreInstanceState.
     */
    public override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        bundle.putParcelable("super", super.onSaveInstanceState())
        if (flipAdapter != null) {
            bundle.putParcelable("adapter", flipAdapter!!.saveState())
            bundle.putString("adapterClass", flipAdapter!!.javaClass.name)
            bundle.putInt("currentIndex", currentIndex)
        }
        return bundle
    }

    /**
     * Touches that reach here before a flip starts are run through the intercept logic and
     * consumed, so flips are also detected when no child took the touch.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (touchLocked) {
            return false
        }
        val action = event.action
        if (!isEnabled) {
            return true
        }
        if (!flipStarted) {
            onInterceptTouchEvent(event)
            return true
        }
        velocityTracker?.addMovement(event)
        // A drag faster than maxFlingVelocity is settled at once as a fling.
        if (abs(currentVelocity).toDouble() > maxFlingVelocity.toDouble()) {
            settleFlip(true)
            return false
        }
        if (currentPage == null) {
            return false
        }
        when (action) {
            // On release, a pulled over-flip page reports how far it was pulled, then
            // settleFlip(true) lets fling velocity choose the resting angle.
            MotionEvent.ACTION_UP -> {
                val startListener = startOverFlipListener
                val endListener = endOverFlipListener
                if (currentPage === startOverFlipPage && startListener != null) {
                    startListener.onOverFlipReleased(Math.PI.toFloat() - currentPage!!.endAngle)
                } else if (currentPage!!.neighbor === endOverFlipPage && endListener != null) {
                    endListener.onOverFlipReleased(currentPage!!.endAngle)
                }
                settleFlip(true)
                return false
            }
            MotionEvent.ACTION_CANCEL -> {
                settleFlip(false)
                return false
            }
        }
        var newAngle = calculateFlipAngle(event)
        if (currentPage === startOverFlipPage) {
            // Damps the pull on the start over-flip page logarithmically, with a floor of
            // LOG_LIMIT_RAD. For example, a raw angle of pi minus 1 becomes pi minus ln 2, about
            // 2.45.
            newAngle = max(LOG_LIMIT_RAD, PI.toFloat().toDouble() - ln1p((PI.toFloat() - newAngle).toDouble())).toFloat()
            if (startOverFlipListener != null) {
                startOverFlipListener!!.onOverFlipProgress(Math.PI.toFloat() - newAngle)
            }
        } else if (currentPage!!.neighbor === endOverFlipPage) {
            // Damps the pull toward the end over-flip page. A raw angle of 1 becomes ln 2, about
            // 0.69; larger pulls are capped at LOG_LIMIT_RAD.
            newAngle = LOG_LIMIT_RAD.coerceAtMost(ln1p(newAngle.toDouble())).toFloat()
            if (endOverFlipListener != null) {
                endOverFlipListener!!.onOverFlipProgress(newAngle)
            }
        }
        // When the angle passes 0 or pi, it is clamped and the drag is re-based at this point, so
        // reversing direction responds immediately instead of first undoing the excess travel.
        if (newAngle < 0 || newAngle > PI.toFloat()) {
            newAngle = FlipMath.clamp(newAngle, 0f, Math.PI.toFloat())
            flipStartAngle = newAngle
            lastX = event.x
            lastY = event.y
        }
        // Forward progress is angle / pi toward currentIndex + 1. Backward progress is (pi -
        // angle) / pi, and the target is currentIndex, because the previous page was already
        // selected when the flip started.
        for (flipProgressListener in flipProgressListeners) {
            flipProgressListener.invoke(
                if (flippingForward) newAngle / Math.PI.toFloat() else (Math.PI.toFloat() - newAngle) / Math.PI.toFloat(),
                currentIndex,
                if (flippingForward) currentIndex + 1 else currentIndex
            )
        }
        currentPage!!.endAngle = newAngle
        return true
    }

    override fun removeAllViews() {
        throw UnsupportedOperationException("Only removeView(View, boolean) is supported")
    }

    override fun removeAllViewsInLayout() {
        throw UnsupportedOperationException("Only removeView(View, boolean) is supported")
    }

    /**
     * Removes the wrapper whose page is the given view. The wrapper's animator is cancelled and
     * its page is detached before the wrapper itself is removed.
     */
    override fun removeView(view: View) {
        for (i in 0 until childCount) {
            val pageWrapper = getChildAt(i) as PageWrapper
            if (pageWrapper.page === view) {
                pageWrapper.angleAnimator().cancel()
                pageWrapper.removeAllViews()
                super.removeView(pageWrapper)
                break
            }
        }
    }

    override fun removeViewAt(index: Int) {
        throw UnsupportedOperationException("Only removeView(View, boolean) is supported")
    }

    override fun removeViewInLayout(view: View) {
        throw UnsupportedOperationException("Only removeView(View, boolean) is supported")
    }

    override fun removeViews(start: Int, count: Int) {
        throw UnsupportedOperationException("Only removeView(View, boolean) is supported")
    }

    override fun removeViewsInLayout(start: Int, count: Int) {
        throw UnsupportedOperationException("Only removeView(View, boolean) is supported")
    }

    /**
     * The monitor is reentrant, so the nested synchronized(this) blocks do not deadlock. pageCount
     * is set to zero before selectPage(-2), so the destroyItems call inside it finds nothing left
     * to destroy.
     */
    @Synchronized
    override fun setAdapter(adapter: BasePagerAdapter?) {
        if (this.flipAdapter != null) {
            this.flipAdapter!!.unregisterDataSetObserver(dataSetObserver)
            destroyItems()
            pageCount = 0
            selectPage(-2, false)
        }
        this.flipAdapter = adapter
        adapter?.let {
            it.registerDataSetObserver(dataSetObserver)
            pageCount = it.count
            if (pageCount > 0) {
                synchronized(this) {
                    it.startUpdate(this)
                    selectPage(0, false)
                    loadAdjacentPages()
                    it.finishUpdate(this)
                }
            }
        }
    }

    fun setBlockParentTouchesAfterFirstPage(blockParentTouches: Boolean) {
        this.blockParentTouches = blockParentTouches
    }

    override fun addView(child: View, index: Int) {
        throw UnsupportedOperationException("Only addView(View, boolean) is supported")
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        throw UnsupportedOperationException("Only addView(View, boolean) is supported")
    }

    override fun addView(child: View, params: ViewGroup.LayoutParams) {
        throw UnsupportedOperationException("Only addView(View, boolean) is supported")
    }

    /**
     * The only allowed add: the view is wrapped as a flippable page.
     */
    override fun addView(child: View) {
        addPage(child, true)
    }

    override fun addView(child: View, width: Int, height: Int) {
        throw UnsupportedOperationException("Only addView(View, boolean) is supported")
    }

    /**
     * Returns the existing object when its wrapper is already a child. Otherwise it asks the
     * adapter for a new object, which is found again only if instantiateItem added the page view
     * as a child. A new page gets its angle from its position relative to the current page:
     * startAngle pi if it lies before it (already turned away), previousPageAngle 0 if it lies
     * after it. It is then linked into the neighbor chain, including the over-flip pages at either
     * end.
     */
    private fun instantiatePage(index: Int): Any? {
        if (flipAdapter == null) {
            return null
        }
        var item: Any?
        if (index < 0 || index > pageCount - 1) {
            // Throws for indexes outside 0 to pageCount - 1, for example -1 or pageCount itself.
            throw IndexOutOfBoundsException("Invalid index: $index")
        }
        item = items[index]
        if (findPageWrapper(item) == null) {
            item = flipAdapter!!.instantiateItem(this, index)
            items.put(index, item)
            updateDrawingOrder()
            val newPage = findPageWrapper(item) ?: return null
            newPage.setOrientation(orientation)
            val currentPageNum = currentIndex
            if (index < currentPageNum) {
                newPage.startAngle = Math.PI.toFloat()
            } else if (index > currentPageNum) {
                newPage.previousPageAngle = 0f
            }
            val prevPage = findPageWrapper(items[index - 1])
            if (prevPage != null) {
                prevPage.neighbor = newPage
            } else if (index == 0) {
                startOverFlipPage?.neighbor = newPage
            }
            val nextItem = items[index + 1]
            if (nextItem != null) {
                newPage.neighbor = findPageWrapper(nextItem)
                if (newPage.neighbor != null) {
                    // The next page needs the angle of the page before it to judge whether it is
                    // visible; see fullyVisibleIndex.
                    newPage.neighbor!!.previousPageAngle = newPage.startAngle
                }
            } else if (index == pageCount - 1) {
                if (endOverFlipPage != null) {
                    newPage.neighbor = endOverFlipPage
                }
            }
        }
        return item
    }

    /**
     * Stores the flag for later page selections and applies it to the current page now; the
     * argument is returned unchanged.
     */
    override fun setPagingEnabled(pagingEnabled: Boolean): Boolean {
        flipEnabled = pagingEnabled
        if (currentPage != null) {
            FlipUtil.setPageEnabled(currentPage!!, pagingEnabled)
        }
        return pagingEnabled
    }

    /**
     * For a finger that has travelled a distance d since the last recorded position, the angle is
     * acos(1 - d / base). It reaches pi/2 when d equals base and pi at twice base, and it is
     * negated when the finger moves toward larger coordinates. The base is the distance from the
     * last position to the centre line, or a quarter of the size, but never less than 30% of the
     * size. For example, with a height of 1000, moving up from 800 to 600 gives a base of 300 and
     * an angle of acos(1/3), about 1.23 rad, added to flipStartAngle.
     */
    private fun calculateFlipAngle(event: MotionEvent): Float {
        val fingerPos: Float
        val lastPostition: Float
        val vertical = orientation == Orientation.VERTICAL
        if (vertical) {
            fingerPos = event.y
            lastPostition = lastY
        } else {
            fingerPos = event.x
            lastPostition = lastX
        }
        val deltaPos = fingerPos - lastPostition
        val abs = abs(deltaPos)
        val dimension = if (vertical) height else width
        val half = dimension / 2
        val quarter = (half / 2).toFloat().toDouble()
        var baseDistance: Double
        baseDistance = if (deltaPos < 0 && lastPostition > half) {
            (lastPostition - half).toDouble()
        } else if (deltaPos > 0) {
            if (lastPostition < half) {
                (half - lastPostition).toDouble()
            } else {
                quarter
            }
        } else {
            quarter
        }
        baseDistance = max(baseDistance, (dimension * MIN_ANGLE_THRESHOLD).toDouble())
        val acos = acos(
            ((abs / (baseDistance * 2) * -2).toFloat() + 1)
                .coerceIn(-1f, 1f)
                .toDouble()
        ).toFloat()
        val endAngle = if (deltaPos > 0) acos * -1 else acos
        return flipStartAngle + endAngle
    }

    /**
     * Loads every page in currentIndex ± offscreenPageLimit that lies within the range. With page
     * 0 current and a limit of 1, only pages 0 and 1 are loaded.
     */
    fun loadAdjacentPages() {
        val index = currentIndex
        var i = index - offscreenPageLimit
        while (i <= index + offscreenPageLimit) {
            if (i in 0 until pageCount) {
                instantiatePage(i)
            }
            i++
        }
    }

    /**
     * Destroys the pages outside the window on both sides. With page 5 current and a limit of 1,
     * that is pages 0 to 3 and pages 7 onward.
     */
    fun loadPagesAroundCurrent() {
        val index = currentIndex
        for (i in index - offscreenPageLimit - 1 downTo 0) {
            destroyPage(i)
        }
        for (i in index + offscreenPageLimit + 1 until pageCount) {
            destroyPage(i)
        }
    }

    /**
     * Keeps pages inside the window and pages whose animator is still running. Otherwise it clears
     * the neighbor link that points at this page, disables the page, hands the page to the
     * adapter's destroyItem and removes its entry from items.
     */
    @Synchronized
    private fun destroyPage(index: Int) {
        if (index >= currentIndex - offscreenPageLimit && index <= currentIndex + offscreenPageLimit) {
            return
        }
        val item = items[index]
        if (item != null) {
            findPageWrapper(item)?.let { pageWrapper ->
                if (pageWrapper.angleAnimator().isRunning) {
                    return
                }
                if (startOverFlipPage?.neighbor === pageWrapper) {
                    startOverFlipPage?.neighbor = null
                } else {
                    findPageWrapper(items[index - 1])?.let { prevPageWrapper ->
                        prevPageWrapper.neighbor = null
                    }
                }
                FlipUtil.setPageEnabled(pageWrapper, false)
                flipAdapter?.let {
                    it.destroyItem(this, index, item)
                }
                items.remove(index)
                updateDrawingOrder()
            }
        }
    }

    /**
     * Destroys every loaded page in one adapter update.
     */
    private fun destroyItems() {
        if (flipAdapter == null) {
            return
        }
        synchronized(this) {
            flipAdapter!!.startUpdate(this)
            for (i in 0 until pageCount) {
                val item = items[i]
                if (item != null) {
                    findPageWrapper(item)?.let { pageWrapper ->
                        FlipUtil.setPageEnabled(pageWrapper, false)
                    }
                    flipAdapter!!.destroyItem(this, i, item)
                    items.remove(i)
                }
            }
            flipAdapter!!.finishUpdate(this)
        }
    }

    /**
     * Velocity along the orientation axis in pixels per second; it is negative for movement up or
     * left.
     */
    private val currentVelocity: Float
        private get() {
            if (velocityTracker != null) {
                velocityTracker!!.computeCurrentVelocity(1000)
                return when (orientation) {
                    Orientation.VERTICAL -> velocityTracker!!.yVelocity
                    Orientation.HORIZONTAL -> velocityTracker!!.xVelocity
                }
            }
            return 0f
        }

    /**
     * Within the range, any direction that has a page beyond it can flip; past either end, the
     * current page's isFlippable decides.
     */
    private fun canFlip(direction: Int): Boolean {
        return if (direction < 0 && currentIndex > 0) {
            true
        } else if (direction > 0 && currentIndex < pageCount - 1) {
            true
        } else {
            currentPage != null && currentPage!!.isFlippable()
        }
    }

    /**
     * The first loaded page that is turned less than halfway while the page before it is turned at
     * least halfway. At rest, the current page has startAngle 0 and its predecessor's angle is pi,
     * so the current page matches. If no page matches, the error is reported and currentIndex is
     * used.
     */
    private val fullyVisibleIndex: Int
        private get() {
            for (i in 0 until pageCount) {
                if (items[i] != null) {
                    val pageWrapper = findPageWrapper(items[i])
                    if (pageWrapper != null && pageWrapper.startAngle <= PI.toFloat() / 2 && pageWrapper.previousPageAngle >= PI.toFloat() / 2) {
                        return i
                    }
                }
            }
            if (exceptionOccured != null) {
                exceptionOccured!!.invoke(
                    IllegalStateException("There was no full visible page in $pageCount pages")
                )
            }
            return currentIndex
        }

    private fun init() {
        setChildrenDrawingOrderEnabled(true)
        val vc = ViewConfiguration.get(context)
        minFlingVelocity = vc.scaledMinimumFlingVelocity
        touchSlop = vc.scaledTouchSlop.toFloat()
        val res = resources
        val mult = res.displayMetrics.density
        maxFlingVelocity = (mult * 3000).toInt()
    }

    /**
     * Without animation, the pages between the old and new index are set straight to pi when
     * moving forward or to 0 when moving back, and the new page is set to 0. For example, going
     * from 2 to 5 sets pages 2, 3 and 4 to pi, as far as they are loaded.
     */
    override fun scrollToPage(newIndex: Int, animated: Boolean) {
        if (newIndex < 0 || newIndex >= pageCount) {
            throw IndexOutOfBoundsException("$newIndex is not between 0 and $pageCount")
        }
        val previousIndex = currentIndex
        if (newIndex == previousIndex) {
            return
        }
        if (!animated) {
            if (flipAdapter == null) return
            synchronized(this) {
                flipAdapter!!.startUpdate(this)
                selectPage(newIndex, false)
                loadPagesAroundCurrent()
                loadAdjacentPages()
                if (previousIndex < newIndex) {
                    for (i in previousIndex until newIndex) {
                        setPageAngle(i, Math.PI.toFloat())
                    }
                } else {
                    for (i in previousIndex downTo newIndex + 1) {
                        setPageAngle(i, 0f)
                    }
                }
                if (currentPage != null) {
                    currentPage!!.endAngle = 0f
                }
                flipAdapter!!.finishUpdate(this)
            }
        } else {
            if (flipAdapter == null) return
            synchronized(this) {
                flipAdapter!!.startUpdate(this)
                val forward = newIndex > currentIndex
                val targetAngle = if (forward) Math.PI.toFloat() else 0f
                val startIndex = Math.min(currentIndex, newIndex)
                val endIndex = Math.max(currentIndex, newIndex)
                // The target page has to be loaded before it can be linked into the chain of
                // animated pages.
                instantiatePage(newIndex)
                val pageAnimationsList: MutableList<Int> = ArrayList(MAX_SIMULTANEOS_ANIMATIONS)
                var i = startIndex
                while (i <= endIndex) {
                    // Loaded pages are taken in index order until the list holds
                    // MAX_SIMULTANEOS_ANIMATIONS + 1 entries; after that, only the current and the
                    // new page are added. Each entry is linked as neighbor of the previous entry,
                    // which bridges unloaded gaps. For example, going from 0 to 10 with a limit of
                    // 1 collects [0, 1, 10].
                    if (pageAnimationsList.size - 1 < MAX_SIMULTANEOS_ANIMATIONS || i == newIndex || i == currentIndex) {
                        findPageWrapper(items[i])?.let { page ->
                            if (pageAnimationsList.isNotEmpty()) {
                                val prevIndex =
                                    pageAnimationsList[pageAnimationsList.size - 1]
                                findPageWrapper(items[prevIndex])?.let { prevPage ->
                                    prevPage.neighbor = page
                                }
                            }
                            pageAnimationsList.add(i)
                        }
                    }
                    i++
                }
                // The highest index stays at rest, so it is dropped: moving forward that is the
                // new page, moving back it is the old current page. When going back, the remaining
                // pages turn from the nearest one outward.
                pageAnimationsList.removeAt(pageAnimationsList.size - 1)
                if (!forward) {
                    pageAnimationsList.reverse()
                }
                var delay: Long = 0
                for (pageIndex in pageAnimationsList) {
                    // Each page starts 30 ms after the previous one.
                    delay = startPageAnimation(newIndex, delay, targetAngle, pageIndex)
                }
                selectPage(newIndex, true)
                flipState = FlipState.ANIMATING
                flipAdapter!!.finishUpdate(this)
            }
        }
    }

    /**
     * Restarts the page's angle animator toward targetAngle after the given delay and returns the
     * delay for the next page. It returns 0 when the page has no loaded wrapper.
     */
    private fun startPageAnimation(
        newIndex: Int,
        delay: Long,
        targetAngle: Float,
        pageIndex: Int
    ): Long {
        var delay = delay
        val page = findPageWrapper(items[pageIndex])
        if (page != null) {
            val animator = page.angleAnimator()
            animator.startDelay = delay
            animator.duration = PAGE_ANIMATION_DURATION
            animator.setFloatValues(targetAngle)
            addProgressUpdate(false, animator, flipProgressListeners, pageIndex)
            animator.start()
            delay += 30
            if (pageIndex == newIndex) {
                animator.addListener(OverFlipAnimationListener(this, animator))
            }
            return delay
        }
        return 0
    }

    /**
     * -2 releases every page and clears the selection, and -1 selects the start over-flip page.
     * Any other index is loaded, set as the adapter's primary item and announced to listeners when
     * it changed. Whenever the selected wrapper changes, the new one gets the paging flag and the
     * old one is disabled.
     */
    internal fun selectPage(index: Int, animated: Boolean) {
        synchronized(this) {
            val prevPage = currentPage
            val pageChanged = index != currentIndex
            currentIndex = index
            when (index) {
                // -2: no page selected, all pages are released
                -2 -> {
                    destroyItems()
                    currentItem = null
                    currentPage = null
                    updateDrawingOrder()
                }
                // -1: the start over-flip page is selected
                -1 -> {
                    currentItem = startOverFlipPage
                    currentPage = startOverFlipPage
                    updateDrawingOrder()
                }
                else -> {
                    currentItem = instantiatePage(index)
                    currentPage = findPageWrapper(currentItem)
                    currentItem?.let { item ->
                        flipAdapter?.setPrimaryItem(this, index, item)
                    }
                    updateDrawingOrder()
                    if (pageChanged) {
                        for (pageSelectedListener in pageSelectedListeners) {
                            pageSelectedListener.invoke(index, animated)
                        }
                    }
                }
            }
            if (prevPage !== currentPage) {
                FlipUtil.setPageEnabled(currentPage, flipEnabled)
                FlipUtil.setPageEnabled(prevPage, false)
            }
        }
    }

    /**
     * Only loaded pages are changed; for others the call does nothing.
     */
    private fun setPageAngle(i: Int, angle: Float) {
        val item = items[i]
        if (item != null) {
            findPageWrapper(item)?.let { page ->
                page.endAngle = angle
            }
        }
    }

    /**
     * Replaces any earlier start page. The new page rests at pi, turned away before page 0, and is
     * added through super because this class's addView overloads are blocked or wrap their
     * argument.
     */
    fun setOverFlipStartPage(
        overFlipStartPage: View,
        startOverFlipListener: OnOverFlipListener?
    ) {
        if (startOverFlipPage != null) {
            super.removeView(startOverFlipPage)
        }
        this.startOverFlipListener = startOverFlipListener
        startOverFlipPage = PageWrapper(overFlipStartPage, true)
        startOverFlipPage!!.setOrientation(orientation)
        startOverFlipPage!!.startAngle = Math.PI.toFloat()
        super.addView(startOverFlipPage, -1, generateDefaultLayoutParams())
        val firstItem = items[0]
        if (firstItem != null) {
            startOverFlipPage?.neighbor = findPageWrapper(firstItem)
        }
        updateDrawingOrder()
    }

    /**
     * Replaces any earlier end page. Its previousPageAngle is 0 so it stays hidden behind the last
     * page, which gets it as its neighbor when loaded.
     */
    fun setOverFlipEndPage(
        overFlipEndPage: View,
        endOverFlipListener: OnOverFlipListener?
    ) {
        if (endOverFlipPage != null) {
            super.removeView(endOverFlipPage)
        }
        this.endOverFlipListener = endOverFlipListener
        endOverFlipPage = PageWrapper(overFlipEndPage, true)
        endOverFlipPage!!.setOrientation(orientation)
        endOverFlipPage!!.previousPageAngle = 0f
        super.addView(endOverFlipPage, -1, generateDefaultLayoutParams())
        val lastItem = items[pageCount - 1]
        if (lastItem != null) {
            findPageWrapper(lastItem)?.neighbor = endOverFlipPage
        }
        updateDrawingOrder()
    }

    fun addPageSelectedListener(listener: (page: Int, animated: Boolean) -> Unit) {
        pageSelectedListeners += listener
    }

    @Synchronized
    fun addFlipStateListener(listener: (state: FlipState) -> Unit) {
        flipStateListeners += listener
    }

    @Synchronized
    fun removeFlipStateListener(listener: (state: FlipState) -> Unit) {
        flipStateListeners -= listener
    }

    @Synchronized
    fun addFlipProgressListener(listener: (progress: Float, prevPage: Int, newPage: Int) -> Unit) {
        flipProgressListeners += listener
    }

    /**
     * Every wrapper's animator carries animationEndListener.
     */
    fun addPage(child: View, isFlipable: Boolean) {
        val newPage = PageWrapper(child, isFlipable)
        newPage.angleAnimator().addListener(animationEndListener)
        super.addView(newPage, -1, generateDefaultLayoutParams())
    }

    /**
     * Delays the pressed state of children so that a drag that becomes a flip does not first show
     * a press.
     */
    override fun shouldDelayChildPressedState(): Boolean {
        return true
    }

    /**
     * Stops further input for this gesture and picks a resting angle. The page stays at 0 on the
     * last page or beyond. It turns to pi from the start over-flip page. On a forced fling faster
     * than minFlingVelocity, it stays if the finger moves down or right. Otherwise it stays if the
     * page is turned less than halfway. Turning to pi selects the next page. For example,
     * releasing slowly at an angle of 1.8 turns the page to pi and selects currentIndex + 1.
     */
    private fun settleFlip(forceFlipAnimation: Boolean) {
        touchLocked = true
        val velocity = currentVelocity
        val absoluteVeloicity = abs(currentVelocity)
        val currentPage = currentPage
        val currentPageIndex = currentIndex
        val targetIsEndPage: Boolean
        targetIsEndPage = if (currentPageIndex >= pageCount - 1) {
            true
        } else if (currentPageIndex == -1) {
            false
        } else if (forceFlipAnimation && absoluteVeloicity > minFlingVelocity) {
            velocity > 0
        } else {
            if (currentPage != null && currentPage.startAngle < PI.toFloat() / 2) true else false
        }
        val targetAngle = if (targetIsEndPage) 0f else Math.PI.toFloat()
        val animateFlip = currentPage != null && targetAngle != currentPage.startAngle
        if (currentPage != null && animateFlip) {
            val animator = currentPage.angleAnimator()
            animator.duration =
                if (orientation == Orientation.VERTICAL) MAX_ANIMATION_DURATION else 550
            animator.startDelay = 0
            animator.setFloatValues(targetAngle)
            addProgressUpdate(targetIsEndPage, animator, flipProgressListeners, currentIndex)
            animator.start()
            flipState = FlipState.ANIMATING
        }
        if (!targetIsEndPage) {
            selectPage(currentIndex + 1, true)
        }
        // When the page already rests at its target angle, no animator runs, so the view goes IDLE
        // here.
        if (!animateFlip) {
            flipState = FlipState.IDLE
        }
    }

    /**
     * Linear search through the children, skipping the over-flip pages and asking the adapter
     * whether a child's page belongs to the given object. It returns null with no adapter or a
     * null object.
     */
    internal fun findPageWrapper(obj: Any?): PageWrapper? {
        if (flipAdapter != null && obj != null) {
            for (i in 0 until childCount) {
                val child = getChildAt(i)
                if (child !== startOverFlipPage && child !== endOverFlipPage) {
                    val childPage = child as PageWrapper
                    if (childPage.page != null && flipAdapter!!.isViewFromObject(
                            childPage.page!!,
                            obj
                        )
                    ) {
                        return childPage
                    }
                }
            }
        }
        return null
    }

    companion object {
        private const val PAGE_ANIMATION_DURATION: Long = 600
        private const val MAX_ANIMATION_DURATION: Long = 350
        private const val MIN_ANGLE_THRESHOLD = 0.3f
        private const val MAX_SIMULTANEOS_ANIMATIONS = 3
        private const val LOG_LIMIT_RAD = 1.3962634404500325

        /**
         * Hit-tests from the top-most child down, shifting the point by the group's scroll offset
         * and each child's position, and returns true if any view under the point can scroll. dd
         * is passed to canScrollVertically or canScrollHorizontally, whose sign selects the
         * direction.
         */
        private fun canScrollChild(v: View?, vertical: Boolean, dd: Int, x: Int, y: Int): Boolean {
            if (v is ViewGroup) {
                val group = v
                val scrollX = group.scrollX
                val scrollY = group.scrollY
                var i = group.childCount - 1
                while (i >= 0) {
                    val child = group.getChildAt(i)
                    if (x + scrollX >= child.left && x + scrollX < child.right && y + scrollY >= child.top && y + scrollY < child.bottom && canScrollChild(
                            child,
                            vertical,
                            dd,
                            x + scrollX - child.left,
                            y + scrollY - child.top
                        )
                    ) {
                        return true
                    }
                    i--
                }
            }
            return if (vertical) v?.canScrollVertically(dd) ?: false else v?.canScrollHorizontally(dd) ?: false
        }

        /**
         * Clears the update listeners left from any earlier run, so a reused animator does not
         * report stale indexes. The new page is the current index when the page stays at rest, and
         * the next index otherwise.
         */
        private fun addProgressUpdate(
            targetIsEndPage: Boolean,
            animator: ObjectAnimator,
            flipProgressListeners: List<(Float, Int, Int) -> Unit>,
            currentPageIndex: Int
        ) {
            animator.removeAllUpdateListeners()
            if (flipProgressListeners.isNotEmpty()) {
                val newPage = if (targetIsEndPage) currentPageIndex else currentPageIndex + 1
                animator.addUpdateListener(
                    ProgressUpdateListener(
                        flipProgressListeners,
                        targetIsEndPage,
                        currentPageIndex,
                        newPage
                    )
                )
            }
        }
    }
}
