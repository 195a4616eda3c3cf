/*
 * On a failed magazine delete, logs a delete edit event with the owner's section, usage data,
 * navFrom and 0, then shows the delete-failed message.
 */
package flipboard.gui.board

import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Consumer

internal class DeleteMagazineErrorHandler(private val owner: DeleteMagazineDialogListener) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        MagazineActions.logMagazineEdit(owner.section, UsageEvent.EventDataType.delete, owner.usageData, owner.navFrom, 0)
        MagazineActions.showDeleteFailedMessage(owner.activity)
    }
}
