/*
 * On a click, opens the current user's profile, passing "flip_feed" as the third argument to
 * IntentFactory.openProfile.
 */
package flipboard.gui

import android.view.View
import flipboard.service.FlipboardManager
import flipboard.util.IntentFactory

class NoContentClickListener(private val view: NoContentView) : View.OnClickListener {

    override fun onClick(v: View?) {
        IntentFactory.openProfile(view.context, FlipboardManager.instance.user.uid, "flip_feed")
    }

}
