package flipboard.gui.search

import io.reactivex.functions.Action

/**
 * Create:
 * [.instance]
 */
internal class FullSearchFinishedAction private constructor() : Action {
    /**
     * The action is stateless, so one shared instance serves every subscription.
     */
    override fun run() {
        SearchTracker.bus().post(SearchTracker.SearchEvent.FullSearchFinishedEvent())
    }

    companion object {
        val instance = FullSearchFinishedAction()
    }
}
