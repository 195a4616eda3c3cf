/*
 * Rx Action that reports the held ad as placed to the paginator's ad manager, then adds its ad
 * group.
 */
package flipboard.gui.section

import flipboard.service.AdManager2.AdHolder
import io.reactivex.functions.Action

internal class AdDismissRunnable(private val manager: SectionPaginator, private val adHolder: AdHolder) : Action {

    override fun run() {
        manager.adManager.onAdPlaced(adHolder)
        SectionPaginator.addAdGroup(manager, adHolder)
    }
}
