/*
 * Inflates the header layout, and bind fills the image, title, avatar, byline, timestamp, follow
 * button, subtitle and corner brackets from a CoverPackageItem. The author container's listener is
 * created once in init but reads packageHeader at click time, so it acts on the item bound last. A
 * click before the first bind would reach the uninitialized lateinit. Visibility is set in both
 * branches of the image and avatar checks, so a recycled holder never keeps the previous item's
 * state.
 */
package app.packageitem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.R
import app.ui.getColor
import app.ui.resolveAttrData
import app.ui.setTextOrHide
import flipboard.gui.FLMediaView
import flipboard.gui.FollowButton
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.ImageManager
import flipboard.util.applyLinkSpans
import flipboard.util.buildAuthorByline
import flipboard.util.formatTimestamp

/**
 * ViewHolder for a package's header.
 */
class PackageHeaderViewHolder(
    parent: ViewGroup,
    internal val actionHandler: PackageSectionView.ActionHandler
) : PackageViewHolder(
    LayoutInflater.from(parent.context).inflate(R.layout.package_header, parent, false)
) {
    private val imageContainer: View = itemView.findViewById(R.id.package_header_image_container)
    private val image: FLMediaView = itemView.findViewById(R.id.package_header_image)
    private val title: TextView = itemView.findViewById(R.id.package_header_title)
    private val authorContainer: View = itemView.findViewById(R.id.package_header_author_container)
    private val avatar: FLMediaView = itemView.findViewById(R.id.package_header_avatar)
    private val author: TextView = itemView.findViewById(R.id.package_header_author)
    private val timestamp: TextView = itemView.findViewById(R.id.package_header_timestamp)
    private val followButton: FollowButton = itemView.findViewById(R.id.package_header_author_follow_button)
    private val subtitle: TextView = itemView.findViewById(R.id.package_header_subtitle)
    private val cornerBracketTopLeft: View = itemView.findViewById(R.id.package_header_corner_bracket_top_left)
    private val cornerBracketBottomRight: View = itemView.findViewById(R.id.package_header_corner_bracket_bottom_right)

    /**
     * Replaced on every bind; the link listener reads it when clicked, so bind must have run
     * before any click.
     */
    internal lateinit var packageHeader: CoverPackageItem

    init {
        authorContainer.setOnClickListener(LinkClickListener())
        followButton.setInverted(true)
    }

    override fun bind(packageItem: PackageItem) {
        // Throws ClassCastException if this holder is handed any PackageItem other than a
        // CoverPackageItem.
        packageHeader = packageItem as CoverPackageItem
        val context = itemView.context

        val packageImage = packageHeader.image
        if (packageImage == null) {
            imageContainer.visibility = View.GONE
        } else {
            imageContainer.visibility = View.VISIBLE
            ImageManager.createLoader(context).load(packageHeader.image).into(image)
        }

        title.text = packageHeader.title

        val authorImage = packageHeader.authorImage
        if (authorImage == null) {
            avatar.visibility = View.GONE
        } else {
            avatar.visibility = View.VISIBLE
            // The avatar is cropped to a circle and shows the default avatar drawable while
            // loading.
            ImageManager.createLoader(context)
                    .circleCrop()
                    .placeholder(R.drawable.avatar_default)
                    .load(authorImage)
                    .into(avatar)
        }

        // Throws if the cover's legacyItem is not a FeedItem; both the byline and the author
        // section lookup below need it.
        val feedItem = packageHeader.coverItem.legacyItem as FeedItem
        setTextOrHide(author, buildAuthorByline(feedItem, context, context.resolveAttrData(R.attr.textSecondary), FlipboardManager.instance.medium2))
        // The timestamp is formatted only when dateCreated is non-null; otherwise null reaches
        // setTextOrHide.
        setTextOrHide(timestamp, packageHeader.coverItem.dateCreated?.let { formatTimestamp(it, context) })

        // Null when the feed item has no author section link, which hides the follow button below.
        val section: Section? = feedItem.authorSectionLink?.let { authorSectionLink ->
            FlipboardManager.instance.user.getSection(authorSectionLink)
        }

        // All three must hold: titles shown, an author section found, and that section not yet
        // followed. For example, an author the user already follows leaves the button GONE.
        if (packageHeader.showTitle && section != null && !section.isFollowing) {
            followButton.visibility = View.VISIBLE
            followButton.from = "package_author"
            followButton.section = section
        } else {
            followButton.visibility = View.GONE
        }

        // Link spans in the description use the brand red accent, and link taps reach the action
        // handler through ClickLinkReference.
        setTextOrHide(subtitle, packageHeader.description?.let { applyLinkSpans(it, null, currentAccentColor = getColor(context, R.color.brand_red), onClickLink = ClickLinkReference(actionHandler)) })

        // The inverse of showAuthor: the brackets are visible when the author is not shown and
        // GONE when it is.
        val showBracket = packageHeader.showAuthor.not()
        cornerBracketTopLeft.visibility = if (showBracket) View.VISIBLE else View.GONE
        cornerBracketBottomRight.visibility = if (showBracket) View.VISIBLE else View.GONE
    }

    /**
     * An inner class, so it reads the holder's current packageHeader and actionHandler when
     * clicked rather than at creation.
     */
    inner class LinkClickListener : View.OnClickListener {
        override fun onClick(view: View) {
            packageHeader.authorSectionLink?.let {
                actionHandler.onAuthorSectionLinkClicked(it)
            }
        }
    }
}
