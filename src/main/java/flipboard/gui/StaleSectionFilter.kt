/*
 * Passes only sections whose `lastUpdateTime2` is more than 900000 ms in the past.
 */
package flipboard.gui

import flipboard.service.Section
import io.reactivex.functions.Predicate

internal object StaleSectionFilter : Predicate<Section> {
    override fun test(it: Section): Boolean {
        // Stale after 15 minutes
        return System.currentTimeMillis() - it.lastUpdateTime2 > 900000L
    }
}
