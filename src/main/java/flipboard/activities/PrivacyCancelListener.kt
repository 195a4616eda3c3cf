/*
 * Cancelling the privacy dialog flips the activity's private toggle switch. The stored options and
 * the checked flag are not read here.
 */
package flipboard.activities

import android.content.DialogInterface

internal class PrivacyCancelListener(
    val activity: UpdateAccountActivity,
    val option1: Int,
    val option2: Int,
    val option3: Int,
    val checked: Boolean
) : DialogInterface.OnCancelListener {

    override fun onCancel(di: DialogInterface?) {
        UpdateAccountActivity.privateToggleSwitchOf(activity).toggle()
    }
}
