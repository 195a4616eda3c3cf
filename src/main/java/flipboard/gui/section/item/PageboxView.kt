package flipboard.gui.section.item

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.TextView
import app.ui.setTextOrHide
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.gui.section.SectionNavigator
import flipboard.model.FeedItem
import flipboard.model.SidebarGroup
import flipboard.service.Section
import flipboard.util.ImageManager

/**
 * A pagebox: a box of the section's sidebar (e.g. sections to follow) placed on a page. The
 * page's item only names the box (its group id); the box itself is the section's sidebar group
 * of that id.
 */
abstract class PageboxView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : BaseItemView(context, attrs) {

    override fun onBind(section: Section?, item: FeedItem) {
        val group = section?.sidebarGroups2?.firstOrNull { it.groupId == item.groupId } ?: return
        findViewById<TextView?>(R.id.pagebox_title)?.setTextOrHide(group.title)
        onGroup(section, group)
    }

    protected abstract fun onGroup(section: Section, group: SidebarGroup)

    /**
     * A row or tile for one entry of the box: picture, title and description; a tap opens the
     * entry's section.
     */
    protected fun bindEntry(view: View, entry: FeedItem) {
        view.findViewById<TextView>(R.id.pagebox_entry_title).setTextOrHide(entry.title)
        view.findViewById<TextView?>(R.id.pagebox_entry_description)?.setTextOrHide(entry.description)
        view.findViewById<FLMediaView?>(R.id.pagebox_entry_image)?.let {
            it.reset()
            ImageManager.createLoader(context).image(entry.availableImage).into(it)
        }
        view.tag = entry
        view.setOnClickListener {
            val remoteId = entry.remoteid ?: entry.sectionID ?: return@setOnClickListener
            SectionNavigator.fromSectionId(remoteId, entry.section?.feedType, entry.title, entry.service, entry.availableImage?.smallURL)
                .openSection(context, "pagebox")
        }
    }
}
