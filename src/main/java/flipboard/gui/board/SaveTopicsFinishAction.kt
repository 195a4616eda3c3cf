package flipboard.gui.board

import flipboard.app.R
import io.reactivex.functions.Action

/**
 * Gives the done button back its label and lets it be pressed again once the save has ended.
 */
internal class SaveTopicsFinishAction(private val listener: SaveTopicsClickListener) : Action {
    override fun run() {
        val owner = listener.owner
        owner.doneButton.setLabel(owner.flipboardActivity.getString(R.string.done_button))
        owner.doneButton.isEnabled = true
    }
}
