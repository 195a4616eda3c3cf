package flipboard.gui.board

import android.view.View
import flipboard.service.FlipboardManager
import flipboard.util.IntentFactory

/**
 * The header's find-friends button opens the friend finder for the current user.
 */
internal class OpenProfileListener(private val page: ProfilePageView) : View.OnClickListener {
    override fun onClick(view: View) {
        IntentFactory.openFriendFinder(page.context, FlipboardManager.instance.user.uid, "profile")
    }
}
