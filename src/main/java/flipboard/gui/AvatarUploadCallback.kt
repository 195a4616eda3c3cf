/*
 * When an avatar upload succeeds, this shows the returned image URL, dismisses the progress dialog
 * and finishes the chooser.
 */
package flipboard.gui

import flipboard.toolbox.rx.ObserverAdapter as EventSubscriber
import flipboard.model.FlapObjectResult

internal class AvatarUploadCallback
constructor(private val owner: AvatarUploadSubscriber) : EventSubscriber<FlapObjectResult<String>>() {
    override fun onSuccess(result: FlapObjectResult<String>) {
        // `finishChooser(true)` closes the source dialog and calls `onChooseComplete`.
        owner.rotator.setImageUrl(result.result)
        owner.rotator.activity.dismissProgressDialog()
        owner.rotator.finishChooser(true)
    }

    // On failure only the progress dialog is dismissed. The chooser stays open and the avatar
    // keeps its old value.
    override fun onError(e: Throwable) {
        owner.rotator.activity.dismissProgressDialog()
    }
}
