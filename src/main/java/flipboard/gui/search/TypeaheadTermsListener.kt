package flipboard.gui.search

import io.reactivex.functions.Consumer

internal class TypeaheadTermsListener(private val owner: SuggestionsView) : Consumer<SearchTracker.SearchEvent> {

    override fun accept(event: SearchTracker.SearchEvent) {
        // Other bus events are ignored, and only typeahead updates reach the suggestions view.
        if (event is SearchTracker.SearchEvent.TypeaheadTermsUpdatedEvent) {
            owner.showTypeaheadTerms(event.terms, event.query)
        }
    }
}
