/*
 * When run, asks the fetcher's flap service to fetch commentary for the activity ids of the
 * pending items, skipping items without one. The fetcher itself receives the result.
 */
package flipboard.service

class CommentaryFetchTask internal constructor(private val fetcher: CommentaryMerger) : Runnable {
    override fun run() {
        val flapClient2 = fetcher.service.flapService
        val account2 = fetcher.service.user
        flapClient2.fetchCommentary(account2, fetcher.pendingItems.mapNotNull { it.itemActivityId }, fetcher)
    }
}
