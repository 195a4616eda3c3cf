package flipboard.gui.section.item

import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import app.ui.setTextOrHide
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.gui.section.AvatarLoader
import flipboard.gui.section.PageCounter
import flipboard.gui.section.SectionPagerAdapter
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.ImageManager

/**
 * A storyboard: a series of stories shown one at a time in one page element. A tap on the
 * "next" control moves to the following story (and counts as a horizontal page change); a tap on
 * the story opens it.
 */
class ItemController(context: Context) : FrameLayout(context), CarouselItem {
    override var item: FeedItem? = null
        private set
    override val view: View
        get() = this

    var section: Section? = null
        private set
    val activity: FlipboardActivity?
        get() = context as? FlipboardActivity

    var sectionViewUsageTracker: PageCounter? = null
    private var viewFlags: SectionPagerAdapter.ItemViewFlags? = null
    private var onItemClick: View.OnClickListener? = null
    private var onHorizontalPageChange: () -> Unit = {}
    private var stories: List<FeedItem> = emptyList()
    private var storyIndex = 0

    /** The story shown now, which the click listener opens. */
    val itemActionView: View
        get() = findViewById(R.id.item_storyboard_story)

    init {
        inflate(context, R.layout.item_storyboard, this)
        findViewById<View>(R.id.item_storyboard_next).setOnClickListener { showStory(storyIndex + 1) }
    }

    fun setViewFlags(flags: SectionPagerAdapter.ItemViewFlags) {
        viewFlags = flags
    }

    fun setListeners(onClickListener: View.OnClickListener, onHorizontalPageChange: () -> Unit) {
        onItemClick = onClickListener
        this.onHorizontalPageChange = onHorizontalPageChange
        itemActionView.setOnClickListener(onClickListener)
    }

    override fun bind(section: Section?, item: FeedItem?) {
        this.section = section
        this.item = item
        stories = item?.items.orEmpty().ifEmpty { listOfNotNull(item) }
        storyIndex = 0
        showStory(0)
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
        itemActionView.tag = story
        story.let { sectionViewUsageTracker?.onItemDisplayed(section ?: return, it, "storyboard") }
    }
}
