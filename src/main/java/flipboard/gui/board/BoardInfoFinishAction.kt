package flipboard.gui.board

import io.reactivex.functions.Action

/**
 * Enables saving once the board info request has ended.
 */
internal class BoardInfoFinishAction(private val owner: TopicCustomizeController) : Action {
    override fun run() {
        owner.doneButton.isEnabled = true
    }
}
