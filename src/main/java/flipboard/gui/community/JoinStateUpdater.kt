/*
 * After login, checks whether the fetched magazine list contains the section's magazine target, or
 * its join target when that is null. It sets the button from that result, so an empty list shows
 * it unjoined.
 */
package flipboard.gui.community

import flipboard.model.Magazine
import io.reactivex.functions.Consumer

internal class JoinStateUpdater(val host: JoinClickListener) : Consumer<List<Magazine>> {
    override fun accept(magazines: List<Magazine>) {
        val magTarget = host.section.meta.magazineTarget ?: host.section.meta.joinTarget
        val containsTarget = magazines.any { it.magazineTarget == magTarget }
        host.controller.applyJoinedState(containsTarget)
    }
}
