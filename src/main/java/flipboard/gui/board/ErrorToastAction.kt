/*
 * The failure step posted to the main thread by EditTitleObserver: it ends editing, then shows the
 * magazine edit error toast.
 */
package flipboard.gui.board

import flipboard.app.R

internal class ErrorToastAction(private val owner: EditTitleObserver) : () -> Unit {
    override fun invoke() {
        owner.finishEditing()
        owner.activity.toaster.showError(owner.activity.getString(R.string.edit_magazine_error_message))
    }
}
