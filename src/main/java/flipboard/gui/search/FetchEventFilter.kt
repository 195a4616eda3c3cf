/*
 * Passes only the section item events that search result handlers act on: fetch start, each new
 * item, fetch end and error. Every other event kind is dropped. The predicate holds no state, so
 * callers share one instance.
 */
package flipboard.gui.search

import flipboard.service.Section
import io.reactivex.functions.Predicate

/**
 * Create:
 * [.instance]
 */
internal class FetchEventFilter private constructor() : Predicate<Section.SectionItemEvent> {
	override fun test(sectionItemEvent: Section.SectionItemEvent): Boolean {
		return sectionItemEvent is Section.SectionItemEvent.FetchStarted || sectionItemEvent is Section.SectionItemEvent.NewItem
				|| sectionItemEvent is Section.SectionItemEvent.FetchEnded || sectionItemEvent is Section.SectionItemEvent.Error
	}

	/**
	 * The constructor is private, so this is the only instance.
	 */
	companion object {
		val instance = FetchEventFilter()
	}
}
