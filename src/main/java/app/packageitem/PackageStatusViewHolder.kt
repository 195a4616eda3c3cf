/*
 * Shows a status post as a small package card. create inflates the layout and calls the private
 * constructor. The constructor looks up the child views and attaches the click listeners once.
 * bind then fills those views from a PackageStatusItem each time the holder is given an item. The
 * action handler passed in is shared by the click listeners, the link spans in the text and
 * getActionHandler.
 */
package app.packageitem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.R
import app.ui.StringFormatter
import app.ui.getColorCompat
import app.ui.setTextOrHide
import flipboard.gui.BadgeIconView
import flipboard.gui.FLMediaView
import flipboard.util.ImageManager
import flipboard.util.applyLinkSpans
import flipboard.util.formatAbsoluteDate

class PackageStatusViewHolder private constructor(view: View, private val actionHandler: PackageSectionView.ActionHandler) : PackageViewHolder(view) {
    private val statusNumberView: TextView = view.findViewById(R.id.package_item_status_number)
    private val statusTextView: TextView = view.findViewById(R.id.package_item_status_text)
    private val statusTimestampView: TextView = view.findViewById(R.id.package_item_status_timestamp)
    private val authorContainer: View = view.findViewById(R.id.package_item_status_author_container)
    private val avatarView: FLMediaView = view.findViewById(R.id.package_item_status_avatar)
    private val badgeView: BadgeIconView = view.findViewById(R.id.package_item_status_badge)
    private val authorView: TextView = view.findViewById(R.id.package_item_status_author)
    private val usernameView: TextView = view.findViewById(R.id.package_item_status_username)
    private val overflowView: View = view.findViewById(R.id.package_item_status_overflow)

    init {
        view.setOnClickListener(PostShareClickListener(this, view))
        authorContainer.setOnClickListener(AuthorSectionClickListener(this))
        overflowView.setOnClickListener(PostActionClickListener(this, view))
    }

    /**
     * Written only by bind, so reading it before the first bind throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var statusItem: PackageStatusItem

    fun getActionHandler() = actionHandler

    override fun bind(packageItem: PackageItem) {
        // The cast throws ClassCastException if this holder is bound to any other item type.
        val item = packageItem as PackageStatusItem
        this.statusItem = item

        statusNumberView.setTextOrHide(item.indexLabel)

        // Text
        val context = itemView.context
        // A null text becomes an empty string. Taps on the section links are routed through
        // LinkClickAdapter to the action handler.
        statusTextView.text = applyLinkSpans(
                text = item.text ?: "",
                links = item.sectionLinks,
                currentAccentColor = context.getColorCompat(R.color.brand_red),
                onClickLink = LinkClickAdapter(actionHandler)
        )

        // Timestamp
        statusTimestampView.text = item.dateCreated?.let { formatAbsoluteDate(it, context) }

        // Badge
        val serviceIcon = item.serviceIcon
        // Visibility is set on both branches, so rebinding a reused holder never leaves the
        // previous item's badge showing. The icon and its tint both come from the same service
        // icon.
        if (serviceIcon == null) {
            badgeView.visibility = View.GONE
        } else {
            badgeView.visibility = View.VISIBLE
            badgeView.setImageResource(serviceIcon.iconResId)
            badgeView.setColor(context.getColorCompat(serviceIcon.colorResId))
        }

        // Avatar
        ImageManager.createLoader(context).newRequest().placeholder(R.drawable.avatar_default).load(item.authorImage).into(avatarView)

        // Author names
        authorView.text = item.authorDisplayName
        // A username is inserted into the username format string. A null username passes null to
        // setTextOrHide.
        usernameView.setTextOrHide(item.authorUsername?.let {
            StringFormatter.format(context.getString(R.string.flipboard_username_format), it)
        })
    }

    companion object {
        fun create(parent: ViewGroup, actionHandler: PackageSectionView.ActionHandler): PackageStatusViewHolder {
            // The view is inflated against the parent only for layout parameters, with
            // attachToRoot false, so it is not added to the parent here.
            val view = LayoutInflater.from(parent.context).inflate(R.layout.package_item_status_small, parent, false)
            return PackageStatusViewHolder(view, actionHandler)
        }
    }
}
