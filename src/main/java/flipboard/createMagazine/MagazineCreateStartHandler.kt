package flipboard.createMagazine

import io.reactivex.functions.Action

/**
 * Ends the progress state the create button entered when the magazine request started, once the
 * request has finished either way.
 */
internal class MagazineCreateStartHandler(
    private val activity: CreateCustomMagazineActivity
) : Action {
    override fun run() {
        activity.createButton.setLoadingText(null)
    }
}
