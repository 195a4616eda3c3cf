/*
 * Turns a tap on a suggestion row into a search with the row's text and search type; rows never
 * bound, or a panel without a callback, ignore the tap.
 */
package flipboard.gui.search

import android.view.View
import flipboard.gui.search.SuggestedSearchPanel.SuggestedSearchResultAdapter.ViewHolderItem

internal class ItemClickListener(private val item: ViewHolderItem) : View.OnClickListener {
    override fun onClick(view: View) {
        val searchType = item.searchType ?: return
        item.getPanelOnSearch()?.invoke(item.textView.text.toString(), searchType)
    }
}
