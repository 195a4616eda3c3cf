/*
 * Opens the story bound to a search result row as a layout-item click from the main search.
 */
package flipboard.gui.search

import android.view.View

import flipboard.gui.section.handleLayoutItemClick
import flipboard.util.getActivity

class StoryClickListener(private val storyHolder: SearchResultAdapter.ViewHolderStory) : View.OnClickListener {
  override fun onClick(view: View) {
    val item = storyHolder.postItem ?: return
    // Both a post item and a section must be bound, otherwise the tap is ignored.
    val section = storyHolder.section ?: return
    // The row view is passed as sharedItem and its activity as wc; position 0 and fullView false
    // are fixed.
    handleLayoutItemClick(item, section, positionInSection = 0, wc = storyHolder.itemView.getActivity(), fullView = false, sharedItem = storyHolder.itemView, navFrom = "main_search")
  }
}
