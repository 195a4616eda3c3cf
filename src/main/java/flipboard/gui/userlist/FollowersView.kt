package flipboard.gui.userlist

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import flipboard.model.FeedSectionLink
import flipboard.model.flapresponse.FollowersResponse
import flipboard.service.FlipboardManager
import flipboard.util.IntentFactory
import io.reactivex.disposables.Disposable

/**
 * The list of people following a user or magazine ([userId]), page by page: a count row, then one
 * row per follower. Scrolling to the end loads the next page; tapping a row opens that profile.
 * [username] names the followed user in the count row.
 */
class FollowersView(
    private val context: Context,
    private val userId: String,
    private val username: String?
) {
    private val adapter = UserListAdapter()
    private var nextPageKey: String? = null
    private var loading: Disposable? = null
    private var firstPage = true

    /** The list, built on first use. */
    val view: View by lazy { buildView() }

    fun createView(): View = view

    private fun buildView(): View {
        val recyclerView = RecyclerView(context)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = adapter
        adapter.username = username
        adapter.isOwnProfile = userId == FlipboardManager.instance.user.uid
        adapter.userClickCallback = { link -> IntentFactory.openProfile(context, link, "followers") }
        adapter.loadingClickCallback = { loadNextPage() }
        // The loading row asks for the first page as soon as it is shown.
        adapter.appendItems(emptyList(), true)
        return recyclerView
    }

    private fun loadNextPage() {
        if (loading != null) {
            return
        }
        loading = FlipboardManager.instance.flapClient.network.followers(userId, null, nextPageKey)
            .subscribeOnIo()
            .observeOnMainThread()
            .subscribe({ response -> onPage(response) }, { adapter.appendItems(emptyList(), false); loading = null })
    }

    private fun onPage(response: FollowersResponse) {
        val rows = ArrayList<FeedSectionLink>()
        if (firstPage) {
            firstPage = false
            adapter.followerCount = response.followerCount
            rows.add(FeedSectionLink().apply { subhead = "magazineFollowerCount" })
        }
        rows.addAll(response.items)
        nextPageKey = response.pageKey
        adapter.appendItems(rows, nextPageKey != null)
        loading = null
    }
}
