/*
 * Forwards a click on a suggestion header's clear link to that header's clearHistory, which wipes
 * the recent-search history.
 */
package flipboard.gui.search

import android.view.View
import flipboard.gui.search.SuggestedSearchPanel.SuggestedSearchResultAdapter.ViewHolderHeader

internal class ClearHistoryClickListener(private val header: ViewHolderHeader) : View.OnClickListener {
    override fun onClick(view: View) {
        header.clearHistory()
    }
}
