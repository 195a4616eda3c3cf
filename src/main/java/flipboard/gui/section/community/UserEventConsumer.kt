/*
 * Routes user account events to the grid controller. A removed board drops its tile, changed
 * boards reload that event's section info, and other messages are ignored.
 */
package flipboard.gui.section.community

import flipboard.service.Account2
import io.reactivex.functions.Consumer

internal class UserEventConsumer(
        private val listener: AttachStateListener
) : Consumer<Account2.UserEvent> {
    override fun accept(event: Account2.UserEvent) {
        when (event.message) {
            Account2.Message.BOARD_REMOVED -> listener.controller.removeBoardTile(event.section)
            Account2.Message.BOARDS_CHANGED -> {
                listener.controller.loadBoardInfo(event.section)
            }
            else -> Unit
        }
    }
}
