/*
 * Shows a card of up to five follow suggestions, taken from a section's recommendation items minus
 * ones the user already follows, under a titled header. onFinishInflate builds five hidden rows
 * once, and bind fills them in order from a shared NextRecommendationSupplier. onMeasure then
 * hides rows that do not fit the height, and onLayout stacks the header and rows downward.
 * onPageVisibilityChanged logs the display with the filled-row count and stamps the section's
 * last-shown time.
 */
package flipboard.gui.community

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.R
import app.util.pages.PageItem
import flipboard.gui.MarginLayoutGroup
import flipboard.gui.bindViewProperty
import flipboard.gui.bindViewResIdLazy
import flipboard.gui.section.PageCounter
import flipboard.gui.section.item.CarouselItem
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

class FollowDiscoveryListView(context: Context, attrs: AttributeSet) : MarginLayoutGroup(context, attrs), CarouselItem, PageItem {

    private val headerContainer: View by bindViewProperty(R.id.follow_discovery_list_header)
    private val headerTextView: TextView by bindViewProperty(R.id.actionbar_franchise_title)
    private val recommendationViews: MutableList<FollowDiscoveryItemView> = mutableListOf()
    private val childViewMargin: Int by bindViewResIdLazy(R.dimen.comments_view_margin_half)
    private val space: Int by bindViewResIdLazy(R.dimen.item_space)

    override var item: FeedItem? = null
        private set
    private var section: Section? = null

    private var shownCount = 0
    var sectionViewUsageTracker: PageCounter? = null

    override fun onFinishInflate() {
        super.onFinishInflate()
        val moreText = findViewById<View>(R.id.actionbar_franchise_more_text)
        moreText.visibility = View.GONE
        headerTextView.text = context.getString(R.string.follow_discovery_title).toUpperCase()
        headerTextView.visibility = View.VISIBLE
        // The rows are made once here; bind only fills or hides them, so at most five suggestions
        // appear at a time.
        for (i in 1..5) {
            val view = FollowDiscoveryItemView(context)
            recommendationViews.add(view)
            addView(view)
            // The first row gets extra top spacing below the header: with a margin of 8 and a
            // space of 4 it gets 12, and the others get 8.
            val viewTopMargin = if (i == 1) childViewMargin + space else childViewMargin
            // The cast relies on addView having given the row MarginLayoutParams; the existing
            // left and right margins are kept.
            view.layoutParams = (view.layoutParams as ViewGroup.MarginLayoutParams).apply {
                setMargins(leftMargin, viewTopMargin, rightMargin, childViewMargin)
            }
            view.visibility = View.GONE
        }
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val paddingTop = paddingTop
        val paddingLeft = paddingLeft
        val availableWidth = r - l - paddingRight
        // childBottom is the running top edge, and each call's result is added to it so the next
        // child starts below the previous one.
        var childBottom = paddingTop
        childBottom += layoutVerticalTop(headerContainer, childBottom, paddingLeft, availableWidth, Gravity.CENTER)
        for (childView in recommendationViews) {
            childBottom += layoutVerticalTop(childView, childBottom, paddingLeft, availableWidth, Gravity.CENTER)
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val availableWidth = View.MeasureSpec.getSize(widthMeasureSpec)
        val availableHeight = View.MeasureSpec.getSize(heightMeasureSpec)
        var remainingHeight = availableHeight - paddingTop - paddingBottom

        measureChildView(headerContainer, widthMeasureSpec, heightMeasureSpec)
        remainingHeight -= heightWithMargins(headerContainer)

        for (childView in recommendationViews) {
            measureChildWithMargins(childView, widthMeasureSpec, 0, heightMeasureSpec, 0)
            val margin = heightWithMargins(childView)
            // A row stays only if bind made it visible and its height fits what remains; otherwise
            // it becomes GONE until the next bind. With 300 left and rows of 120, rows one and two
            // fit (300, 180, 60) and the rest are hidden.
            if (childView.visibility == View.VISIBLE && remainingHeight >= margin) {
                remainingHeight -= margin
            } else {
                childView.visibility = View.GONE
            }
        }
        setMeasuredDimension(availableWidth, availableHeight)
    }

    override fun bind(section: Section?, item: FeedItem?) {
        this.item = item
        this.section = section
        // item and section are stored even when section is null; in that case the rows keep their
        // earlier state.
        if (section == null) return
        // A suggestion is dropped only if the user has a matching section marked as following; an
        // unknown remoteId is kept.
        val recommendationItems = section.recommendationItems.filter {
            val recommendedSection = FlipboardManager.instance.user.findSection(it.remoteId)
            val isFollowing = recommendedSection?.isFollowing ?: false
            return@filter !isFollowing
        }

        // Example: with three unfollowed items, rows one to three are filled, rows four and five
        // stay GONE, and shownCount ends at 3.
        val recommendationPool = NextRecommendationSupplier(recommendationItems.iterator())
        shownCount = 0
        for (view in recommendationViews) {
            view.visibility = View.GONE
            recommendationPool()?.let {
                view.visibility = View.VISIBLE
                view.setItem(it)
                // The action shares this pool, so any item it draws later comes after the ones
                // already placed.
                view.onFollow = FollowDiscoveryItemAction(view, this, recommendationPool, section)
                // shownCount goes up once per row that got an item, and each bind resets it.
                shownCount++
            }
        }
    }

    override val view: View
        get() = this

    override fun canScroll(direction: Int): Boolean {
        return false
    }

    /**
     * Logging needs both item and section, while the last-shown time needs only section; the
     * return value is just isVisible.
     */
    override fun onPageVisibilityChanged(isVisible: Boolean): Boolean {
        item?.let {
            if (isVisible) {
                section?.let { s -> sectionViewUsageTracker?.trackItemDisplayed(s, it, "pageboxList", "recommended_profiles", shownCount) }
            }
        }
        if (isVisible) {
            section?.let {
                it.meta2.lastShownFollowDiscoveryTimeMillis = System.currentTimeMillis()
            }
        }
        return isVisible
    }

    override fun setActionClickListener(actionId: Int, listener: View.OnClickListener?) {

    }
}
