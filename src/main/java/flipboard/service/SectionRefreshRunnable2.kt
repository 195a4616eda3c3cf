/*
 * Holds a section id and fetch options and, when run, has DatabaseHandler refresh those sections
 * using its shared instance.
 */
package flipboard.service

import io.reactivex.functions.Action

internal class SectionRefreshRunnable2(private val sectionId: Long,
                              private val options: SectionFetchOptions) : Action {

    override fun run() {
        DatabaseHandler.refreshSections(DatabaseHandler.instance, sectionId, options)
    }
}
