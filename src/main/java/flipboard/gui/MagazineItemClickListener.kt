/*
 * Click handler that flips content into the chosen magazine through the holder, checking the
 * user's account state first for community magazines.
 */
package flipboard.gui

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.Magazine
import flipboard.service.AlertManager
import flipboard.service.FlipboardManager

internal class MagazineItemClickListener(
        private val holder: FlipUIPresenter.ItemViewHolder,
        private val magazine: Magazine, private val activity: FlipboardActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        // Only the community feed type is checked; every other feed type goes straight to
        // flipInTo.
        if (magazine.feedType == "community") {
            val user = FlipboardManager.instance.user
            val account = user.getAccount("flipboard")
            val service = account?.userService
            // A private profile stops the flip before the email check is reached.
            if (user.isProfilePrivate) {
                AlertManager.instance.showMakeProfilePublicAlert(activity, "flip")
                return
            }
            // With no flipboard account, service is null, so the email check is skipped and the
            // flip goes ahead.
            if (service != null && !service.confirmedEmail) {
                val alertManager = AlertManager.instance
                alertManager.showConfirmEmailAlert(activity, magazine.remoteid, magazine.title,
                        service.email, "flip", "flip_ui")
                return
            }
        }
        holder.flipInTo(magazine)
    }
}
