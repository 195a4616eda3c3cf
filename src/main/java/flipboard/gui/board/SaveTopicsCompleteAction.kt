/*
 * Runs once saving the chosen topics has completed: it tells the user the item was updated, closes
 * the parent's bottom sheet, and refreshes the owner's section so the saved change can show.
 */
package flipboard.gui.board

import flipboard.app.R
import flipboard.gui.MessageHelper
import flipboard.service.FeedUpdater
import io.reactivex.functions.Action

internal class SaveTopicsCompleteAction(val parent: SaveTopicsClickListener) : Action {

    override fun run() {
        MessageHelper.showMessage(parent.owner.flipboardActivity, parent.owner.flipboardActivity.getString(
                R.string.magazine_editing_updated_item_toast))
        parent.bottomSheet.dismissSheet()
        FeedUpdater.refreshSection(parent.owner.section, false)
    }
}
