package flipboard.createMagazine

import io.reactivex.functions.Action

/**
 * Ends the create button's progress state once the board request has finished, whether it
 * succeeded or failed.
 */
internal class BagBoardFinishHandler(
    private val activity: CreateCustomMagazineActivity
) : Action {
    override fun run() {
        activity.createButton.setLoadingText(null)
    }
}
