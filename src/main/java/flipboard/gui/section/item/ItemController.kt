package flipboard.gui.section.item

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.observeOnMainThread
import app.ui.setTextOrHide
import flipboard.app.R
import flipboard.app.screenshot.FlipView2
import flipboard.gui.FLMediaView
import flipboard.gui.FlipStartedFilter
import flipboard.gui.section.AvatarLoader
import flipboard.gui.section.PageCounter
import flipboard.gui.section.SectionPagerAdapter
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageManager
import flipboard.util.bindToView

/**
 * A storyboard: a series of stories shown one at a time in one page element. A tap on the
 * "next" control moves to the following story (and counts as a horizontal page change); a tap on
 * the story opens it, a tap on its flip control flips it into a magazine.
 */
class ItemController(context: Context) : FrameLayout(context), CarouselItem {
    override var item: FeedItem? = null
        private set
    override val view: View
        get() = this

    var section: Section? = null
        private set

    var sectionViewUsageTracker: PageCounter? = null
    private var viewFlags: SectionPagerAdapter.ItemViewFlags? = null
    private var onItemClick: View.OnClickListener? = null
    private var onHorizontalPageChange: () -> Unit = {}
    private var stories: List<FeedItem> = emptyList()
    private var storyIndex = 0

    /** The story shown now, which the click listener opens. */
    private val storyView: View
        get() = findViewById(R.id.item_storyboard_story)

    /** The stories on show, shown again after an item action ([Stories.refresh]). */
    internal val itemActionView = Stories()

    /** Told when one of the app's page flips starts ([Stories.onFlipStarted]). */
    internal val flipListener: Stories
        get() = itemActionView

    init {
        inflate(context, R.layout.item_storyboard, this)
        findViewById<View>(R.id.item_storyboard_next).setOnClickListener { showStory(storyIndex + 1) }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Both streams end when the storyboard leaves the window.
        FlipView2.events().filter(FlipStartedFilter).bindToView(this).subscribe(FlipEventConsumer(this))
        FlipboardManager.instance.user.itemActions.events().observeOnMainThread().bindToView(this).subscribe(ItemActionConsumer(this))
    }

    fun setViewFlags(flags: SectionPagerAdapter.ItemViewFlags) {
        viewFlags = flags
    }

    fun setListeners(onClickListener: View.OnClickListener, onHorizontalPageChange: () -> Unit) {
        onItemClick = onClickListener
        this.onHorizontalPageChange = onHorizontalPageChange
        storyView.setOnClickListener(onClickListener)
    }

    override fun bind(section: Section?, item: FeedItem?) {
        this.section = section
        this.item = item
        itemActionView.refresh(false)
    }

    private fun showStory(index: Int) {
        if (stories.isEmpty()) return
        val wrapped = index % stories.size
        if (wrapped != storyIndex) {
            onHorizontalPageChange()
        }
        storyIndex = wrapped
        val story = stories[wrapped]
        val image = findViewById<FLMediaView>(R.id.item_storyboard_image)
        image.reset()
        ImageManager.createLoader(context).image(story.availableImage).into(image)
        findViewById<TextView>(R.id.item_storyboard_title).setTextOrHide(story.strippedTitle ?: story.title)
        findViewById<TextView>(R.id.item_storyboard_attribution).setTextOrHide(AvatarLoader.buildAttribution(context, section, story, 0, true, false, true))
        storyView.tag = story
        findViewById<View>(R.id.item_storyboard_flip).setOnClickListener(SectionLinkClickListener(this, story, this))
        story.let { sectionViewUsageTracker?.onItemDisplayed(section ?: return, it, "storyboard") }
    }

    inner class Stories {
        /**
         * Shows the stories again, leaving out those the user has hidden or muted since; the story
         * shown stays when [keepStory] and it is still there, else the first one shows.
         */
        fun refresh(keepStory: Boolean) {
            val shown = stories.getOrNull(storyIndex)
            stories = item?.items.orEmpty().ifEmpty { listOfNotNull(item) }.filterNot { section?.isMutedItem(it) == true }
            storyIndex = if (keepStory) stories.indexOf(shown).coerceAtLeast(0) else 0
            storyView.visibility = if (stories.isEmpty()) View.GONE else View.VISIBLE
            showStory(storyIndex)
        }

        /** A page flip that starts takes the storyboard back to its first story. */
        fun onFlipStarted() = refresh(false)
    }
}
