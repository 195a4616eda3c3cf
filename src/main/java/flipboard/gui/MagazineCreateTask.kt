/*
 * An Rx Action that, when run, shares the magazine section from the owner's activity, tagging the
 * share "magazine_create".
 */
package flipboard.gui

import flipboard.gui.board.MagazineActions
import flipboard.service.Section
import io.reactivex.functions.Action

internal class MagazineCreateTask(private val owner: UserEventConsumer, private val magazineSection: Section, private val title: String) : Action {

    override fun run() {
        val activity = owner.owner.activity
        MagazineActions.shareSection(activity, magazineSection, title, "magazine_create")
    }
}
