/*
 * Hosts a RecyclerView inside a SwipeRefreshLayout inside this FrameLayout, and tracks which item
 * holders count as visible, flipping each item view's flag through FlipUtil as that set changes.
 * Callers set the RecyclerView's layout manager and adapter first, then call init(). init() wires
 * the scroll, child-attach, global-layout and adapter observers that feed back into
 * updateVisibleViews and notifyViewInvisible. setActive switches tracking: when inactive, holders
 * in the visible range are marked invisible and scrolling adds none. Visibility bookkeeping
 * asserts it runs on the UI thread.
 */
package flipboard.gui

import android.content.Context
import android.graphics.Rect
import android.support.v4.widget.SwipeRefreshLayout
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import flipboard.app.R
import app.util.ui.ActivePage
import flipboard.flip.FlipUtil
import flipboard.util.FlipboardUtils

class ActivePageRecyclerViewWrapper(context: Context) : FrameLayout(context), ActivePage {
    val swipeRefreshLayout = SwipeRefreshLayout(context).also(::addView)
    val recyclerView = RecyclerView(context).apply {
        id = R.id.activepage_wrapper_recyclerview_id
        swipeRefreshLayout.addView(this)
    }
    /**
     * Holders currently flagged visible. Membership stops repeat setViewVisible calls for the same
     * holder and is what notifyViewInvisible checks before clearing.
     */
    private val visibleHolders: MutableSet<RecyclerView.ViewHolder> = mutableSetOf()
    /**
     * Written only by setActive; while false, updateVisibleViews(true) marks nothing visible.
     */
    private var active: Boolean = false
    /**
     * Lazy, so the layout manager is read after the caller has set it; a non-Linear manager throws
     * ClassCastException on first use, and a later replacement is not seen.
     */
    private val layoutManager: LinearLayoutManager by lazy { recyclerView.layoutManager as LinearLayoutManager }
    /**
     * Receives every touch event through dispatchTouchEvent below.
     */
    val floatingViewCoordinator = FloaterPresenter(this, recyclerView)

    private fun notifyViewVisible(viewHolder: RecyclerView.ViewHolder) {
        FlipboardUtils.assertUiThread("ActivePageRecyclerViewWrapper:notifyViewVisible")
        if (!visibleHolders.contains(viewHolder)) {
            FlipUtil.setViewVisible(viewHolder.itemView, true)
            visibleHolders.add(viewHolder)
        }
    }

    internal val visibleViewsRange: Pair<Int, Int>
        get() {
            val first = layoutManager.findFirstVisibleItemPosition()
            val last = layoutManager.findLastVisibleItemPosition()
            return Pair(first, last)
        }

    /**
     * The FrameLayout's own dispatch is not called, so whether touches reach the RecyclerView
     * depends on handleTouchEvent's handling.
     */
    override fun dispatchTouchEvent(ev: MotionEvent): Boolean = floatingViewCoordinator.handleTouchEvent(ev)

    /**
     * Each call registers another set of observers and listeners, so it is meant to run once after
     * setup.
     */
    fun init() {
        if (recyclerView.layoutManager == null || recyclerView.adapter == null) {
            throw IllegalStateException("Calling init() before setting RecyclerView's Layout Manager and Adapter")
        }
        recyclerView.apply {
            adapter?.registerAdapterDataObserver(ScrollResetObserver(this@ActivePageRecyclerViewWrapper))
            viewTreeObserver.addOnGlobalLayoutListener(SearchResultRow(this@ActivePageRecyclerViewWrapper))
            addOnScrollListener(ActivePageScrollListener(this@ActivePageRecyclerViewWrapper))
            addOnChildAttachStateChangeListener(ActivePageChildAttachListener(this@ActivePageRecyclerViewWrapper))
        }
    }

    /**
     * With visible false, every laid-out holder in the range is cleared regardless of active. With
     * true, nothing happens unless active, and each view's visible share decides its state.
     */
    internal fun updateVisibleViews(visible: Boolean) {
        val visibleRange = visibleViewsRange
        val min = visibleRange.first
        val max = visibleRange.second
        // Either position is -1 when no item is visible, for example with an empty adapter.
        if (min == -1 || max == -1) {
            return
        }
        for (i in min..max) {
            // A position in the range may have no laid-out view, which is skipped.
            val view: View? = layoutManager.findViewByPosition(i)
            if (view != null) {
                val viewHolder = recyclerView.getChildViewHolder(view)
                if (!visible) {
                    notifyViewInvisible(viewHolder)
                } else if (active) {
                    val rect = Rect()
                    view.getLocalVisibleRect(rect)
                    val top = 1
                    val height = view.height
                    val visibleTop = rect.top
                    // Top or bottom edge of the view is clipped
                    val isPartial = visibleTop > 0 && visibleTop < height
                    // True when the bottom edge lies between 1 and height-1, meaning the view is
                    // clipped at the bottom.
                    val isVisible = top <= rect.bottom && height - 1 >= rect.bottom
                    val fullyVisible: Boolean = rect.top == 0 && rect.bottom == view.height
                    // With height 200: rect 50..200 is partial, giving 100*150/200 = 75. Rect
                    // 0..120 clips the bottom, giving 60. Rect 0..200 fully matches, giving 100.
                    // With height 0, both flags are false, so no division happens.
                    val visiblePercent = when {
                        !isPartial && !isVisible -> if (fullyVisible) 100 else 0
                        else -> 100 * rect.height() / view.height
                    }
                    // Any share above zero counts as visible.
                    if (visiblePercent > 0) {
                        notifyViewVisible(viewHolder)
                    } else {
                        notifyViewInvisible(viewHolder)
                    }
                }
            }
        }
    }

    /**
     * Internal so the child-attach listener can call it; a holder not in the set is left alone.
     */
    internal fun notifyViewInvisible(viewHolder: RecyclerView.ViewHolder) {
        FlipboardUtils.assertUiThread("ActivePageRecyclerViewWrapper:notifyViewInvisible")
        if (visibleHolders.contains(viewHolder)) {
            FlipUtil.setViewVisible(viewHolder.itemView, false)
            visibleHolders.remove(viewHolder)
        }
    }

    override fun setActive(active: Boolean): Boolean {
        // Stored before updateVisibleViews, because its visible path reads active.
        this.active = active
        updateVisibleViews(active)
        floatingViewCoordinator.setFloaterShown(active)
        return active
    }
}
