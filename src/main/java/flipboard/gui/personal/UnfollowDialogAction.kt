/*
 * Opens a confirmation dialog naming the section. Its positive button goes to
 * UnfollowConfirmListener, which unfollows the section using the holder's TOC view nav source.
 */
package flipboard.gui.personal

import flipboard.app.R
import app.ui.StringFormatter
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.gui.personal.TocView.TocGridAdapter.TocGridTileViewHolder
import flipboard.service.Section

internal class UnfollowDialogAction(val holder: TocGridTileViewHolder, val section: Section) : () -> Unit {
    override fun invoke() {
        AlertDialogFragment().apply {
            setTitle(R.string.remove_subscription_alert_title)
            // The message resource is used as a format string and filled in with the section's
            // display title.
            setMessage(StringFormatter.format(holder.tocView.activity.getString(R.string.remove_subscription_alert_message), section.displayTitle))
            setPositiveText(R.string.unfollow_button)
            setNegativeText(R.string.cancel_button)
            setDialogListener(UnfollowConfirmListener(this@UnfollowDialogAction))
        }.show(holder.tocView.activity, "unfollow_confirmation")
    }
}
