/*
 * Shows the comment thread of a feed item as a list, a busy indicator and an optional preview of
 * the item. bind stores the item's primary item, observes it for commentary changes and calls
 * updateAdapter, which creates the CommentsAdapter once and starts fetchComments. Fetched results
 * and later commentary changes both reach the adapter through Rx chains that do their work on the
 * IO scheduler and deliver on the main thread. bind must run before updateAdapter or detach,
 * because section, item and commentaryHandler are lateinit.
 */
package flipboard.gui

import android.content.Context
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.AttributeSet
import android.view.View
import android.widget.LinearLayout
import flipboard.app.R
import flipboard.toolbox.rx.ObserverAdapter
import app.ui.events.LifecycleBinder as ViewAttachBinder
import app.ui.subscribeOnIo
import flipboard.gui.comments.CommentComposeState
import flipboard.gui.comments.CommentsAdapter
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

class CommentsView(context: Context, attrs: AttributeSet) : LinearLayout(context, attrs), FeedItem.CommentaryChangedObserver {

    /**
     * Chosen in bind, either from the item's own service or the "flipboard" service.
     */
    private var configService: ConfigService? = null
    internal lateinit var section: Section
    private lateinit var item: FeedItem
    private lateinit var commentaryHandler: CommentComposeState
    private var adapter: CommentsAdapter? = null

    val commentaryRecyclerView: RecyclerView by bindViewProperty(R.id.comments_list)
    val loadingIndicator: FLBusyView by bindViewProperty(R.id.comments_progress)
    val preview: SocialItemPreview by bindViewProperty(R.id.comments_preview)
    private val layoutManager: LinearLayoutManager

    init {

        // The isInEditMode check keeps the layout editor away from FlipboardManager. On tablets
        // the list gets FixedLinearLayoutManager, and elsewhere a plain vertical
        // LinearLayoutManager.
        layoutManager = if (!isInEditMode && FlipboardManager.instance.isTablet) {
            FixedLinearLayoutManager(context, RecyclerView.VERTICAL, false)
        } else {
            LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        }
    }

    /**
     * Last loading flag passed to updateAdapter, read back through isReloading.
     */
    private var loading: Boolean = false

    /**
     * One comment draft with the card it belongs to and an optional related feed item.
     */
    class CommentCacheObject(val socialCardItem: FeedItem, val comment: CharSequence, val feedItem: FeedItem?)

    companion object {
        /**
         * A single slot shared by every CommentsView instance, seen from Java as a static field.
         */
        @JvmStatic
        var commentCache: CommentCacheObject? = null
    }

    /**
     * Rebuilds the comment list when the observed item reports new commentary. It returns at once
     * until updateAdapter has created an adapter.
     */
    override fun onCommentaryChanged(item: FeedItem) {
        val adapter = this.adapter
        if (adapter == null) {
            return
        }

        // The item and its cross posts are scanned together, so comments on any of them end up in
        // one sorted list.
        val items = ArrayList<FeedItem>()
        items.add(item)

        val crossPosts = item.crossPosts
        if (crossPosts != null) {
            items.addAll(crossPosts)
        }

        // Read once here, before the chain runs, and handed to the filter used for every comment.
        val attributionTimestamp = adapter.getAttributionTimestamp()
        // Mapping, filtering and sorting run on the IO scheduler. The adapter update and the
        // completion action run on the main thread, and the chain is composed with the view's
        // attach binder.
        subscribeOnIo(Observable.fromIterable(items))
                .flatMap(CommentaryMapper)
                .filter(CommentTimestampFilter(attributionTimestamp))
                .toSortedList(CommentComparator(this))
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSuccess(CommentAdapterUpdater(this, adapter))
                .doAfterTerminate(CommentsCompleteAction(this))
                .compose(ViewAttachBinder.bind(this))
                .subscribe(ObserverAdapter())
        // Runs right away, before the asynchronous list above has been delivered.
        adapter.refreshHeader()
    }

    override fun onDetachedFromWindow() {
        // Stops observing the item that bind registered. Because item is lateinit, bind must have
        // run before the view detaches.
        item.removeObserver(this)
        super.onDetachedFromWindow()
    }

    override fun onFinishInflate() {
        super.onFinishInflate()
        // The layout manager chosen in init is installed only once the child views exist.
        commentaryRecyclerView.setLayoutManager(layoutManager)
    }

    fun setPreviewClickListener(listener: View.OnClickListener) {
        preview.setOnClickListener(listener)
    }

    fun bind(section: Section, item: FeedItem, nav: String?, commentaryHandler: CommentComposeState, shouldPreviewComment: Boolean) {
        this.section = section
        // The primary item is the one that is stored and observed, while the preview below still
        // binds the item that was passed in.
        this.item = item.primaryItem
        this.commentaryHandler = commentaryHandler

        this.item.addObserver(this)

        // Items with social context, or with isGoogleReaderItem set, use their own service's
        // config. All other items use the "flipboard" config.
        if (this.item.hasSocialContext() || this.item.isGoogleReaderItem) {
            configService = FlipboardManager.instance.getConfigService(this.item.service)
        } else {
            configService = FlipboardManager.instance.getConfigService("flipboard")
        }

        // Status items never show a preview, whatever shouldPreviewComment says.
        if (shouldPreviewComment && !item.isStatus) {
            preview.visibility = VISIBLE
            preview.bindItem(item)
        } else {
            preview.visibility = GONE
        }

        updateAdapter(false, nav)
    }

    fun updateAdapter(loading: Boolean, nav: String?) {
        // The first call creates the adapter with an empty list. Later calls keep that adapter,
        // only store the loading flag and fetch again.
        if (commentaryRecyclerView.getAdapter() == null) {
            adapter = CommentsAdapter(this, context, section, item, emptyList(), commentaryHandler, nav)
            commentaryRecyclerView.setAdapter(adapter)
        }
        this.loading = loading

        fetchComments(nav)
    }

    fun fetchComments(nav: String?) {
        // Fetches the item's commentary on the IO scheduler and maps it through
        // CommentaryResultFilter. Each result then goes to CommentaryResultConsumer on the main
        // thread, and CommentsLoadCallback, given nav, is the subscriber.
        val response = FlipboardManager.instance.flapClient.getCommentary(item)
                .subscribeOn(Schedulers.io())
                .map(CommentaryResultFilter)
                .observeOn(AndroidSchedulers.mainThread()).toObservable()
                .doOnNext(CommentaryResultConsumer(this))
                .compose(ViewAttachBinder.bind(this))

        response.subscribe(CommentsLoadCallback(this, nav))

    }

    /** The adapter, once the first comments arrived. */
    internal var commentsAdapter: CommentsAdapter?
        get() = adapter
        set(value) {
            adapter = value
        }

    /**
     * The primary item stored in bind.
     */
    internal val feedItem: FeedItem
        get() = item

    /**
     * composeState and itemSource both return the same commentaryHandler passed to bind.
     */
    internal val composeState: CommentComposeState
        get() = commentaryHandler

    /** What the comment being written answers; its item is the one to scroll to. */
    internal val itemSource: CommentComposeState
        get() = commentaryHandler

    /**
     * Changed only through setPendingScroll. Nothing else in this class writes it.
     */
    private var pendingScroll = false

    internal fun hasPendingScroll() = pendingScroll

    internal fun setPendingScroll(pending: Boolean) {
        pendingScroll = pending
    }

    internal fun isReloading() = loading

    /** Fetches the comments again, the same as [updateAdapter]. */
    fun reload(loading: Boolean, nav: String?) = updateAdapter(loading, nav)
}
