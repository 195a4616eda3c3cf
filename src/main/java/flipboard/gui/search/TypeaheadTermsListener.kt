/*
 * Forwards typeahead term updates to the suggestions view, with an empty list when terms are null;
 * other search events are ignored.
 */
package flipboard.gui.search

import io.reactivex.functions.Consumer

internal class TypeaheadTermsListener(private val owner: SuggestionsView) : Consumer<SearchEvents.SearchEvent> {

    override fun accept(event: SearchEvents.SearchEvent) {
        if (event is SearchEvents.SearchEvent.TypeaheadTermsUpdatedEvent) {
            owner.showTypeaheadTerms(event.terms ?: emptyList(), event.query)
        }
    }
}
