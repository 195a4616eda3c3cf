package flipboard.gui.personal

import android.support.v4.app.DialogFragment
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.service.FlipboardManager

/**
 * Unfollows the action's section when the confirmation dialog reaches onPositiveButtonClicked, passing the tile's
 * TOC nav source.
 */
class UnfollowConfirmListener internal constructor(private val action: UnfollowDialogAction) : DialogFragmentListenerAdapter() {
    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        val account = FlipboardManager.instance.user
        account.unfollowSection(action.section, true, action.holder.tocView.navSource, null, null)
    }
}
