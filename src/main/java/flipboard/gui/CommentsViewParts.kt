package flipboard.gui

import android.view.View
import flipboard.model.Commentary
import flipboard.model.CommentaryResult
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.functions.Predicate

/** Each commentary of an item; the same as [CommentaryListMapper]. */
internal typealias CommentaryMapper = CommentaryListMapper

/** Scrolls the list to the comment just sent; the same as [CommentsUpdateConsumer]. */
internal typealias CommentAdapterUpdater = CommentsUpdateConsumer

/** The comments written after the item's own caption (which shows as the item's first comment). */
internal class CommentTimestampFilter(private val attributionTimestamp: Long) : Predicate<Commentary> {
    override fun test(commentary: Commentary): Boolean = commentary.isComment && commentary.dateCreated >= attributionTimestamp
}

/** Oldest comment first. */
internal class CommentComparator(private val view: CommentsView) : Comparator<Commentary> {
    override fun compare(a: Commentary, b: Commentary): Int = a.dateCreated.compareTo(b.dateCreated)
}

/** The list is up to date: the spinner goes. */
internal class CommentsCompleteAction(private val view: CommentsView) : Action {
    override fun run() {
        view.loadingIndicator.visibility = View.GONE
    }
}

/**
 * A fetch asked for by a reload after a comment was sent ends with the list scrolled to that
 * comment.
 */
internal class CommentaryResultConsumer(private val view: CommentsView) : Consumer<List<CommentaryResult.Item>> {
    override fun accept(items: List<CommentaryResult.Item>) {
        if (view.isReloading()) {
            view.setPendingScroll(true)
        }
    }
}
