/*
 * Lists the likers of one item in a RecyclerView that is built on first access to view. The
 * adapter's loading row calls loadNextPage, which asks the service for the page after pageKey.
 * Each reply turns its like entries into user links, stores the next page key and appends the
 * links, keeping a loading row only while another page exists.
 */
package flipboard.gui.comments

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import flipboard.gui.userlist.UserListAdapter
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.service.FlapService
import flipboard.service.FlipboardManager
import flipboard.util.IntentFactory

/**
 * The people who liked an item, page by page through the server's likes list: scrolling to the
 * loading row at the end fetches the next page; tapping a row opens that profile.
 */
class LikersView(private val context: Context, private val item: FeedItem) : FlapService.CommentaryObserver {

    private val adapter = UserListAdapter()
    private var pageKey: String? = null
    private var loading = false

    val view: View by lazy {
        RecyclerView(context).apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@LikersView.adapter
            this@LikersView.adapter.userClickCallback = { link -> IntentFactory.openProfile(context, link, "likes") }
            this@LikersView.adapter.loadingClickCallback = { loadNextPage() }
            // The loading row asks for the first page as soon as it is shown.
            this@LikersView.adapter.appendItems(emptyList(), true)
        }
    }

    private fun loadNextPage() {
        // The loading flag blocks a second request while one is in flight; both callbacks clear it
        // on the main thread.
        if (loading) {
            return
        }
        loading = true
        val manager = FlipboardManager.instance
        manager.flapService.fetchCommentaryLikes(manager.user, listOf(item.getItemActivityId()), pageKey, this)
    }

    override fun onSuccess(result: CommentaryResult) {
        val likers = result.items.orEmpty().flatMap { it.commentary }.filter { it.type == "like" }.map { like ->
            FeedSectionLink("flipboard/user/" + like.userid, like.authorDisplayName).apply {
                type = "user"
                feedType = "profile"
                service = like.service
                userID = like.userid
                username = like.authorUsername
                image = like.authorImage
            }
        }
        // Changes to state and to the adapter are posted to the main thread, whatever thread the
        // callback arrives on.
        FlipboardManager.instance.postToMainThread {
            pageKey = result.pageKey
            loading = false
            // A null next key ends paging: the loading row is dropped and no further request is
            // made.
            adapter.appendItems(likers, pageKey != null)
        }
    }

    override fun onError(message: String) {
        FlipboardManager.instance.postToMainThread {
            loading = false
            // On failure the loading row is removed and nothing is added, so paging stops for this
            // view.
            adapter.appendItems(emptyList(), false)
        }
    }
}
