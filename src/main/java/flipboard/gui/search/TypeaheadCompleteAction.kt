/*
 * Runs when a typeahead request ends, by completion or error, and always hides the spinner.
 */
package flipboard.gui.search

import android.view.View

import io.reactivex.functions.Action
import kotlin.jvm.internal.Ref

internal class TypeaheadCompleteAction(private val presenter: TypeaheadQueryFunction, private val loadingFlag: Ref.BooleanRef, private val query: String) : Action {
  override fun run() {
    // If no response cleared the flag, the typeahead page is shown with an empty term list, so
    // stale terms do not stay.
    if (loadingFlag.element) {
      SearchEvents.bus.emit(SearchEvents.SearchEvent.TypeaheadTermsUpdatedEvent(listOf(), query))
      presenter.fragment.showContentPage(SearchView.ViewFlipperContentPage.TYPEAHEAD)
    }
    presenter.fragment.spinner.visibility = View.GONE
  }
}
