/*
 * Finishes the given activity when the dialog it listens to is canceled, as TermsOfUse wires it.
 */
package app.terms

import android.content.DialogInterface
import android.view.View
import flipboard.activities.FlipboardActivity

internal
class FinishOnCancelListener(
        private val view: View,
        private val activity: FlipboardActivity
) : DialogInterface.OnCancelListener {
    override fun onCancel(dialog: DialogInterface?) = activity.finish()
}
