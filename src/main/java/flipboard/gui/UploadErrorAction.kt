/*
 * Handles a failed avatar upload by dismissing the progress dialog and showing an error toast.
 */
package flipboard.gui

import flipboard.app.R

internal class UploadErrorAction
constructor(private val owner: AvatarUploadSubscriber) : Function0<Unit> {
    override fun invoke() {
        owner.rotator.activity.dismissProgressDialog()
        // The chooser dialog is not closed here, so the user can pick another source.
        owner.rotator.activity.toaster.showError(owner.rotator.activity.getString(R.string.upload_bad_image))
    }
}
