package flipboard.gui.board

import android.view.View
import flipboard.util.IntentFactory

/**
 * The sign-up button shown to users without a finished account.
 */
internal class ProfileLoginClickListener(private val page: ProfilePageView) : View.OnClickListener {
    override fun onClick(view: View) {
        IntentFactory.openSignUp(page.context, "profile")
    }
}
