/*
 * Feeds a ListView with the rows of one content guide page. Each item is sorted into one of four
 * row types, and the ListView then hands back a recycled row of that same type for reuse. Sections
 * are shown as a plain text row, as a row of tiles, or as a paged carousel that can turn its own
 * pages on a timer. Every tap goes through open, which needs a section's remote id before it can
 * open anything.
 */
package flipboard.gui

import android.content.Context
import android.support.v4.view.PagerAdapter
import android.support.v4.view.ViewPager
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.LinearLayout
import android.widget.TextView
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.section.SectionNavigator
import flipboard.model.Brick
import flipboard.model.CarouselCard
import flipboard.model.ConfigSection
import flipboard.model.ContentDrawerListItem
import flipboard.model.ContentDrawerListItemHeader
import flipboard.model.DualBrick
import flipboard.model.TripleBrick

/**
 * The rows of one page of the content guide: headers, sections, rows of section tiles (bricks) and
 * the spotlight carousel. Tapping a section or a tile opens that section.
 */
class ExploreListAdapter(private val activity: FlipboardActivity, navFrom: String?) : BaseAdapter() {

    /**
     * The source name passed on when a section opens; it is "explore" when none is given.
     */
    private val navFrom = navFrom ?: "explore"
    private var items: List<ContentDrawerListItem> = emptyList()

    /** The spotlight carousel of this page, once its row has been shown. */
    var carousel: SpotlightCarousel? = null
        /**
         * The carousel from the last carousel row built or reused, so a caller can start or stop
         * its auto-scroll.
         */
        private set

    fun setItems(items: List<ContentDrawerListItem>) {
        this.items = items
        notifyDataSetChanged()
    }

    override fun getCount(): Int = items.size

    override fun getItem(position: Int): ContentDrawerListItem = items[position]

    override fun getItemId(position: Int): Long = position.toLong()

    /**
     * Must equal the number of codes getItemViewType returns (0 to 3), so that a recycled
     * convertView always has the layout its row type expects.
     */
    override fun getViewTypeCount(): Int = 4

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // Checked in order: a ConfigSection with a brick becomes a tile row (2), while a
        // ConfigSection without one, or any other item, falls through to the plain row (3).
        return when {
            item is ContentDrawerListItemHeader -> 0
            item is CarouselCard -> 1
            item is ConfigSection && item.brick != null -> 2
            else -> 3
        }
    }

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        val item = items[position]
        return when (getItemViewType(position)) {
            0 -> (convertView ?: LayoutInflater.from(activity).inflate(R.layout.content_drawer_row_header, parent, false)).apply {
                findViewById<FLStaticTextView>(R.id.title).setText((item as ContentDrawerListItemHeader).title ?: "")
            }
            1 -> ((convertView as? SpotlightCarousel) ?: SpotlightCarousel(activity)).apply {
                setSections((item as CarouselCard).sections.orEmpty())
                carousel = this
            }
            // A convertView that is not a LinearLayout is dropped and a new one is made.
            2 -> brickRow(item as ConfigSection, convertView as? LinearLayout ?: LinearLayout(activity))
            else -> sectionRow(item as? ConfigSection, convertView ?: LayoutInflater.from(activity).inflate(R.layout.content_drawer_row_default, parent, false))
        }
    }

    private fun sectionRow(section: ConfigSection?, row: View): View {
        row.findViewById<FLStaticTextView>(R.id.toptext).setText(section?.title ?: "")
        row.findViewById<FLStaticTextView>(R.id.bottomtext).setText(section?.description ?: "")
        row.findViewById<View>(R.id.follow_button).visibility = View.GONE
        // A row with no section shows empty texts and does nothing when tapped.
        row.setOnClickListener { section?.let { open(it) } }
        return row
    }

    /** One tile per section of the brick: the section itself, then those merged into its row. */
    private fun brickRow(section: ConfigSection, row: LinearLayout): View {
        val brick = section.brick
        // Example: a TripleBrick whose columns both hold sections gives three tiles, each a third
        // of the row's width. A missing brick, or a brick with no section, adds no tile.
        val sections = listOf(section) + when (brick) {
            is DualBrick -> listOf(brick.childBrick)
            is TripleBrick -> listOf(brick.secondColumn, brick.thirdColumn)
            else -> emptyList<Brick?>()
        }.mapNotNull { it?.section }
        // A recycled row still holds the tiles of its last section, so they are cleared before new
        // ones are added.
        row.removeAllViews()
        val height = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 96f, activity.resources.displayMetrics).toInt()
        for (tileSection in sections) {
            val tile = TextView(activity)
            tile.text = tileSection.title
            tile.gravity = Gravity.BOTTOM or Gravity.START
            // Padding is an eighth of the 96dp tile height, which is 12dp.
            tile.setPadding(height / 8, height / 8, height / 8, height / 8)
            tile.setTextColor(activity.resources.getColor(R.color.white))
            tile.setBackgroundResource(R.color.toc_tile_placeholder_1)
            tile.setOnClickListener { open(tileSection) }
            row.addView(tile, LinearLayout.LayoutParams(0, height, 1f).apply { setMargins(2, 2, 2, 2) })
        }
        return row
    }

    private fun open(section: ConfigSection) {
        // A section with no remote id cannot be opened, so the tap is ignored.
        val remoteId = section.remoteid ?: return
        SectionNavigator.fromSectionId(remoteId, section.feedType, section.title, section.service, section.imageURL).openSection(activity, navFrom)
    }

    /**
     * The spotlight sections, one page each, turned on by themselves while auto-scroll runs.
     */
    inner class SpotlightCarousel(context: Context) : ViewPager(context) {
        private var sections: List<ConfigSection> = emptyList()
        private var periodMs = 0L
        private val turn = Runnable {
            if (sections.isNotEmpty()) {
                // Wraps around to the first page: with 3 sections, page 2 goes to page 0.
                currentItem = (currentItem + 1) % sections.size
            }
            // Each turn posts the next one, so paging continues until periodMs is 0.
            scheduleTurn()
        }

        init {
            layoutParams = android.widget.AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160f, context.resources.displayMetrics).toInt())
        }

        fun setSections(sections: List<ConfigSection>) {
            this.sections = sections
            // Each call sets a new adapter, so the pages are built again for the new sections.
            adapter = object : PagerAdapter() {
                override fun getCount(): Int = sections.size

                // instantiateItem returns the page view itself, so a view matches only by
                // identity.
                override fun isViewFromObject(view: View, obj: Any): Boolean = view === obj

                override fun instantiateItem(container: ViewGroup, position: Int): Any {
                    val page = TextView(context)
                    page.text = sections[position].title
                    page.gravity = Gravity.CENTER
                    page.setBackgroundResource(R.color.toc_tile_placeholder_2)
                    page.setOnClickListener { open(sections[position]) }
                    container.addView(page)
                    return page
                }

                override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
                    container.removeView(obj as View)
                }
            }
        }

        fun startAutoScroll(periodMs: Long) {
            // Clears any turn already posted, so calling this twice never leaves two timers
            // running.
            stopAutoScroll()
            this.periodMs = periodMs
            scheduleTurn()
        }

        fun stopAutoScroll() {
            // Zeroing the period stops a turn that is already running from posting the next one.
            periodMs = 0
            removeCallbacks(turn)
        }

        private fun scheduleTurn() {
            if (periodMs > 0) {
                postDelayed(turn, periodMs)
            }
        }
    }
}
