/*
 * On an account-update error, dismisses the owner's join button, then shows a failure toast; the
 * throwable is ignored.
 */
package flipboard.gui.community

import flipboard.app.R
import io.reactivex.functions.Consumer

internal class UpdateAccountErrorHandler(private val owner: CommunityGroupJoinView) : Consumer<Throwable> {
    override fun accept(throwable: Throwable?) {
        owner.joinButton.dismiss()
        owner.activity.toaster.show(owner.activity.resources.getString(R.string.updateaccount_failed_title))
    }
}
