package flipboard.gui.board

import app.ui.observeOnMainThread
import flipboard.model.flapresponse.SectionSearchResponse
import flipboard.service.FlipboardManager
import io.reactivex.Observable
import io.reactivex.functions.Function

/**
 * Converts search text into a request to the topic search service.
 *
 * For blank text, updates the picker depending on the search field's focus and emits nothing.
 */
internal class SearchTextHandler(val owner: TopicCustomizeController) : Function<CharSequence, Observable<SectionSearchResponse>> {
    override fun apply(charSequence: CharSequence): Observable<SectionSearchResponse> {
        // Whitespace-only text counts as blank.
        val searchText = charSequence.toString().trim()
        if (!searchText.isEmpty()) {
            // A failed search ends this inner stream empty, not with an error, so results are only
            // posted for successful responses.
            return FlipboardManager.instance.flapClient
                    .searchSectionsByType(searchText, "topic")
                    .observeOnMainThread()
                    .doOnNext(SearchResultsConsumer(this))
                    .onErrorResumeNext(Observable.empty())
        }

        // Blank text with focus clears the picker; without focus the list is collapsed instead.
        if (owner.searchBar.isFocused) {
            owner.topicPicker.clearPicker()
        } else {
            owner.topicPicker.collapseList()
        }
        return Observable.empty()
    }
}
