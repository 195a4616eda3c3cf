/*
 * Shows a feed item that links to a section, with a tile image, title, optional byline and
 * description, a follow button for the linked section, and an item action bar. bind fills all of
 * these from the item and from the section it is shown in. setIsFullBleed and setTopOffset both
 * set only the content container's top padding, so whichever runs last wins. The item getter needs
 * an earlier bind with a non-null section and item.
 */
package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import flipboard.app.R
import app.ui.StringFormatter
import flipboard.gui.FLMediaView
import flipboard.gui.FLTextView
import flipboard.gui.FollowButton
import flipboard.gui.bindViewProperty
import flipboard.gui.section.ItemActionBar
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageManager

class SectionLinkItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet
) : FrameLayout(context, attrs), CarouselItem {
    private lateinit var feedItem: FeedItem

    private val image: FLMediaView by bindViewProperty(R.id.section_link_image)
    private val name: FLTextView by bindViewProperty(R.id.section_link_name)
    private val author: FLTextView by bindViewProperty(R.id.section_link_author)
    private val description: FLTextView by bindViewProperty(R.id.section_link_description)
    private val followButton: FollowButton by bindViewProperty(R.id.follow_button)
    private val itemActionBar: ItemActionBar by bindViewProperty(R.id.item_action_bar)
    private val contentContainer: ViewGroup by bindViewProperty(R.id.section_link_content)

    override fun bind(section: Section?, item: FeedItem?) {
        // If either argument is null, the view's content and feedItem stay unchanged.
        section ?: return
        item ?: return
        feedItem = item

        ImageManager.createLoader(context)
                .load(item.section?.tileImage)
                .into(image)

        name.text = item.title
        if (item.authorDisplayName != null) {
            author.text = StringFormatter.format(resources.getString(R.string.toc_magazine_byline), item.authorDisplayName)
            author.visibility = View.VISIBLE
        } else {
            author.visibility = View.GONE
        }
        val detailSectionLink = item.detailSectionLink
        val descriptionText = item.section?.description
        if (descriptionText != null) {
            description.text = descriptionText
            description.visibility = View.VISIBLE
        } else {
            description.visibility = View.GONE
        }

        followButton.isGravityCentered = true
        followButton.setInverted(true)
        // The follow button acts on the user's section for detailSectionLink, not on the section
        // passed to bind; when the item has a flint ad, its metric values are attached to that
        // section first.
        val sectionByLink = FlipboardManager.instance.user.getSectionForLink(detailSectionLink)

        val ad = item.flintAd

        if (ad != null) {
            sectionByLink.setAdMetrics(ad.metricValues)
        }

        followButton.section = sectionByLink
        followButton.ad = ad

        itemActionBar.bind(section, item)
        itemActionBar.setInverted(true)
    }

    override fun setActionClickListener(key: Int, onClickListener: OnClickListener?) {
        getActionView(key)?.setOnClickListener(onClickListener)
    }

    /**
     * Always true, whatever value setIsFullBleed is given.
     */
    override val isFullBleed: Boolean = true

    fun setIsFullBleed(isFullBleed: Boolean) {
        // The header padding equals the action bar height only when full bleed is requested and
        // isNotDesktop is true; otherwise it is 0.
        val headerBarHeight = if (isFullBleed && FlipboardManager.instance.isNotDesktop) {
            resources.getDimensionPixelSize(R.dimen.action_bar_height)
        } else {
            0
        }

        contentContainer.setPadding(0, headerBarHeight, 0, 0)
    }

    override fun setTopOffset(topPadding: Int): Boolean {
        // Replaces any padding set by setIsFullBleed and reports that the offset was applied.
        contentContainer.setPadding(0, topPadding, 0, 0)
        return true
    }

    /**
     * Returns the tappable view indicated by [key], or null if there is no such view.
     */
    fun getActionView(key: Int): View? =
            when (key) {
                // Only key 0 maps to a view, the one itemActionBar.findFlipButtonView returns; any
                // other key yields null, so setActionClickListener does nothing for it.
                0 -> itemActionBar.findFlipButtonView(key)
                else -> null
            }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // Runs after the child views exist, so the follow button can be tagged with its source
        // here.
        followButton.from = "section_item"
    }

    override val view: View
        get() = this

    override val item: FeedItem
        get() = feedItem
}
