/*
 * Handles one typeahead response on the main thread: it posts the result terms for the query on
 * the search event bus and shows the typeahead page.
 */
package flipboard.gui.search

import flipboard.model.flapresponse.SectionSearchResponse

import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class TypeaheadResponseConsumer(private val presenter: TypeaheadQueryFunction, private val query: String, private val loadingFlag: Ref.BooleanRef) : Consumer<SectionSearchResponse> {
  override fun accept(it: SectionSearchResponse) {
    SearchEvents.bus.emit(SearchEvents.SearchEvent.TypeaheadTermsUpdatedEvent(it.searchResultItems, query))
    presenter.fragment.showContentPage(SearchView.ViewFlipperContentPage.TYPEAHEAD)
    // Clearing the flag stops TypeaheadCompleteAction from posting an empty list afterwards.
    loadingFlag.element = false
  }
}
