/*
 * Forwards a tap on a topic tag result to the holder's adapter with its position, once an item is
 * bound.
 */
package flipboard.gui.search

import android.view.View

class TopicTagClickListener(private val tagHolder: SearchResultAdapter.ViewHolderTopicTag) : View.OnClickListener {
  override fun onClick(view: View) {
    val item = tagHolder.resultItem ?: return
    tagHolder.adapter.onItemClicked(tagHolder.position, item)
  }
}
