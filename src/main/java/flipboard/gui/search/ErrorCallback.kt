package flipboard.gui.search

/**
 * Reaching the end of the story list loads more stories.
 */
internal class ErrorCallback(private val view: SearchView) : () -> Unit {
    override fun invoke() {
        view.loadMoreStories()
    }
}
