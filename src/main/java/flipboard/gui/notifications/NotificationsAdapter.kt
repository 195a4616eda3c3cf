/*
 * Backs the notifications ListView with a list of NotificationItem rows, each carrying an integer
 * type from 0 to 4 that ListView uses to recycle views per kind. getView builds or reuses a row
 * and, for notification rows, binds the item's feedItem through a ViewHolder kept in the view's
 * tag. When the loading row is bound, it asks FeedUpdater to fetch more of the notifications
 * section. The unread dot is driven by a stored read timestamp, held as a long preference on the
 * global shared prefs; updateNewestReadNotificationTimestamp only moves it forward. setItems
 * replaces the whole list and redraws.
 */
package flipboard.gui.notifications

import android.content.Context
import android.text.SpannableStringBuilder
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.ui.getColorCompat
import app.ui.longPref
import app.ui.setTextOrHide
import flipboard.gui.FLMediaView
import flipboard.gui.FLTextView
import flipboard.gui.FollowButton
import flipboard.gui.section.AttributionBadgeView
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.SharedPrefsProvider
import flipboard.util.ImageManager
import flipboard.util.FLTextUtil
import flipboard.util.TimeFormatter

internal class NotificationsAdapter(val context: Context) : BaseAdapter() {
    private val items = ArrayList<NotificationItem>()

    /**
     * Compared directly against feedItem.dateCreated, so it must be in the same units; rows newer
     * than this value show the unread indicator.
     */
    private var newestReadNotificationTimestamp by SharedPrefsProvider.getGlobalSharedPrefs().longPref()

    override fun getCount(): Int {
        return items.size
    }

    override fun getItem(position: Int): NotificationItem {
        return items[position]
    }

    override fun getItemId(position: Int): Long {
        // Ids are plain positions, so they change whenever setItems reorders the list.
        return position.toLong()
    }

    /**
     * Must stay one more than the highest type that getItemViewType can return (currently 0 to 4),
     * since ListView keeps a recycle bin per type; a new row type needs this raised.
     */
    override fun getViewTypeCount(): Int {
        return 5
    }

    override fun getItemViewType(position: Int): Int {
        return getItem(position).type
    }

    /**
     * A type outside 0 to 4 matches no branch and returns the convertView it was given unchanged.
     */
    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View? {
        var convertView = convertView
        val item = getItem(position)
        // View types: 0 notification, 1 header, 2 loading row, 3 shared with you, 4 network error
        when (item.type) {
            0 -> {
                val viewHolder: ViewHolderNotification
                val currentItem = item.feedItem
                if (convertView != null) {
                    viewHolder = convertView.tag as ViewHolderNotification
                    // Clears the recycled image view first, so a row reused from another
                    // notification does not keep its old picture when the new one has none.
                    viewHolder.itemImage.reset()
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.content_drawer_row_notification, parent, false)
                    viewHolder = ViewHolderNotification(convertView)
                    convertView.tag = viewHolder
                }
                val type = currentItem.notificationType
                // Every branch sets all four of image, badge, reply button and follow button, so
                // visibilities left by a recycled row never leak into the new one; types not
                // listed here (follow, sharedwith, acceptedYourInvite) take the final branch.
                if (type == NotificationType.TYPE_COMMENT.typeName) {
                    viewHolder.itemImage.visibility = View.GONE
                    viewHolder.attributionBadge.visibility = View.VISIBLE
                    viewHolder.attributionBadge.setAttribution(AttributionBadgeView.AttributionType.COMMENT)
                    viewHolder.followButton.visibility = View.GONE
                    val referredByItems = currentItem.referredByItems
                    // Reply is shown only when there is at least one referred-by item, because
                    // ReferredByClickListener opens element 0.
                    if (referredByItems != null && !referredByItems.isEmpty()) {
                        viewHolder.replyButton.visibility = View.VISIBLE
                        viewHolder.replyButton.setOnClickListener(ReferredByClickListener(referredByItems, this, currentItem))
                    } else {
                        viewHolder.replyButton.visibility = View.GONE
                    }
                } else if (type == NotificationType.TYPE_FOLLOW_YOU.typeName) {
                    viewHolder.itemImage.visibility = View.GONE
                    viewHolder.attributionBadge.visibility = View.GONE
                    viewHolder.replyButton.visibility = View.GONE
                    val sectionLinks = currentItem.sectionLinks
                    if (sectionLinks != null && !sectionLinks.isEmpty()) {
                        viewHolder.followButton.visibility = View.VISIBLE
                        // The follow button targets only the first section link.
                        viewHolder.followButton.setSection(FlipboardManager.instance.user.getSectionForLink(sectionLinks[0]))
                    } else {
                        viewHolder.followButton.visibility = View.GONE
                    }
                } else if (type == NotificationType.TYPE_ADD.typeName ||
                        type == NotificationType.TYPE_RETWEET.typeName) {
                    viewHolder.itemImage.visibility = View.VISIBLE
                    viewHolder.attributionBadge.visibility = View.VISIBLE
                    viewHolder.attributionBadge.setAttribution(AttributionBadgeView.AttributionType.ADD)
                    viewHolder.replyButton.visibility = View.GONE
                    viewHolder.followButton.visibility = View.GONE
                } else if (type == NotificationType.TYPE_LIKE.typeName) {
                    viewHolder.itemImage.visibility = View.VISIBLE
                    viewHolder.attributionBadge.visibility = View.VISIBLE
                    viewHolder.attributionBadge.setAttribution(AttributionBadgeView.AttributionType.LIKE)
                    viewHolder.replyButton.visibility = View.GONE
                    viewHolder.followButton.visibility = View.GONE
                } else {
                    viewHolder.itemImage.visibility = View.VISIBLE
                    viewHolder.attributionBadge.visibility = View.GONE
                    viewHolder.replyButton.visibility = View.GONE
                    viewHolder.followButton.visibility = View.GONE
                }
                // Image URL order: the first referred-by item's imageUrl, then the content image's
                // best-fit URL at the square row icon size if that was null.
                var itemImageUrl: String? = null
                val referredByItems = currentItem.referredByItems
                if (referredByItems != null && !referredByItems.isEmpty()) {
                    itemImageUrl = referredByItems[0].imageUrl
                }
                val feedImageSize = context.resources.getDimensionPixelSize(R.dimen.row_icon_size_notification)
                if (itemImageUrl == null) {
                    val contentImage = currentItem.contentImage
                    if (contentImage != null) {
                        itemImageUrl = contentImage.getBestFitUrl(feedImageSize, feedImageSize)
                    }
                }
                // The image loads only if the type branch left it visible and a URL was found;
                // otherwise it is hidden, so a like with no referred items and no content image
                // collapses its image slot.
                if (viewHolder.itemImage.visibility == View.VISIBLE && itemImageUrl != null) {
                    ImageManager.createLoader(context)
                            .load(itemImageUrl)
                            .into(viewHolder.itemImage)
                } else {
                    viewHolder.itemImage.visibility = View.GONE
                }

                ImageManager.createLoader(context)
                        .circle()
                        .placeholder(R.drawable.avatar_default)
                        .load(currentItem.authorImage)
                        .into(viewHolder.avatar)

                // Null text becomes empty; the author's display name is then bolded where it
                // occurs in that text, and a space plus the gray age text is appended.
                val spannable = SpannableStringBuilder(currentItem.text ?: "")
                FLTextUtil.applyStyleToSubstring(spannable, currentItem.authorDisplayName, FlipboardManager.instance.getFontByName("bold"))
                // dateCreated is multiplied by 1000 before formatting, for example 1500 becomes
                // 1500000.
                FLTextUtil.appendColoredText(spannable,
                        " " + TimeFormatter.formatAgeText(context, currentItem.dateCreated * 1000, true).toString(),
                        context.getColorCompat(R.color.text_lightgray))

                viewHolder.textView.text = spannable
                viewHolder.titleView.setTextOrHide(currentItem.contentTitle)
                // The comparison is strict: with a stored timestamp of 100, an item at 100 hides
                // the dot and one at 101 shows it. INVISIBLE keeps the dot's space so row text
                // does not shift.
                viewHolder.indicatorView.visibility = if (currentItem.dateCreated > newestReadNotificationTimestamp)
                    View.VISIBLE
                else
                    View.INVISIBLE
            }
            // The inflated header root is cast to FLTextView, so the header layout must have that
            // view as its root.
            1 -> {
                val headerViewHolder: ViewHolderHeader
                if (convertView != null) {
                    headerViewHolder = convertView.tag as ViewHolderHeader
                } else {
                    convertView = LayoutInflater.from(context).inflate(R.layout.content_drawer_row_header, parent, false)
                    headerViewHolder = ViewHolderHeader(convertView as FLTextView)
                    convertView.tag = headerViewHolder
                }
                headerViewHolder.title.text = item.title
            }
            // Binding the loading row is what triggers paging: each time it is drawn and the
            // section already has items, more are requested.
            2 -> {
                val feedSection = FlipboardManager.instance.user.notificationsSection
                if (feedSection.hasItems()) {
                    FeedUpdater.loadMoreItems(feedSection)
                }
                if (convertView == null) {
                    convertView = LayoutInflater.from(context).inflate(R.layout.content_drawer_row_loading, parent, false)
                }
            }

            // Shared-with-you and network-error rows are static layouts with nothing to bind.
            3 -> if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.notifications_shared_with_you_row, parent, false)
            }
            4 -> if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.notifications_network_error, parent, false)
            }
        }
        return convertView
    }

    /**
     * Only notification rows and the shared-with-you row respond to taps; headers, loading and
     * error rows are disabled.
     */
    override fun isEnabled(position: Int): Boolean {
        val viewType = getItemViewType(position)
        return viewType == 3 || viewType == 0
    }

    /**
     * The entries are copied into the adapter's own list, so later changes to the caller's list
     * have no effect until the next call.
     */
    fun setItems(items: List<NotificationItem>) {
        this.items.clear()
        this.items.addAll(items)
        notifyDataSetChanged()
    }

    /**
     * The timestamp only moves forward: with 200 stored, a call with 150 changes nothing and skips
     * the redraw.
     */
    fun updateNewestReadNotificationTimestamp(timestamp: Long) {
        if (timestamp > newestReadNotificationTimestamp) {
            newestReadNotificationTimestamp = timestamp
            notifyDataSetChanged()
        }
    }

    class ViewHolderHeader(view: View) {
        val title: TextView

        init {
            this.title = view.findViewById(R.id.title)
        }
    }

    /**
     * Caches the row's child lookups so recycled notification rows are bound without repeated
     * findViewById calls.
     */
    class ViewHolderNotification(view: View) {
        val avatar: ImageView
        val indicatorView: View
        val attributionBadge: AttributionBadgeView
        val titleView: TextView
        val textView: TextView
        val itemImage: FLMediaView
        val replyButton: View
        val followButton: FollowButton

        init {
            this.avatar = view.findViewById(R.id.row_notification_author_avatar)
            this.indicatorView = view.findViewById(R.id.row_notification_indicator_view)
            this.attributionBadge = view.findViewById(R.id.row_notification_attribution_badge)
            this.titleView = view.findViewById(R.id.row_notification_title_text)
            this.textView = view.findViewById(R.id.row_notification_text)
            this.itemImage = view.findViewById(R.id.row_notification_item_image)
            this.replyButton = view.findViewById(R.id.row_notification_reply_button)
            this.followButton = view.findViewById(R.id.row_notification_follow_button)
            // Set once per holder, since every notification row's follow button reports the same
            // source.
            this.followButton.from = "notification_list"
        }
    }

    /**
     * typeName values are matched against feedItem.notificationType strings in getView and in
     * NotificationsListView's click handling.
     */
    enum class NotificationType private constructor(var typeName: String) {
        TYPE_ACCEPTED_YOUR_INVITE("acceptedYourInvite"),
        TYPE_ADD("addedPost"),
        TYPE_COMMENT("comment"),
        TYPE_FOLLOW("follow"),
        TYPE_FOLLOW_YOU("followYou"),
        TYPE_LIKE("like"),
        TYPE_RETWEET("retweet"),
        TYPE_SHARED_WITH("sharedwith")
    }
}
