package flipboard.gui.board

import flipboard.gui.dialog.LoadingDialog
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Consumer

internal class FavoritesUpdateConsumer(private val deleteParams: DeleteBoardAction, private val dialog: LoadingDialog) : Consumer<List<Section>> {
    override fun accept(list: List<Section>) {
        // Order is log with 1, then delete the board, then notify with the new favorites.
        MagazineActions.logMagazineEdit(deleteParams.section, UsageEvent.EventDataType.delete, deleteParams.eventData, deleteParams.boardTitle, 1)
        BoardEditor.deleteBoard2(deleteParams.boardId, deleteParams.activity, deleteParams.section, dialog)
        deleteParams.onDeleted(list)
    }
}
