/*
 * Tells the story holder's adapter, when run, that the end of the list was reached.
 */
package flipboard.gui.search

class StoryCallbackRunnable(private val storyHolder: SearchResultAdapter.ViewHolderStory) : Runnable {
  override fun run() {
    storyHolder.adapter.onReachEndOfList()
  }
}
