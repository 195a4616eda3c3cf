/*
 * Feeds a RecyclerView a list of user links, plus an optional follower-count row and a trailing
 * loading row. Each item's subhead string picks its row kind: "magazineFollowerCount",
 * "loadingRow", or a normal user row for anything else. Items enter only through appendItems. It
 * removes the trailing placeholder, appends the new links, and adds the placeholder back so it
 * stays last. Binding the loading row fires loadingClickCallback. Tapping a user row hands its
 * link to userClickCallback.
 */
package flipboard.gui.userlist

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R
import app.ui.StringFormatter
import app.ui.setTextOrHide
import flipboard.gui.UsernameTextView
import flipboard.gui.bindViewHolderProperty
import flipboard.gui.bindViewStringLazy
import flipboard.model.FeedSectionLink
import flipboard.util.ImageManager

class UserListAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items: ArrayList<FeedSectionLink> = ArrayList()
    // Marker item kept at the end of the list while more rows are being loaded
    private val loadingPlaceholder = FeedSectionLink()
    /**
     * Both callbacks are optional, and a null callback makes the matching event a no-op.
     */
    var userClickCallback: ((FeedSectionLink) -> Unit)? = null
    var loadingClickCallback: (() -> Unit)? = null

    /**
     * These three values are read only when the follower-count row is bound, so changing them
     * shows only after that row is rebound.
     */
    var username: String? = "user"
    var isOwnProfile: Boolean = true
    var followerCount: Int = 0

    init {
        // This tag is what makes getItemViewType map the placeholder to the loading row type.
        loadingPlaceholder.subhead = "loadingRow"
    }

    fun isEmptyOrLoading(): Boolean {
        // True for an empty list, or when the only entry is the placeholder, checked by identity.
        return itemCount == 0 || (itemCount == 1 && items[0] === loadingPlaceholder)
    }

    override fun getItemCount(): Int = items.size

    /**
     * Any real item whose subhead equals one of these strings is drawn as that special row.
     */
    override fun getItemViewType(position: Int): Int {
        return when (items[position].subhead) {
            "magazineFollowerCount" -> TYPE_FOLLOWER_COUNT
            "loadingRow" -> TYPE_LOADING_ITEM
            else -> TYPE_NORMAL_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            TYPE_NORMAL_ITEM -> (holder as UserRowViewHolder).bind(items[position])
            // The callback runs on every bind, for example each time the loading row scrolls into
            // view, not on a tap.
            TYPE_LOADING_ITEM -> (holder as LoadingRowViewHolder).invokeLoadingCallback()
            TYPE_FOLLOWER_COUNT -> (holder as FollowerCountViewHolder).bindCount(username, isOwnProfile, followerCount)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            TYPE_LOADING_ITEM -> LoadingRowViewHolder(parent)
            TYPE_FOLLOWER_COUNT -> FollowerCountViewHolder(parent)
            else -> UserRowViewHolder(parent)
        }
    }

    fun appendItems(listToAppend: List<FeedSectionLink>, showPlaceholder: Boolean) {
        // Example: with items [a, b, P], appending [c, d] with showPlaceholder true removes P at
        // index 2, inserts c and d at 2..3, and then adds P at index 4.
        if (items.any() && items.last() == loadingPlaceholder) {
            val lastIndex = items.lastIndex
            items.removeAt(lastIndex)
            notifyItemRemoved(lastIndex)
        }
        // An empty list skips the insert notification, so a call can just remove or re-add the
        // placeholder.
        if (listToAppend.any()) {
            val prevCount = items.size
            items.addAll(listToAppend)
            notifyItemRangeInserted(prevCount, listToAppend.size)
        }
        if (showPlaceholder) {
            items.add(loadingPlaceholder)
            notifyItemInserted(items.lastIndex)
        }
    }

    private inner class LoadingRowViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_list_row_loading, parent, false)) {
        internal fun invokeLoadingCallback() = loadingClickCallback?.invoke()
    }

    private inner class FollowerCountViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_list_row_follower_count, parent, false)) {
        private val followersCountTextView: TextView by bindViewHolderProperty(R.id.user_list_follower_count)
        private val myFollowersSingular: String by bindViewStringLazy(itemView, R.string.follower_list_magazine_my_followers_singular)
        private val myFollowersPluralFormat: String by bindViewStringLazy(itemView, R.string.follower_list_magazine_my_followers_plural_format)
        private val otherFollowersSingularFormat: String by bindViewStringLazy(itemView, R.string.follower_list_magazine_other_followers_singular_format)
        private val otherFollowersPluralFormat: String by bindViewStringLazy(itemView, R.string.follower_list_magazine_other_followers_plural_format)

        /**
         * Own profile with 1 follower uses the fixed singular text, and with 5 followers formats
         * the plural with 5. For another user, 1 follower formats the singular with the name, and
         * other counts format with both the count and the name. A null username falls back to
         * "user".
         */
        internal fun bindCount(username: String?, isOwnProfile: Boolean, followerCount: Int) {
            followersCountTextView.text = if (isOwnProfile) {
                if (followerCount == 1) myFollowersSingular else StringFormatter.format(myFollowersPluralFormat, followerCount)
            } else {
                val usernameLabel = username ?: "user"
                if (followerCount == 1) StringFormatter.format(otherFollowersSingularFormat, usernameLabel) else StringFormatter.format(otherFollowersPluralFormat, followerCount, usernameLabel)
            }
        }
    }

    inner class UserRowViewHolder(parent: ViewGroup) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.user_list_row, parent, false)) {
        /**
         * Stays null until the first bind, so a tap before binding does nothing.
         */
        private var sectionLink: FeedSectionLink? = null
        private val titleTextView: UsernameTextView by bindViewHolderProperty(R.id.user_list_row_title)
        private val descriptionTextView: TextView by bindViewHolderProperty(R.id.user_list_row_description)
        private val avatarImageView: ImageView by bindViewHolderProperty(R.id.user_list_row_avatar)

        init {
            // Set once per holder; it reads sectionLink at tap time, so a recycled holder reports
            // the link it last bound.
            itemView.setOnClickListener {
                sectionLink?.let { link ->
                    userClickCallback?.invoke(link)
                }
            }
        }

        internal fun bind(sectionLink: FeedSectionLink) {
            this.sectionLink = sectionLink

            titleTextView.text = sectionLink.title
            titleTextView.setVerifiedType(sectionLink.verifiedType)
            descriptionTextView.setTextOrHide(sectionLink.description)

            // The avatar is circle-cropped and shows the default avatar drawable until the image
            // loads.
            ImageManager.createLoader(avatarImageView.context)
                    .circleCrop()
                    .placeholder(R.drawable.avatar_default)
                    .load(sectionLink.image)
                    .into(avatarImageView)
        }
    }
}

/**
 * Row type ids returned by getItemViewType and switched on in onCreateViewHolder and
 * onBindViewHolder; they only need to be distinct.
 */
private const val TYPE_NORMAL_ITEM = 2
private const val TYPE_LOADING_ITEM = 0
private const val TYPE_FOLLOWER_COUNT = 1
