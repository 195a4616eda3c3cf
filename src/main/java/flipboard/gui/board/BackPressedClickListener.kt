/*
 * Turns a back press into a click on the controller's nav back button and reports the press as
 * handled.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity

/**
 * back pressed click listener.
 *
 */
internal class BackPressedClickListener(private val owner: BackPressListenerProvider) : FlipboardActivity.OnBackPressedListener {

    override fun handleBackPressed(): Boolean {
        owner.owner.navBackButton.performClick()
        return true
    }

}
