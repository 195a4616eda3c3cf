/*
 * Handles the server's answer to a board removal. On success it posts a BOARD_REMOVED user event
 * carrying the section on the current user's event bus; on an unsuccessful response it shows the
 * delete-failed message instead.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.Account2
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.functions.Consumer

internal class BoardRemovedConsumer(val section: Section, val activity: FlipboardActivity) : Consumer<FlipboardBaseResponse> {
    override fun accept(response: FlipboardBaseResponse) {
        if (response.success) {
            FlipboardManager.instance.user.eventBus.post(Account2.UserEvent(Account2.Message.BOARD_REMOVED, FlipboardManager.instance.user, section))
        } else {
            MagazineActions.showDeleteFailedMessage(activity)
        }
    }
}
