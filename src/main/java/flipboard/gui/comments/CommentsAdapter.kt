/*
 * Turns the comment threads of one feed item into a flat list of typed rows and binds each row to
 * a matching view holder. The rows are a header, an optional attribution, comments nested up to
 * three levels, overflow markers, reply buttons and related magazines. rebuildDisplayList
 * regenerates the whole list from feedItem, items and the two expansion sets. Most state changes
 * call it and then notifyDataSetChanged; revealing hidden comments splices rows in place instead.
 * Holder callbacks start network requests (fetch, block, remove) whose observers receive this
 * adapter, and commentToItem lets removeComment find the thread that owns a comment.
 */
package flipboard.gui.comments

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.app.R
import app.ui.ActivityUtils
import app.ui.StringFormatter
import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import app.usage.UsageEventTracker
import flipboard.toolbox.rx.ObserverAdapter as EmptyObserver
import flipboard.activities.FlipboardActivity
import flipboard.gui.CommentsView
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.gui.comments.overflow.CommentOverflowViewHolder
import flipboard.gui.comments.overflow.HiddenCommentOverflowViewHolder
import flipboard.gui.comments.overflow.RelatedMagazinesHolder
import flipboard.gui.comments.overflow.ReplyButtonHolder
import flipboard.gui.comments.overflow.ThreadOverflowHolder
import flipboard.model.Commentary
import flipboard.model.CommentaryResult
import flipboard.model.FeedItem
import flipboard.model.Magazine
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.SocialActions
import flipboard.util.bindToView

/**
 * Implements the holder listener interfaces so that like, vote and overflow taps from any row come
 * back to this adapter.
 */
class CommentsAdapter
(internal val commentsView: CommentsView, context: Context,
 internal val section: Section, item: FeedItem, items: List<CommentaryResult.Item>,
 private var commentaryHandler: CommentComposeState,
 private var query: String?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(),
                                                 HeaderHolder.OnLikeToggle, ThreadOverflowHolder.OnThreadOverflowClickListener,
                                                 CommentOverflowViewHolder.OnCommentOverflowClickListener,
                                                 CommentViewHolder.OnVoteListener, HiddenCommentOverflowViewHolder.OnHiddenCommentOverflowClickListener {

    companion object

    internal var feedItem: FeedItem
    private var items: List<CommentaryResult.Item>
    private var header: HeaderHolder? = null
    // While true, only the first thread is listed and the remaining threads are summarised by one
    // ThreadOverflowItem; once false, every thread gets its own header and rows. Nothing here sets
    // it back to true.
    private var threadExpanded = true
    private val inflater = LayoutInflater.from(context)

    // One entry per adapter position; index 0 is always the HeaderItem, which
    // onViewAttachedToWindow relies on.
    private val displayList = ArrayList<ListItem>()

    private val flagInappropriateLabel
            = context.resources.getString(R.string.flag_inappropriate)

    private val removeCommentLabel
            = context.resources.getString(R.string.action_sheet_remove_comment)

    private val blockUserLabel
            = context.resources.getString(R.string.block_user_with_name)



    // Threads whose full comment list was requested; membership suppresses their
    // CommentOverflowItem and enables the hidden-comment overflow row.
    private val expandedItems = mutableSetOf<CommentaryResult.Item>()
    // Threads whose hidden comments are listed inline rather than behind a
    // HiddenCommentOverflowItem, so later rebuilds keep them shown.
    private val expandedHiddenItems = mutableSetOf<CommentaryResult.Item>()

    // Filled by rebuildDisplayList and addCommentRow; removeComment uses it to locate the thread
    // that owns a comment.
    private val commentToItem = mutableMapOf<Commentary, CommentaryResult.Item>()

    // Both fields must be assigned before rebuildDisplayList, which reads them.
    init {
        this.feedItem = item
        this.items = items
        rebuildDisplayList()
    }

    // Row order is header, thread rows, optional thread overflow, then related magazines.
    private fun rebuildDisplayList() {

        displayList.clear()

        // Line up the header to be at position 0.
        displayList.add(HeaderItem(section, feedItem))

        // With no threads, only the header is shown.
        if (items.isEmpty()) {
            return
        }

        for (item in items) {
            // CommentItem and ReplyButtonItem take their subject from item.item, so a missing one
            // is filled in before any rows are built.
            if (item.item == null) {
                // Push the originating FeedItem down into the comment item
                // for cases where it isn't already set.
                item.item = feedItem
            }
            item.commentary.forEach {
                commentToItem[it] = item
            }
        }

        // When the first thread has no comments at all (for example only shares), every thread is
        // listed. A null commentary list gives null, which is not 0, so the flag is left alone.
        if(items[0].commentary?.filter { it.isComment() }?.size == 0) {
            threadExpanded = false
        }

        // The first thread is always listed with isFirst true; later threads get a
        // SingleHeaderItem plus their rows only in the all-threads mode.
        items.forEachIndexed { index, item ->
            if (index == 0) {
                addItemRows(item, true)
            } else if (!threadExpanded) {
                displayList.add(SingleHeaderItem(item))
                addItemRows(item, false)
            }
        }

        // Example: four threads with threadExpanded true give ThreadOverflowItem(3). The usage
        // event is submitted on every rebuild that adds this row.
        if(threadExpanded && items.size > 1) {
            displayList.add(ThreadOverflowItem(items.size - 1))
            UsageEvent.create(UsageEvent.EventAction.social_card_view, UsageEvent.EventCategory.item)
                    .set(UsageEvent.CommonEventData.method, "display_comment_thread_overflow")
                    .submit()

        }

        // Magazines come only from shares in the first thread and always sit at the end.
        val magazines = collectSharedMagazines()
        if(magazines.isNotEmpty()) {
            displayList.add(RelatedMagazinesItem(magazines))
        }

    }

    override fun getItemCount(): Int {
        return displayList.size
    }

    // The view type is the enum ordinal, which onCreateViewHolder maps back through values(), so
    // both sides depend on the same enum order.
    override fun getItemViewType(position: Int): Int {
        return displayList[position].viewType().ordinal
    }

    // Ids follow position, not content, so a row's id changes when rows are inserted before it.
    override fun getItemId(position: Int): Long {
        return position.toLong()
    }

    // Each cast assumes onCreateViewHolder built the holder for this row's view type; HeaderItem
    // and SingleHeaderItem share HeaderHolder.
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val listItem = displayList[position]
        if (listItem is HeaderItem) {
            (holder as HeaderHolder).bind(listItem.section, listItem.feedItem)
        } else if (listItem is SingleHeaderItem) {
            (holder as HeaderHolder).bind(listItem.item)
        } else if (listItem is AttributionItem) {
            val cvh = holder as CommentViewHolder
            cvh.bind(listItem.commentary, listItem.feedItem, listItem.indent)
            // Attribution rows open the options dialog directly, whereas comment rows toggle
            // expansion through CommentMoreAction.
            cvh.setMoreAction(AttributionMoreAction(this, cvh))
        } else if (listItem is ReplyButtonItem) {
            val rbh = holder as ReplyButtonHolder
            rbh.bind(listItem.feedItem, commentaryHandler, listItem.size, listItem.isFirst)
        } else if(listItem is ThreadOverflowItem) {
            (holder as ThreadOverflowHolder).bind(listItem.count)
        } else if (listItem is CommentItem) {
            val cvh = holder as CommentViewHolder
            cvh.bind(listItem.commentary, listItem.feedItem, listItem.indent, listItem.replyTarget)
            cvh.setMoreAction(CommentMoreAction(this, cvh))
        } else if (listItem is CommentOverflowItem) {
            val covh = holder as CommentOverflowViewHolder
            covh.bind(listItem.item, listItem.count)
        } else if(listItem is HiddenCommentOverflowItem) {
            (holder as HiddenCommentOverflowViewHolder).bind(listItem)
        } else if (listItem is RelatedMagazinesItem) {
            (holder as RelatedMagazinesHolder).bind(listItem.magazines, section, feedItem)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Two header types map to HeaderHolder, and COMMENT and QUOTE both map to
        // CommentViewHolder.
        return when (CommentViewType.values()[viewType]) {
            CommentViewType.LOCAL_COMMENTARY_HEADER,
            CommentViewType.GLOBAL_COMMENTARY_HEADER -> {
                HeaderHolder(this,
                        inflater.inflate(R.layout.commentary_viewholder_header, parent, false)
                )
            }
            CommentViewType.COMMENT, CommentViewType.QUOTE -> {
                CommentViewHolder(commentaryHandler, this,
                        inflater.inflate(R.layout.commentary_viewholder_comment, parent, false)
                )
            }
            CommentViewType.COMMENT_OVERFLOW -> {
                CommentOverflowViewHolder(this,
                        inflater.inflate(R.layout.commentary_viewholder_comment_overflow, parent, false)
                )
            }
            CommentViewType.REPLY_TO_THREAD_BUTTON -> {
                ReplyButtonHolder(parent.context,
                        inflater.inflate(R.layout.commentary_viewholder_reply_to_thread_button, parent, false)
                )
            }
            CommentViewType.THREAD_OVERFLOW -> {
                ThreadOverflowHolder(this, inflater.inflate(R.layout.commentary_viewholder_thread_overflow, parent, false))
            }
            CommentViewType.HIDDEN_COMMENT_OVERFLOW -> {
                HiddenCommentOverflowViewHolder(this,
                        inflater.inflate(HiddenCommentOverflowViewHolder.layoutResId, parent, false))
            }
            CommentViewType.RELATED_MAGAZINES -> {
                RelatedMagazinesHolder(inflater.inflate(R.layout.commentary_viewholder_related_magazines, parent, false))
            }
        }
    }

    // Keeps a reference to the position-0 holder only while it is attached, so refreshHeader
    // affects the visible header or does nothing.
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        if (holder.adapterPosition == 0) {
            header = holder as HeaderHolder
        }
    }

    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        if (holder.adapterPosition == 0) {
            header = null
        }
    }

    // Counts the comment itself plus every comment reply beneath it, with no depth limit. Example:
    // A has replies B and C, and B has reply D; D=1, B=2, C=1, so A=1+2+1=4.
    private fun countReplies(commentary: Commentary): Int {
        return if (commentary.referredByItems == null) {
            1
        } else {
            1 + commentary.referredByItems.filter { it.isComment() }
                    .sumBy { countReplies(it) }
        }
    }

    /**
     * Collects any shared magazine attribution items that should be bundled into the related magazines section.
     *
     * @return a list of magazines, or an empty list if there are no magazine attributions.
     */
    private fun collectSharedMagazines(): List<Magazine> {
        if (items.isEmpty()) {
            return emptyList()
        }

        // Only shares in the first thread whose magazine section link is found produce a Magazine;
        // other shares are dropped by mapNotNull.
        return items[0].commentary.filter { it.isShare() }
                .mapNotNull { item ->
                    item.findMagazineSectionLink()?.let { Magazine(it) }
                }
                .toList()
    }

    // Returns 0 when the caption is hidden or the item has no plain text; otherwise it returns the
    // item's creation time.
    fun getAttributionTimestamp(): Long {
        return if (feedItem.hideCaptionInAttribution || feedItem.plainText.isNullOrEmpty()) {
            return 0
        } else {
            feedItem.dateCreated
        }
    }

    // Walks backwards so that the last matching row wins. Rows are matched by the display name of
    // the "flipboard" account, and the result is -1 when there is no account or no match.
    fun findLastOwnCommentIndex(): Int {
        val useraccount = FlipboardManager.instance.user.getAccount("flipboard")
        if (useraccount != null) {
            val iterator = displayList.listIterator(displayList.size)
            while (iterator.hasPrevious()) {
                val l =  iterator.previous()
                if(l is CommentItem && l.commentary.authorDisplayName.equals(useraccount.displayName)) {
                    // After previous(), nextIndex() is the index of the element just returned,
                    // which is its adapter position.
                    return iterator.nextIndex();
                }
            }
        }
        return -1
    }

    fun refreshHeader() = header?.refresh()

    // Only rebuilds the list; the caller must notify the RecyclerView afterwards.
    fun updateItems(feedItem: FeedItem, items: List<CommentaryResult.Item>, query: String?) {
        this.feedItem = feedItem
        this.items = items
        this.query = query
        rebuildDisplayList()
    }

    private class AttributionMoreAction(private val adapter: CommentsAdapter, private val cvh: CommentViewHolder) : () -> Unit {
        override fun invoke() {
            adapter.showCommentOptions(cvh)
        }
    }

    // A tap on an expanded comment collapses it; otherwise it opens the options and expands only
    // if showCommentOptions reports entries.
    private class CommentMoreAction(private val adapter: CommentsAdapter, private val cvh: CommentViewHolder) : () -> Unit {
        override fun invoke() {
            if (cvh.isExpanded) {
                cvh.setExpansionState(false)
            } else {
                if (adapter.showCommentOptions(cvh)) {
                    cvh.setExpansionState(true)
                }
            }
        }

    }

    private fun addItemRows(item: CommentaryResult.Item, isFirst: Boolean) {
        // With this preference on, every even-indexed commentary (0, 2, 4…) is marked hidden on
        // the model itself, so the flag persists across rebuilds.
        if (FlipboardManager.instance.sharedPreferences.getBoolean("pref_key_hidden_comments_test", false)) {
            item.commentary.forEachIndexed {index, it ->
                if (index % 2 == 0) {
                    it.hidden = true
                }
            }
        }
        val origItem = feedItem.findOriginal()
        // A synthetic attribution row quoting the original post is added only to the first thread,
        // for attribution tweets whose original differs and is not retweet text.
        if (isFirst && feedItem.isAttributionTweet && origItem != feedItem && !feedItem.primaryItem.isRetweetText) {
            val commentary = Commentary()
            commentary.authorDisplayName = origItem.authorDisplayName
            commentary.text = origItem.plainText
            commentary.userid = origItem.userid
            commentary.dateCreated = origItem.dateCreated
            commentary.isResponse = true
            commentary.service = origItem.service
            displayList.add(AttributionItem(commentary, feedItem))
        }

        // Top-level rows are comments that are neither hidden nor by a blocked author; each starts
        // at level 0 and is its own reply target.
        val commentaryList = item.commentary?.filter { it.isComment() && !it.hidden && !FlipboardManager.instance.user.isBlockedUser(it.userid)} ?: emptyList()
        commentaryList.forEach {
            this@CommentsAdapter.addCommentRow(it, item, 0, it)
        }

        // The overflow count is the total minus the comments counted locally, hidden and deeply
        // nested ones included. Example: commentCount 10 with 4 counted gives
        // CommentOverflowItem(item, 6).
        val repliesCount = countVisibleReplies(item)
        val overflowCount = item.commentCount - repliesCount
        if ("flipboard" == feedItem.service) {
            if(!expandedItems.contains(item)) {
                if(overflowCount > 0) {
                    displayList.add(CommentOverflowItem(item, overflowCount))
                }
            }
        }

        // Hidden comments are offered only after the thread was expanded: first as one overflow
        // row, then inline at level 0, without their replies, once expandedHiddenItems holds the
        // thread.
        val hiddenComments = item.commentary.filter { it.isComment() && it.hidden}
        if (expandedItems.contains(item) && !hiddenComments.isNullOrEmpty()) {
            if (!expandedHiddenItems.contains(item)) {
                displayList.add(HiddenCommentOverflowItem(item, hiddenComments))
            } else {
                hiddenComments.forEach {
                    displayList.add(CommentItem(it, item.item, 0, it))
                }
            }
        }

        val subject = item.item
        if (subject != null && subject.canReply) {
            // The reply button receives the number of top-level comments shown, not the total
            // count.
            displayList.add(ReplyButtonItem(subject, commentaryList.size, isFirst))
        }
    }

    // Adds rows depth first, so replies follow their parent directly. Example: A (level 0, target
    // A) gets reply B (level 1, target A), and B gets reply C (level 2, target C); C's own replies
    // are not listed.
    private fun addCommentRow(commentary: Commentary, item: CommentaryResult.Item, level: Int, replyTarget: Commentary) {

        displayList.add(CommentItem(commentary, item.item, level, replyTarget))

        commentToItem[commentary] = item

        if(level > 1) { // stop at three levels deep
            return
        } else {
            // Replies are filtered only by blocked authors, not by the hidden flag or isComment.
            commentary.referredByItems?.filter { !FlipboardManager.instance.user.isBlockedUser(it.userid) }?.forEach {
                addCommentRow(it, item, level + 1, if(level + 1 == 1) replyTarget else it)
            }
        }
    }

    // Applies countReplies to every comment of the thread, including hidden ones.
    private fun countVisibleReplies(item: CommentaryResult.Item): Int {
        return item.commentary.filter { it.isComment() }.sumBy { countReplies(it) }
    }

    override fun onLikeToggle(activity: FlipboardActivity, liked: Boolean) {
        // The liked flag is not consulted; SocialActions.likeItem receives the feed item and
        // section with the "social_card" source.
        SocialActions.likeItem(feedItem, activity, section, "social_card");
    }



    override fun onVote(comment: Commentary, vote: Commentary.CommentVote, voteAction: String) {
        SocialActions.voteComment(comment, vote)
        UsageEventTracker.createSocialEvent(UsageEvent.EventCategory.social, UsageEvent.EventAction.vote_comment, section, feedItem, null)
                .set(UsageEvent.CommonEventData.method, voteAction)
                .submit()
        // The local vote state is set after the request is sent and the event is submitted; no
        // notify is issued here.
        comment.userVoteState = vote
    }

    // Switches to listing every thread and redraws the whole list.
    override fun onThreadOverflowClick() {
        threadExpanded = false
        rebuildDisplayList()
        notifyDataSetChanged()

        UsageEvent.create(UsageEvent.EventAction.social_card_view, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.method, "tap_comment_thread_overflow")
                .submit()
    }

    // Does nothing unless the holder has a thread with a subject item. The thread is marked
    // expanded before the request, so the next rebuild drops its overflow row.
    override fun onCommentOverflowClick(commentOverflowHolder: CommentOverflowViewHolder) {
        commentOverflowHolder.item?.let { item ->
            item.item?.let { feedItem ->
                expandedItems.add(item)
                commentOverflowHolder.progressBar.visibility = View.VISIBLE
                // Comments are fetched on the IO scheduler and delivered on the main thread to an
                // observer that receives this adapter, the holder and the thread.
                FlipboardManager.instance.flapClient.service.getComments(feedItem.id)
                        .subscribeOnIo()
                        .observeOnMainThread()
                        .bindToView(commentsView)
                        .subscribe(CommentOverflowObserver(this@CommentsAdapter,
                                commentOverflowHolder, item))
            }
        }
    }

    // Splices rows instead of rebuilding so only the affected range animates. Example: overflow at
    // index 7 with 3 hidden comments removes row 7 and then inserts rows 7 to 9.
    override fun onHiddenCommentOverflowClick(hiddenCommentOverflow: HiddenCommentOverflowItem) {
        val item = hiddenCommentOverflow.item

        // Recording the thread keeps its hidden comments inline after any later rebuild.
        expandedHiddenItems.add(item)

        val index = displayList.indexOf(hiddenCommentOverflow)
        displayList.remove(hiddenCommentOverflow)
        notifyItemRemoved(index)

        val hiddenComments = hiddenCommentOverflow.hiddenComments
        val items = ArrayList<ListItem>(hiddenComments.size)
        hiddenComments.forEach{
            items.add(CommentItem(it, item.item, 0, it))
        }
        displayList.addAll(index, items)

        val count = hiddenComments.size
        notifyItemRangeInserted(index, count)

        UsageEventTracker.createSocialEvent(UsageEvent.EventCategory.social, UsageEvent.EventAction.show_hidden_comment, section, feedItem, null)
                .set("number_items", count)
                .submit()
    }

    // Replaces the thread's top-level comments with the fetched list minus blocked authors, and
    // marks the thread expanded so no overflow row returns.
    fun replaceComments(resultItem: CommentaryResult.Item, list:  List<Commentary>) {
        val commentaryList = list.filter{ !FlipboardManager.instance.user.isBlockedUser(it.userid) }
        resultItem.commentary.clear()
        resultItem.commentary.addAll(commentaryList)
        expandedItems.add(resultItem)
        rebuildDisplayList()
        notifyDataSetChanged()
    }

    private fun showCommentOptions(holder: CommentViewHolder): Boolean {

        // The size is 1 for delete, plus 2 for block and flag, plus 1 for copy. Example: a
        // deletable, reportable comment gives remove=0, block=1, flag=2, copy=3.
        val items = arrayOfNulls<CharSequence>((if (holder.comment.canDelete) 1 else 0)
                + (if (SocialActions.isReportable(holder.comment)) 2 else 0)
                + 1)

        // An index of -1 tells the listener that the option is absent.
        var deleteIdx = -1
        var blockIdx = -1
        var reportIdx = -1
        var copyIdx = -1

        var i = 0
        if (holder.comment.canDelete) {
            items[i++] = removeCommentLabel
            deleteIdx = 0
        }

        if (SocialActions.isReportable(holder.comment)) {
            items[i++] = StringFormatter.format(blockUserLabel, holder.comment.authorDisplayName)
            blockIdx = i - 1

            items[i++] = flagInappropriateLabel
            reportIdx = i - 1
        }

        items[i++] = commentsView.resources.getString(R.string.copy_button)
        copyIdx = i - 1

        // Assumes the holder's context resolves to a FlipboardActivity.
        val wc = ActivityUtils.getActivity(holder.itemView.context) as FlipboardActivity

        AlertDialogFragment().apply {
            setItemList(items)
            setDialogListener(CommentOptionsListener(this@CommentsAdapter, reportIdx, holder, wc, deleteIdx, blockIdx, copyIdx))
        }.showIfActive(wc, "comment_options")

        // The copy entry guarantees at least one item, so this always returns true.
        return items.size != 0
    }

    // Sends the block request for the comment's author on the IO scheduler, and the observer
    // receives this adapter for the result.
    internal fun blockUser(commentary: Commentary) {
        val observable =
                FlipboardManager.instance.flapClient.service.block(listOf(commentary.userid), "flipboard")
                        .subscribeOnIo()
                        .observeOnMainThread().bindToView(commentsView)

        val observer = BlockUserObserver(this)
        observable.subscribe(observer)
    }

    // The holder is marked as removing before the request goes out. doOnNext and doOnError hand
    // the result to consumers that hold the holder, and the empty observer just starts the
    // request.
    internal fun deleteComment(wc: FlipboardActivity, holder: CommentViewHolder) {
        val feedItem = feedItem
        holder.removing = true

        val observable =
                FlipboardManager.instance.flapClient.service.removeComment(feedItem.socialId, holder.comment.id)
                        .subscribeOnIo()
                        .observeOnMainThread().bindToView(commentsView)

        observable.doOnNext(RemoveFailureConsumer(this, holder))
                .doOnError(RemoveErrorConsumer<Any>(holder, wc))
                .subscribe(EmptyObserver())
    }

    // Returns the position of the last comment row whose subject is feedItem, or -1 when there is
    // none.
    fun findCommentIndex(feedItem: FeedItem) : Int {
        val iterator = displayList.listIterator(displayList.size)
        while (iterator.hasPrevious()) {
            val l =  iterator.previous()
            if(l is CommentItem && l.feedItem == feedItem) {
                return iterator.nextIndex();
            }
        }
        return -1
    }

    /** Lists the comments again without those of authors the user blocked meanwhile. */
    internal fun refreshAfterBlock() {
        rebuildDisplayList()
        notifyDataSetChanged()
    }

    /** Takes a comment the server removed out of its thread, or out of the replies it answers. */
    internal fun removeComment(comment: Commentary) {
        // Comments that were never mapped to a thread are ignored.
        val item = commentToItem[comment] ?: return
        // Searches the top-level list first and then every reply list recursively, stopping at the
        // first list that contains the comment.
        fun removeFrom(list: MutableList<Commentary>?): Boolean =
                list != null && (list.remove(comment) || list.any { removeFrom(it.referredByItems) })
        if (removeFrom(item.commentary)) {
            // The count drops only when the comment was found, and never goes below 0.
            item.commentCount = Math.max(0, item.commentCount - 1)
        }
        rebuildDisplayList()
        notifyDataSetChanged()
    }

}
