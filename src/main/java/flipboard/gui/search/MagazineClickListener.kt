/*
 * Forwards a tap on a magazine result row to the holder's adapter with the row position; taps
 * before an item is bound are ignored.
 */
package flipboard.gui.search

import android.view.View

class MagazineClickListener(private val magazineHolder: SearchResultAdapter.ViewHolderMagazine) : View.OnClickListener {
  override fun onClick(view: View) {
    val item = magazineHolder.resultItem ?: return
    magazineHolder.adapter.onItemClicked(magazineHolder.position, item)
  }
}
