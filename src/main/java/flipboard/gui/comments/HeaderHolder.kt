/*
 * Draws the head row of the social card's list, either for the item itself or for one further
 * thread of it. Both bind overloads store the FeedItem and the thread and then call refresh.
 * refresh reads counts and likers from the thread when one is set, and otherwise from the item's
 * own commentary. The like button reports the toggled state through OnLikeToggle and then redraws.
 */
package flipboard.gui.comments

import android.support.design.widget.BottomSheetDialog
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import app.commentary.CommentaryActions
import app.ui.ActivityUtils
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import flipboard.gui.bindViewHolderProperty
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

/**
 * The head of the social card (or of one further thread): the item's title, the faces and count
 * of its likers (a tap lists them all), its share and comment counts, and the like toggle.
 */
class HeaderHolder(private val onLikeToggle: OnLikeToggle, itemView: View) : RecyclerView.ViewHolder(itemView) {

    /**
     * Implemented by whoever creates the holder; it receives the state the like button asks for
     * next, which is the opposite of the item's current isLiked.
     */
    interface OnLikeToggle {
        fun onLikeToggle(activity: FlipboardActivity, liked: Boolean)
    }

    private val titleView: TextView by bindViewHolderProperty(R.id.commentary_header_title)
    private val facePile: OverlappingFacePileView by bindViewHolderProperty(R.id.commentary_header_facepile)
    private val likesView: TextView by bindViewHolderProperty(R.id.commentary_header_likes)
    private val countsView: TextView by bindViewHolderProperty(R.id.commentary_header_counts)
    private val likeButton: TextView by bindViewHolderProperty(R.id.commentary_header_like_button)

    private var feedItem: FeedItem? = null
    /** The further thread this header heads; null for the item's own header. */
    private var thread: CommentaryResult.Item? = null

    init {
        likesView.setOnClickListener { feedItem?.let { showLikers(it) } }
        facePile.setOnClickListener { feedItem?.let { showLikers(it) } }
        likeButton.setOnClickListener {
            // The listeners are set in init, before any bind, so a tap on a holder that was never
            // bound returns early.
            val item = feedItem ?: return@setOnClickListener
            val flipboardActivity = ActivityUtils.getActivity(itemView.context) as FlipboardActivity
            onLikeToggle.onLikeToggle(flipboardActivity, !item.primaryItem.isLiked)
            // The redraw follows the callback at once, so the label shows whatever like state the
            // callback has applied by then.
            refresh()
        }
    }

    /** The header of the item the card is about. */
    fun bind(section: Section, feedItem: FeedItem) {
        this.feedItem = feedItem
        // Clears a thread left from an earlier bind, since a recycled holder may have shown one.
        this.thread = null
        titleView.text = feedItem.primaryItem.title ?: section.title
        likeButton.visibility = if (feedItem.primaryItem.canLike) View.VISIBLE else View.GONE
        refresh()
    }

    /** The header of a further thread of the item. */
    fun bind(item: CommentaryResult.Item) {
        this.feedItem = item.item
        this.thread = item
        titleView.text = item.item?.title
        // Further threads never offer a like button.
        likeButton.visibility = View.GONE
        refresh()
    }

    /** Shows the counts and likers again, after the item's activity changed. */
    fun refresh() {
        val item = feedItem
        // A thread's own counts win over the item's commentary; with neither, every count below
        // falls back to zero.
        val current = thread ?: item?.commentary
        val resources = itemView.resources
        val likes = current?.likeCount ?: 0
        val likers = current?.commentary.orEmpty().filter { it.type == "like" }
        // Only the first five likers get a face: with eight likers, five faces show while the
        // likes text still shows likeCount.
        facePile.setFacePileList(likers.take(5).map { OverlappingFacePileView.FacePileAvatar(it.authorDisplayName ?: "", it.authorImage?.image) })
        facePile.visibility = if (likers.isEmpty()) View.GONE else View.VISIBLE
        likesView.text = resources.getQuantityString(R.plurals.social_card_likes, likes, likes)
        likesView.visibility = if (likes > 0) View.VISIBLE else View.GONE
        countsView.text = resources.getString(R.string.social_card_counts_format,
                resources.getQuantityString(R.plurals.social_card_shares, current?.shareCount ?: 0, current?.shareCount ?: 0),
                resources.getQuantityString(R.plurals.social_card_comments, current?.commentCount ?: 0, current?.commentCount ?: 0))
        // Liked when the item says so or when the flipboard account is among the likers of the
        // current commentary; with no bound item it is never liked.
        val liked = item != null && (item.primaryItem.isLiked
                || current != null && CommentaryActions.isLikedBy(current, FlipboardManager.instance.user.getAccount("flipboard")))
        likeButton.setText(if (liked) R.string.social_card_liked else R.string.social_card_like)
    }

    private fun showLikers(item: FeedItem) {
        val context = itemView.context
        val dialog = BottomSheetDialog(context)
        dialog.setContentView(LikersView(context, item.primaryItem).view)
        dialog.show()
        UsageEvent.create(UsageEvent.EventAction.tap_likes, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.item_id, item.id)
                .submit()
    }
}
