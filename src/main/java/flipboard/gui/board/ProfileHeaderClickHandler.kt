package flipboard.gui.board

import android.content.Context
import flipboard.util.IntentFactory

/**
 * Tapping the avatar or name in the header opens the user's own profile section.
 */
internal class ProfileHeaderClickHandler(private val context: Context) : () -> Unit {
    override fun invoke() {
        IntentFactory.openProfile(context, "profile")
    }
}
