/*
 * Success step of the local magazine delete started by DeleteMagazineDialogListener; the list of
 * sections it receives is not read.
 */
package flipboard.gui.board

import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.MagazineUtil
import io.reactivex.functions.Consumer

internal class DeleteMagazineSuccessHandler(private val owner: DeleteMagazineDialogListener) : Consumer<List<Section>> {
    override fun accept(sections: List<Section>) {
        // Logs success with 1, then removes the magazine by title through MagazineUtil.
        MagazineActions.logMagazineEdit(owner.section, UsageEvent.EventDataType.delete, owner.usageData, owner.navFrom, 1)
        // The listener subscribes this handler only after finding the title non-null and
        // non-empty, so the !! holds on that path.
        MagazineUtil.deleteMagazine(owner.activity, owner.title!!)
    }
}
