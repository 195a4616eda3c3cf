/*
 * Shows the activity's progress dialog.
 */
package flipboard.gui

internal class DismissChooserAction
constructor(private val owner: AvatarUploadSubscriber) : Function0<Unit> {
    override fun invoke() {
        // The upload callbacks dismiss this dialog on success and on error.
        owner.rotator.activity.createProgressParams().show()
    }
}
