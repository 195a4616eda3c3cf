/*
 * Shows community contributors in a RecyclerView, one row per Commentary with name, description,
 * avatar and follow button. Pages are appended through addContributors, and binding the last row
 * calls onEndReached so the owner can load and append more. The tab string picks the color handed
 * to the avatar loader.
 */
package flipboard.gui.community

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.R
import app.ui.getColorCompat
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLMediaView
import flipboard.gui.FollowButton
import flipboard.gui.bindViewHolderProperty
import flipboard.gui.bindViewHolderResIdLazy
import flipboard.gui.section.AvatarLoader
import flipboard.model.Commentary
import flipboard.service.Section

/**
 * An adapter that renders a member profile preview and optionally a follow button.
 */
class CommunityContributorAdapter(
    private val activity: FlipboardActivity,
    private val tabString: String
) : RecyclerView.Adapter<CommunityContributorAdapter.ItemViewHolder>() {
    /**
     * Inflates the row with attachToRoot false, since RecyclerView attaches item views itself; the
     * views and dimensions below resolve lazily from that layout.
     */
    class ItemViewHolder(
        parent: ViewGroup
    ) : RecyclerView.ViewHolder(LayoutInflater.from(parent.context)
        .inflate(R.layout.community_group_contributor_item, parent, false)) {
        private val titleTextView: TextView by bindViewHolderProperty(R.id.community_group_contributor_item_title)
        private val subtitleTextView: TextView by bindViewHolderProperty(R.id.community_group_contributor_item_subtitle)
        private val avatarImageView: FLMediaView by bindViewHolderProperty(R.id.community_group_contributor_item_avatar)
        private val followButton: FollowButton by bindViewHolderProperty(R.id.community_group_contributor_item_follow_button)

        private val avatarSize by bindViewHolderResIdLazy(R.dimen.recommended_user_avatar_size)
        private val borderThicknessPx by bindViewHolderResIdLazy(R.dimen.facepile_border_thickness)

        fun bind(contributor: Commentary, linkTextColor: Int) {
            titleTextView.text = contributor.authorDisplayName
            subtitleTextView.text = contributor.authorDescription

            // wire up the avatar image view
            val avatarLink = contributor.authorImage?.getBestFitUrl(avatarSize, avatarSize)
            // The avatar URL is the best fit for a square of avatarSize pixels; a missing author
            // image passes a null link to the loader.
            AvatarLoader.loadAvatar(itemView.context, null, avatarLink,
                avatarImageView, avatarSize,
                borderThicknessPx, linkTextColor)

            // Without an author section link, the follow button is hidden and the row click is cleared.
            val section = contributor.findAuthorSectionLink()
            if (section != null) {
                // set up the follow button
                followButton.visibility = View.VISIBLE
                followButton.from = "group_member_list"

                // The follow button and the row click share one Section built from the author
                // link, so both act on the same section.
                val followSection = Section(section)
                followButton.setSection(followSection)

                itemView.setOnClickListener(CommunityMemberClickListener(followSection, this))
            } else {
                followButton.visibility = View.GONE
                // Holders are recycled, so without clearing, a row reused from a contributor with
                // a link would keep that contributor's click target.
                itemView.setOnClickListener(null)
            }
        }
    }

    private var contributors: List<Commentary> = emptyList()
    private var onEndReached: (() -> Unit)? = null

    fun setOnEndReached(locationHandler: () -> Unit) {
        onEndReached = locationHandler
    }

    override fun getItemCount(): Int = contributors.size

    fun addContributors(contributors: List<Commentary>) {
        // Appends after the existing rows and rebinds all of them; for example, 20 rows plus 10
        // gives 30, and binding position 29 then fires onEndReached.
        this.contributors = this.contributors + contributors
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(parent)
    }

    override fun onBindViewHolder(holder: ItemViewHolder, position: Int) {
        // The experts tab gets brand red and every other tab gets white; the color is only used by
        // the avatar loader.
        val linkTextColor = if (tabString == "experts") {
            activity.getColorCompat(R.color.brand_red)
        } else {
            activity.getColorCompat(R.color.white)
        }

        // render the content
        holder.bind(contributors[position], linkTextColor)

        // notify when we've reached the end of the list
        if (position == contributors.size - 1) {
            // This runs whenever the last position is bound, including rebinds after
            // notifyDataSetChanged, so the callback can run more than once for the same last row.
            onEndReached?.invoke()
        }
    }
}
