/*
 * Starts a search with the trimmed input text when Enter is pressed down; key releases and other
 * keys are ignored.
 */
package flipboard.gui.search

import android.view.KeyEvent
import android.view.View

internal class SearchKeyListener(private val fragment: SearchView) : View.OnKeyListener {
  override fun onKey(view: View, keyCode: Int, event: KeyEvent): Boolean {
    if (event.action == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_ENTER) {
      val query = fragment.searchInput.text.toString().trim()
      fragment.performSearch(query, "main_search")
    }
    // Returning false leaves the event unconsumed, so the view's own key handling still runs.
    return false
  }
}
