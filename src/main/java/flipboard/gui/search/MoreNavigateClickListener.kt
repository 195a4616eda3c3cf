/*
 * Sends a tap on a navigate-style "more" row to the adapter with just the item's category; unbound
 * taps do nothing.
 */
package flipboard.gui.search

import android.view.View

class MoreNavigateClickListener(private val navigateHolder: SearchResultAdapter.ViewHolderMoreNavigate) : View.OnClickListener {
  override fun onClick(view: View) {
    val moreItem = navigateHolder.moreItem ?: return
    navigateHolder.adapter.onSeeMoreNavigate(moreItem.category)
  }
}
