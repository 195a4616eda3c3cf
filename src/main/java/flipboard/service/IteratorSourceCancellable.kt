package flipboard.service

import io.reactivex.functions.Cancellable

/**
 * Closes the item stream when the subscriber goes away.
 */
internal class IteratorSourceCancellable(private val source: IteratorItemSource) : Cancellable {
    override fun cancel() {
        source.iterator.close()
    }
}
