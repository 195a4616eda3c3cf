/*
 * Shows the header of a profile feed. Views are looked up once at construction, and the three
 * count views are wired to the action handler in init. bind then fills the avatar, name and
 * description from the section of a SectionHeaderItem.
 */
package app.packageitem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.ui.setTextOrHide
import flipboard.app.R
import flipboard.gui.FLMediaView
import flipboard.gui.section.AvatarLoader

/**
 * The header of a profile feed: avatar, name, description and the counts of magazines,
 * followers and favorites, each opening its list.
 */
class FeedProfileViewHolder(
    parent: ViewGroup,
    private val actionHandler: PackageSectionView.ActionHandler
) : PackageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.package_header_profile, parent, false)) {

    private val avatar: FLMediaView = itemView.findViewById(R.id.package_header_profile_avatar)
    private val name: TextView = itemView.findViewById(R.id.package_header_profile_name)
    private val description: TextView = itemView.findViewById(R.id.package_header_profile_description)
    private val magazines: View = itemView.findViewById(R.id.package_header_profile_magazines)
    private val followers: View = itemView.findViewById(R.id.package_header_profile_followers)
    private val favorites: View = itemView.findViewById(R.id.package_header_profile_favorites)
    /**
     * Read once and passed to loadAvatar, so the avatar is loaded at its on-screen pixel size.
     */
    private val avatarSize = itemView.resources.getDimensionPixelSize(R.dimen.package_header_profile_avatar_size)

    init {
        // Listeners are set here rather than in bind, so a reused holder never stacks them. Each
        // sends a fixed key to onUrlClicked, whatever item is bound.
        magazines.setOnClickListener { actionHandler.onUrlClicked("magazineCount") }
        followers.setOnClickListener { actionHandler.onUrlClicked("follower") }
        favorites.setOnClickListener { actionHandler.onUrlClicked("favorite") }
    }

    override fun bind(packageItem: PackageItem) {
        // Any other PackageItem throws ClassCastException, so only SectionHeaderItem rows may be
        // routed to this holder.
        val section = (packageItem as SectionHeaderItem).section
        val title = section.displayTitle
        // The holder is reused across bindings, so the avatar is reset before each new load.
        avatar.reset()
        AvatarLoader.loadAvatar(itemView.context, title, section.meta2.authorImage?.smallURL, avatar, avatarSize, 0)
        name.text = title
        // When the section has no description, the view is hidden and its row collapses.
        description.setTextOrHide(section.meta2.description)
    }
}
