package flipboard.service

class CommentaryFetchTask internal constructor(private val fetcher: CommentaryMerger) : Runnable {
    override fun run() {
        // Service, account and pending items are read when run, not when the task is created.
        val flapClient2 = fetcher.service.getFlapService()
        val account2 = fetcher.service.getCurrentAccount()
        flapClient2.fetchCommentary(account2, fetcher.pendingItems, fetcher)
    }
}
