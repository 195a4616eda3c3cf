/*
 * Lets only RecentSearchUpdatedEvent through from the search event stream; the stateless predicate
 * is shared through its one instance.
 */
package flipboard.gui.search

import io.reactivex.functions.Predicate

/**
 * Create:
 * [.instance]
 */
internal class RecentSearchUpdatedFilter private constructor() : Predicate<SearchEvents.SearchEvent> {
	override fun test(event: SearchEvents.SearchEvent): Boolean {
		return event is SearchEvents.SearchEvent.RecentSearchUpdatedEvent
	}

	companion object {
		val instance = RecentSearchUpdatedFilter()
	}
}
