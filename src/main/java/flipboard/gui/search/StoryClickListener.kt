package flipboard.gui.search

import android.view.View

import flipboard.gui.section.handleLayoutItemClick
import flipboard.util.getActivity

class StoryClickListener(private val storyHolder: SearchResultAdapter.ViewHolderStory) : View.OnClickListener {
  override fun onClick(view: View) {
    val item = storyHolder.postItem ?: return
    val section = storyHolder.section ?: return
    // Position is always passed as 0, whatever row was tapped, and the source is main_search.
    handleLayoutItemClick(item, section, pos = 0, activity = storyHolder.itemView.getActivity(), fromUse = false, view = storyHolder.itemView, referringSource = "main_search")
  }
}
