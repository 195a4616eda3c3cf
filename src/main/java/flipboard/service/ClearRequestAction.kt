package flipboard.service

import io.reactivex.functions.Action

/**
 * The ad request is done: the manager may start the next one.
 */
internal class ClearRequestAction(private val manager: AdManager) : Action {
    override fun run() {
        manager.requestDisposable = null
    }
}
