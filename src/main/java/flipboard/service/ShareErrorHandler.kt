/*
 * For any share failure, shows a generic share error dialog with an OK button over the given
 * activity; the throwable's details are not shown.
 */
package flipboard.service

import flipboard.app.R.string as Strings
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.AlertDialogFragment
import io.reactivex.functions.Consumer

internal class ShareErrorHandler(private val activity: FlipboardActivity) : Consumer<Throwable> {
    override fun accept(throwable: Throwable) {
        val fragment = AlertDialogFragment().apply {
            setMessage(Strings.share_error_generic)
            setPositiveText(Strings.ok_button)
        }
        fragment.show(activity.supportFragmentManager, "error")
    }
}
