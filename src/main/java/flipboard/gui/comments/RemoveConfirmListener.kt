/*
 * On the positive button of the removal confirmation, asks the adapter to delete the holder's
 * comment within the owning activity.
 */
package flipboard.gui.comments

import android.support.v4.app.DialogFragment
import flipboard.gui.dialog.DialogFragmentListenerAdapter

internal class RemoveConfirmListener(val owner: CommentOptionsListener) : DialogFragmentListenerAdapter() {
    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        owner.presenter.deleteComment(owner.activity, owner.holder)
    }
}
