/*
 * Shows a feed item as a stacked card: an optional child carousel view on top and, below it, a
 * horizontal RecyclerView of the item's similar stories. bind must run before item is read, since
 * it sets the lateinit fields and attaches the adapter, layout manager and spacing decoration.
 * onMeasure sizes the list first and gives the child whatever height is left. onLayout then
 * records where the list starts, so that onInterceptTouchEvent leaves touches on the list to the
 * list.
 */
package flipboard.gui.section.item

import android.content.Context
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import flipboard.app.R
import app.util.view.HighlightableView
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.bindViewProperty
import flipboard.gui.section.PageCounter
import flipboard.gui.section.SimilarStoryAdapter
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.activity

class RoundUpItemView(context: Context) : MarginLayoutGroup(context), CarouselItem, HighlightableView {

    /**  set from the outside */
    lateinit var section: Section
    lateinit var feedItem: FeedItem

    var adapter: SimilarStoryAdapter? = null
    /**
     * Top edge of the list relative to this view, set in onLayout and read by
     * onInterceptTouchEvent; it stays 0 until the first layout.
     */
    private var recyclerTop = 0
    private var recyclerLeft = 0
    private var childView: CarouselItem? = null
    /**
     * Kept so that a rebind removes the previous decoration instead of stacking a second one.
     */
    private var spaceDecoration: RecyclerView.ItemDecoration? = null

    init {
        LayoutInflater.from(context).inflate(R.layout.item_round_up, this)
    }

    private val recyclerView: RecyclerView by bindViewProperty(R.id.similar_items_recycler_view)

    var sectionViewUsageTracker: PageCounter? = null

    override fun isItemSelected(itemClickType: Int): Boolean {
        return false
    }

    override fun bind(section: Section?, item: FeedItem?) {
        // A null section or item leaves the view unchanged; if no bind ever succeeded, reading
        // item throws because feedItem is still uninitialized.
        section ?: return
        item ?: return
        this.section = section
        this.feedItem = item

        val context = context

        adapter = SimilarStoryAdapter(context, section, item.similarItems ?: emptyList())
        recyclerView.layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        val spaceBetweenItems = resources.getDimensionPixelSize(R.dimen.item_space)
        spaceDecoration?.let { recyclerView.removeItemDecoration(it) }
        spaceDecoration = RoundUpHorizontalSpaceItemDecoration(spaceBetweenItems).also { recyclerView.addItemDecoration(it) }

        recyclerView.adapter = adapter
    }

    override val item: FeedItem
        get() = feedItem

    override val view: RoundUpItemView
        get() = this

    override fun isCollapsible(): Boolean {
        return false
    }

    /**
     * Down and move events that fall on the horizontal list are never intercepted here
     */
    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {

        val actionMasked = ev.actionMasked
        val x = ev.x
        val y = ev.y

        // recyclerLeft is always 0, so only the y test decides: with the view 800 px tall and the
        // list 200 px, touches at y 600 or further down are left to the list.
        return if (actionMasked == 0 && x >= recyclerLeft && y >= recyclerTop) {
            false
        } else if (actionMasked == MotionEvent.ACTION_MOVE && x >= recyclerLeft && y >= recyclerTop) {
            false
        } else {
            super.onInterceptTouchEvent(ev)
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {

        val layoutLeft = paddingLeft
        val layoutRight = r - l - paddingRight
        val gravity = Gravity.CENTER

        // The child is placed from the top padding, and the value returned for it becomes the
        // list's top, so the list sits directly under the child.
        val childTop = MarginLayoutGroup.layoutVerticalTop(childView?.view, paddingTop, layoutLeft, layoutRight, gravity)
        MarginLayoutGroup.layoutVerticalTop(recyclerView, childTop, layoutLeft, layoutRight, gravity)
        // Measured up from this view's bottom edge, so the touch check treats the lowest
        // list-height band of the view as the list.
        recyclerTop = b - t - recyclerView.measuredHeight
        recyclerLeft = 0
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val width = View.MeasureSpec.getSize(widthMeasureSpec)
        val height = View.MeasureSpec.getSize(heightMeasureSpec)

        setMeasuredDimension(width, height)

        val childWidthMeasureSpec = widthMeasureSpec
        val childHeightMeasureSpec = heightMeasureSpec
        measureChildView(recyclerView, childWidthMeasureSpec, childHeightMeasureSpec)

        // The child gets the remaining height: with an 800 px spec and a list of 200 px plus 20 px
        // of margins, the child is measured exactly 580 px tall.
        val childHeight = height - MarginLayoutGroup.heightWithMargins(recyclerView)

        val childViewWidthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY)
        val childViewHeightMeasureSpec = View.MeasureSpec.makeMeasureSpec(childHeight, View.MeasureSpec.EXACTLY)
        measureChildView(childView?.view, childViewWidthMeasureSpec, childViewHeightMeasureSpec)
    }

    fun setChildView(childViewHolder: CarouselItem) {
        childView = childViewHolder
        addView(childViewHolder.view)
    }

    override fun setItemClickListener(itemClickType: Int, onClickListener: View.OnClickListener) {
        // Forwarded to the child view; with no child set, the listener is dropped.
        childView?.setActionClickListener(itemClickType, onClickListener)
    }

    override fun setHighlighted(highlighted: Boolean): Boolean {
        if (highlighted) {
            // Gesture handling is turned off while the view is highlighted and restored when the
            // highlight ends; the argument is returned unchanged.
            activity.setGestureHandlingEnabled(false)
        } else {
            activity.resetGestureHandling()
        }
        return highlighted
    }

    class RoundUpHorizontalSpaceItemDecoration(private val spacing: Int) : RecyclerView.ItemDecoration() {

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            // Both sides get the spacing, so adjacent items are 2 × spacing apart and the first
            // and last items are inset by spacing; with spacing 8, the gap is 16.
            outRect.left = spacing
            outRect.right = spacing
        }
    }
}
