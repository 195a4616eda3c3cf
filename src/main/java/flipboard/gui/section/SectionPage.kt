/*
 * Lays out one page as a stack: an optional toolbar header, an optional topic or group header
 * under it, then the content views placed in the fractional areas of the group's template for the
 * current orientation. Views are added in order through addItem or addItemView, and the i-th
 * content view takes the i-th area. onMeasure and onLayout work out the same margin and content
 * box, so the two must stay in step. dispatchDraw draws the last-update text and separator lines
 * on top of the children. The header's subscriptions update the title and the report-user entry
 * while the page is shown.
 */
package flipboard.gui.section

import android.content.Context
import android.content.res.Configuration
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.support.v7.widget.Toolbar
import android.text.format.DateUtils
import android.view.View
import android.view.ViewGroup
import app.ui.ViewRecycler
import app.ui.getColorCompat
import flipboard.app.R
import flipboard.gui.actionbar.FLToolbar
import flipboard.gui.section.header.TopicHeaderView
import flipboard.gui.community.CommunityGroupHeaderView
import flipboard.gui.section.item.CarouselItem
import flipboard.model.FeedItem
import flipboard.service.AdMetricsTracker
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.bindToView
import app.ui.observeOnMainThread
import java.util.concurrent.atomic.AtomicInteger

/**
 * One page of a flipping section: the section's header on top and the page's items placed in
 * the areas of the page's template (see [Group]).
 *
 * A full-bleed page lets its items use the whole page, with the header drawn over them.
 */
open class SectionPage(
    context: Context,
    val group: Group,
    val section: Section,
    private val usageTracker: PageCounter?,
    private val navFrom: String
) : ViewGroup(context) {

    /**
     * Stays null until setupHeader builds a header. It stays null when the group hides the header
     * (except on loading pages) or when the created header has no toolbar.
     */
    var headerView: SectionHeaderView? = null
        private set

    /** The header below the toolbar of a topic's or a group's first page. */
    private var topicHeader: View? = null

    /**
     * Each added CarouselItem, in order; updateFeedItems rebinds these. Views added only through
     * addItemView are not listed here.
     */
    private val items = mutableListOf<CarouselItem>()
    /**
     * Every content view in the order it was added; a view's index is also the index of its
     * template area.
     */
    private val contentViews = mutableListOf<View>()
    /**
     * Starts at zero; this class never changes it, and other code reaches it through
     * flintImpressions.
     */
    private val flintImpressionCount = AtomicInteger()
    /**
     * Zero means no time is known, and drawOverlay then draws nothing.
     */
    private var lastUpdateTime = 0L
    /**
     * Full-bleed gives a zero margin, makes contentTop zero so the header sits over the items, and
     * turns off the overlay text and separators.
     */
    private var fullBleed = false
    /**
     * Takes precedence over fullBleed in the margin: the margin becomes two itemSpaces.
     */
    private var fullMargin = false
    private var inverted = false
    private var imagePage = false
    private var videoPage = false
    private var audioPage = false
    private var sectionTilePage = false
    private var alwaysHideSeparator = false
    /**
     * The gap between items: one itemSpace is the normal page margin, and half of one insets each
     * side of a partial area.
     */
    private val itemSpace = resources.getDimensionPixelSize(R.dimen.item_space)
    /**
     * Shared by the update-time text and the separator lines; its color is set before each use.
     */
    private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        textSize = resources.getDimension(R.dimen.section_item_text_excerpt)
    }

    init {
        // Clears the ViewGroup default of not drawing itself, so the page draws like a plain view.
        setWillNotDraw(false)
        setBackgroundColor(context.getColorCompat(R.color.white))
        // Ad events go to a FlintAdImpressionConsumer that holds this page; the subscription is
        // bound to the page with bindToView.
        AdMetricsTracker.adEvents.events().bindToView(this).subscribe(FlintAdImpressionConsumer(this))
    }

    /**
     * Adds the view of the next item of the group and shows that item in it.
     */
    fun addItem(item: CarouselItem) {
        // The n-th added item is bound to the group's n-th feed item. For example, when two items
        // already exist, group.items[2] is bound. If the group has fewer feed items, the item
        // stays unbound.
        val feedItem = group.items.getOrNull(items.size)
        if (feedItem != null) {
            item.bind(section, feedItem)
        }
        // Added even when unbound, so positions in items keep matching positions in group.items.
        items.add(item)
        addItemView(item.view)
    }

    /**
     * Adds a view that takes the next area of the page.
     */
    fun addItemView(view: View) {
        (view.parent as? ViewGroup)?.removeView(view)
        // The view was detached from any old parent above, because addView fails for a child that
        // already has one. Its position in contentViews picks its template area.
        contentViews.add(view)
        addView(view)
    }

    /**
     * Builds the header: the section title (tapping it calls [mastheadClickListener]) and the
     * section menu, handled by [menuItemClickListener]. Nothing is built when the group hides the
     * header.
     */
    fun setupHeader(
        mastheadClickListener: View.OnClickListener,
        menuItemClickListener: Toolbar.OnMenuItemClickListener,
        showLabels: Boolean,
        hasFullBleed: Boolean,
        viewPool: ViewRecycler?
    ) {
        // A loading page always gets a header, even when its group hides it.
        if (group.hideHeader && group.pageType != Group.Type.LOADING) {
            return
        }
        val header = SectionHeaderView.create(context, viewPool)
        // Without a toolbar, nothing is added and headerView stays null.
        val toolbar = header.toolbar ?: return
        updateTitle(this, toolbar, section)
        toolbar.titleView?.setOnClickListener(mastheadClickListener)
        // Removes entries a reused toolbar may still carry before this section's entries are
        // added.
        toolbar.menu.clear()
        populateMenu(toolbar)
        toolbar.addOnMenuItemClickListener(menuItemClickListener)
        if (showLabels && section.isCommunity) {
            toolbar.showSectionLabel(section, navFrom)
        }
        // The header is inverted on an inverted page, or on a full-bleed page when hasFullBleed is
        // set.
        toolbar.setInverted(inverted || (hasFullBleed && fullBleed))
        toolbar.titleView?.id = R.id.header_title
        // A toolbar may come from another page: its follow button shows only on a topic's first page.
        toolbar.setFollowButtonVisibility(View.GONE)
        // A topic or group header exists here only if setupForTopic or setupForCommunity ran
        // first. setupForTopic binds the follow button itself when it runs later.
        if (topicHeader != null) {
            toolbar.setFollowButtonSection(section, navFrom)
        }
        // Set only once the toolbar is known to exist, so headerView's toolbar is non-null after a
        // successful setup.
        headerView = header
        addView(header)
        // The title and the report-user entry are updated on the main thread because they change
        // views.
        section.itemEvents.events().bindToView(this).observeOnMainThread().subscribe(SectionTitleUpdater(this))
        Section.sectionEventsBus.events().bindToView(this).filter(MetaModifiedFilter(this)).observeOnMainThread().subscribe(ReportUserUpdater(this))
    }

    /**
     * Entries are added in a fixed order, each one only for the matching section kind and user
     * relation.
     */
    private fun populateMenu(toolbar: FLToolbar) {
        val user = FlipboardManager.instance.user
        toolbar.addMenuItem(R.id.section_to_top, context.getString(R.string.section_menu_to_top))
        toolbar.addMenuItem(R.id.section_share_section, context.getString(R.string.share_button))
        if (section.canFlipInto(user)) {
            toolbar.addMenuItem(R.id.section_flip_into, context.getString(R.string.section_menu_flip_into))
        }
        toolbar.addMenuItem(R.id.section_open_search, context.getString(R.string.section_menu_search))
        // A member posts in a group; the presenter first asks others to join.
        if (section.isCommunity) {
            toolbar.addMenuItem(R.id.menu_flip_compose, context.getString(R.string.section_menu_post))
        }
        // Synthetic sections get neither offline sync nor the density override.
        if (!section.isSynthetic) {
            toolbar.addMenuItem(R.id.section_sync_offline, context.getString(R.string.section_menu_sync_offline))
        }
        if (section.isMagazine && section.isUserInSection(user)) {
            toolbar.addMenuItem(R.id.section_edit_magazine, context.getString(R.string.edit_button))
        }
        // A contributor (not the author) may leave the magazine; leaving looks the user up among its contributors.
        if (section.isMagazine && user.contributorMagazines.any { it.getAuthStrippedRemoteId() == section.remoteId }) {
            section.loadContributors()
            toolbar.addMenuItem(R.id.section_remove_self_as_contributor, context.getString(R.string.action_sheet_remove_self_from_contributors))
        }
        if (!section.isSynthetic) {
            toolbar.addMenuItem(R.id.section_item_prominence_override, context.getString(R.string.prominence_override_density_display))
        }
        // Only another user's profile gets mute, block and report.
        if (section.isProfile && !section.isUserInSection(user)) {
            toolbar.addMenuItem(R.id.section_mute_user, context.getString(R.string.section_menu_mute_user))
            toolbar.addMenuItem(R.id.section_block_user_toggle, context.getString(R.string.section_menu_block_user))
            toolbar.addMenuItem(R.id.section_report_user, reportUserAction())
        }
    }

    /**
     * The title of the "report user" menu entry.
     */
    fun reportUserAction(): String = context.getString(R.string.section_menu_report_user)

    /**
     * Called once all items were added.
     */
    fun finishSetup() {
        // Also invalidates, through setLastUpdateTime. The layout request measures every area now
        // that all content views are present.
        setLastUpdateTime(section.lastUpdateTime)
        requestLayout()
    }

    fun setupForTopic() {
        // Only regular pages get this header, and only once, so repeated calls add nothing.
        if (group.pageType == Group.Type.REGULAR && topicHeader == null) {
            val header = View.inflate(context, R.layout.section_topic_header, null) as TopicHeaderView
            header.setItem(section)
            // A tap on the follower count shows the topic's followers in a sheet.
            TopicHeaderView.followerCountOf(header).setOnClickListener { headerView?.let { ShowSectionInfoAction(it, section).invoke() } }
            topicHeader = header
            addView(header)
        }
        // Runs for any page type and whether or not the header was just added.
        headerView?.toolbar?.setFollowButtonSection(section, navFrom)
    }

    fun setupForPrivateSection() {
        headerView?.toolbar?.setFollowButtonVisibility(View.GONE)
    }

    fun setupForCommunity() {
        headerView?.toolbar?.showSectionLabel(section, navFrom)
        if (group.pageType == Group.Type.REGULAR && topicHeader == null) {
            // Like setupForTopic, this adds at most one header, and only on regular pages.
            topicHeader = CommunityGroupHeaderView(context).also { it.bindSection(section); addView(it) }
        }
    }

    /** The page is a section cover: light header over a full-bleed image. */
    fun applyCoverStyle() {
        // If setupHeader has not run yet, only the page background changes.
        headerView?.setBackgroundColor(Color.TRANSPARENT)
        headerView?.toolbar?.setInverted(true)
        setBackgroundColor(context.getColorCompat(R.color.true_black))
    }

    fun setFullBleed(fullBleed: Boolean) {
        // The margin and contentTop both depend on this flag, so the page is measured again.
        this.fullBleed = fullBleed
        requestLayout()
    }

    fun setFullMargin(fullMargin: Boolean) {
        this.fullMargin = fullMargin
        requestLayout()
    }

    fun setInverted(inverted: Boolean) {
        this.inverted = inverted
        // setupHeader reads this flag too, so a header built later is inverted as well.
        setBackgroundColor(context.getColorCompat(if (inverted) R.color.true_black else R.color.white))
        headerView?.toolbar?.setInverted(inverted)
    }

    fun setImagePage(imagePage: Boolean) {
        this.imagePage = imagePage
    }

    fun setVideoPage(videoPage: Boolean) {
        this.videoPage = videoPage
    }

    fun setAudioPage(audioPage: Boolean) {
        this.audioPage = audioPage
    }

    fun setSectionTilePage(sectionTilePage: Boolean) {
        this.sectionTilePage = sectionTilePage
    }

    fun setAlwaysHideSeperator(alwaysHide: Boolean) {
        alwaysHideSeparator = alwaysHide
        // The separators are drawn in dispatchDraw, so only a redraw is needed.
        invalidate()
    }

    fun setHeaderBackground(color: Int) {
        headerView?.setBackgroundColor(color)
    }

    /**
     * Shows when the section was last updated, at the bottom of the page.
     */
    open fun setLastUpdateTime(time: Long) {
        lastUpdateTime = time
        invalidate()
    }

    open fun drawOverlay(canvas: Canvas, textPaint: Paint) {
        // Skipped when no time is set, on full-bleed pages, and on pages without content.
        if (lastUpdateTime <= 0 || fullBleed || contentViews.isEmpty()) {
            return
        }
        // Relative time at minute resolution against the current clock, such as "5 minutes ago".
        val text = DateUtils.getRelativeTimeSpanString(lastUpdateTime, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString()
        textPaint.color = context.getColorCompat(if (inverted) R.color.text_lightgray else R.color.gray_medium)
        textPaint.textAlign = Paint.Align.CENTER
        // The baseline sits one descent plus half an itemSpace above the bottom. For example,
        // height 1000, descent 6 and itemSpace 16 give a baseline of 986.
        canvas.drawText(text, width / 2f, height - textPaint.descent() - itemSpace / 2f, textPaint)
    }

    open fun clearContent() {
        // Only the content views are removed; the toolbar header and the topic header stay.
        contentViews.forEach { removeView(it) }
        contentViews.clear()
        items.clear()
    }

    open fun hasContent(): Boolean = contentViews.isNotEmpty()

    override fun dispatchDraw(canvas: Canvas) {
        // Children are drawn first, so the text and lines end up on top of them.
        super.dispatchDraw(canvas)
        drawOverlay(canvas, overlayPaint)
        // Separators are drawn only between two or more content views, never on full-bleed pages,
        // and never when forced off.
        if (!alwaysHideSeparator && !fullBleed && contentViews.size > 1) {
            overlayPaint.color = context.getColorCompat(R.color.light_opaque)
            // A line is drawn for each visible child whose top is more than one itemSpace below
            // contentTop, which leaves out the first row. It runs along the child's width, centred
            // in the gap above it. For example, with contentTop 100 and itemSpace 16, a child at
            // top 400 gets a line at 392.
            contentViews.forEach { child ->
                if (child.visibility == View.VISIBLE && child.top > contentTop() + itemSpace) {
                    canvas.drawLine(child.left.toFloat(), child.top - itemSpace / 2f, child.right.toFloat(), child.top - itemSpace / 2f, overlayPaint)
                }
            }
        }
    }

    /**
     * Reads measured heights, so it is only valid after the headers are measured, which onMeasure
     * does first.
     */
    private fun contentTop(): Int = if (fullBleed) 0 else (headerView?.measuredHeight ?: 0) + (topicHeader?.measuredHeight ?: 0)

    private val portrait: Boolean
        get() = resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val width = MeasureSpec.getSize(widthMeasureSpec)
        val height = MeasureSpec.getSize(heightMeasureSpec)
        // The header may take at most the page height.
        headerView?.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST))
        // The topic header always gets the fixed estimated height.
        topicHeader?.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(resources.getDimensionPixelSize(R.dimen.topic_header_estimated_height), MeasureSpec.EXACTLY))
        // Must come after the header measures above, since it reads their heights.
        val top = contentTop()
        // For example, width 1080 and itemSpace 16 with no flags give a margin of 16 and a
        // contentWidth of 1048.
        val margin = if (fullMargin) itemSpace * 2 else if (fullBleed) 0 else itemSpace
        val contentWidth = (width - 2 * margin).coerceAtLeast(0)
        val contentHeight = (height - top - 2 * margin).coerceAtLeast(0)
        // The areas are looked up per orientation and indexed like contentViews.
        val areas = group.template.getAreas(portrait)
        contentViews.forEachIndexed { i, child ->
            val area = areas.getOrNull(i)
            // For example, contentWidth 1048 and an area width of 0.5 give 524; itemSpaceFor then
            // takes 16, leaving 508.
            val childWidth = if (area == null) contentWidth else (contentWidth * area.getWidth(portrait)).toInt()
            val childHeight = if (area == null) contentHeight else (contentHeight * area.getHeight(portrait)).toInt()
            child.measure(
                MeasureSpec.makeMeasureSpec((childWidth - itemSpaceFor(area)).coerceAtLeast(0), MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec((childHeight - itemSpaceFor(area)).coerceAtLeast(0), MeasureSpec.EXACTLY)
            )
        }
        setMeasuredDimension(width, height)
    }

    /**
     * An area that covers the full width and height gets no gap, and so does a view without an
     * area. Any other area loses one itemSpace, which onLayout splits as half on each side.
     */
    private fun itemSpaceFor(area: flipboard.model.SectionPageTemplate.Area?): Int =
        if (area == null || (area.getWidth(portrait) >= 1f && area.getHeight(portrait) >= 1f)) 0 else itemSpace

    /**
     * Repeats onMeasure's margin and content box; the child sizes come from that pass.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        val width = r - l
        val height = b - t
        val top = contentTop()
        val margin = if (fullMargin) itemSpace * 2 else if (fullBleed) 0 else itemSpace
        val contentWidth = (width - 2 * margin).coerceAtLeast(0)
        val contentHeight = (height - top - 2 * margin).coerceAtLeast(0)
        val areas = group.template.getAreas(portrait)
        contentViews.forEachIndexed { i, child ->
            val area = areas.getOrNull(i)
            // For example, a margin of 16, a contentWidth of 1048 and an area x of 0.5 give left
            // 540, before the inset.
            val left = margin + if (area == null) 0 else (contentWidth * area.x).toInt()
            val childTop = top + margin + if (area == null) 0 else (contentHeight * area.getY(portrait)).toInt()
            val inset = itemSpaceFor(area) / 2
            child.layout(left + inset, childTop + inset, left + inset + child.measuredWidth, childTop + inset + child.measuredHeight)
        }
        // Headers are laid out from the top edge; on full-bleed pages the content also starts at
        // zero, so the header covers it.
        headerView?.let { it.layout(0, 0, width, it.measuredHeight) }
        topicHeader?.let {
            // The topic header sits directly under the toolbar header, or at the top when there is
            // none.
            val headerBottom = headerView?.measuredHeight ?: 0
            it.layout(0, headerBottom, width, headerBottom + it.measuredHeight)
        }
    }

    companion object {
        /**
         * Shows the current title of [section] in [toolbar].
         */
        @JvmStatic
        fun updateTitle(page: SectionPage, toolbar: FLToolbar?, section: Section) {
            // Does nothing when toolbar is null.
            toolbar?.title = section.displayTitle
        }

        /**
         * Binds again the items of [page] that are in [items] (e.g. with new commentary).
         */
        @JvmStatic
        fun updateFeedItems(page: SectionPage, items: List<FeedItem>) {
            // Feed items without an id are dropped from the match set.
            val ids = items.mapNotNull { it.id }.toSet()
            page.items.forEach { itemView ->
                val current = itemView.item
                // Unbound items (no current item) are skipped.
                if (current != null && current.id in ids) {
                    // With duplicate ids, the first given item that has the id is used.
                    itemView.bind(page.section, items.first { it.id == current.id })
                }
            }
        }

        /** The number of impressions logged for the flint ad of the page. */
        @JvmStatic
        fun flintImpressions(page: SectionPage): AtomicInteger = page.flintImpressionCount
    }
}
