/*
 * Deferred action that asks FeedUpdater to check the user-state revision for one id with the given
 * fetch options.
 */
package flipboard.service

import io.reactivex.functions.Action

internal class SectionUpdateTask(private val id: Long, private val fetchOptions: SectionFetchOptions): Action {
    override fun run() {
        FeedUpdater.instance.checkUserStateRevision(id, fetchOptions)
    }
}
