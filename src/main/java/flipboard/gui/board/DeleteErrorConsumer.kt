/*
 * On a delete failure, logs the magazine delete edit with a final argument of 0, then shows the
 * delete-failed message on the stored activity.
 */
package flipboard.gui.board

import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Consumer

internal class DeleteErrorConsumer(private val deleteParams: DeleteBoardAction) : Consumer<Throwable> {
    override fun accept(t: Throwable) {
        MagazineActions.logMagazineEdit(deleteParams.section, UsageEvent.EventDataType.delete, deleteParams.eventData, deleteParams.boardTitle, 0)
        MagazineActions.showDeleteFailedMessage(deleteParams.activity)
    }
}
