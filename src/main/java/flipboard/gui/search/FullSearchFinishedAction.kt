/*
 * Emits a FullSearchFinishedEvent on the shared SearchEvents bus each time it is run; it has no
 * state, so the single instance is reused.
 */
package flipboard.gui.search

import io.reactivex.functions.Action

/**
 * Create:
 * [.instance]
 */
internal class FullSearchFinishedAction private constructor() : Action {
    override fun run() {
        SearchEvents.bus.emit(SearchEvents.SearchEvent.FullSearchFinishedEvent())
    }

    companion object {
        val instance = FullSearchFinishedAction()
    }
}
