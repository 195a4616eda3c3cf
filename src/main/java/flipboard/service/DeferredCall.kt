package flipboard.service

/**
 * Runs owner.switchUser(item) whenever the runnable is executed.
 */
internal class DeferredCall(
        private val owner: FlipboardManager,
        private val item: Account2

) : Runnable {
    override fun run() {
        owner.switchUser(item)
    }
}
