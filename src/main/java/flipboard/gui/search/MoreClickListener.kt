/*
 * Routes a tap on a "see more" row to the holder's adapter, choosing the social path or the
 * category search path from the bound item.
 */
package flipboard.gui.search

import android.view.View

class MoreClickListener(private val moreHolder: SearchResultAdapter.ViewHolderMore) : View.OnClickListener {
  override fun onClick(view: View) {
    val moreItem = moreHolder.moreItem ?: return
    if (moreItem.isSocial) {
      moreHolder.adapter.onSeeMoreSocial(moreItem.query, moreHolder.position)
      // A social item also passes its next-page URL on, but only when it has one.
      moreItem.nextUrl?.run { moreHolder.adapter.onSocialMoreItemClicked(this) }
    } else {
      moreHolder.adapter.onSeeMoreSearch(moreItem.query, moreItem.category, moreHolder.position)
    }
  }
}
