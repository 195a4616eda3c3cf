/*
 * Cancelling the dialog dismisses it through the activity's dismissDialogSafely.
 */
package flipboard.activities

import android.content.DialogInterface

internal class UpdateAccountCancelListener(private val activity: UpdateAccountActivity) :
    DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface?) {
        activity.dismissDialogSafely(di)
    }
}
