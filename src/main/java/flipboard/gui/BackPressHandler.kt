/*
 * Collapses the MRAID ad on back press and returns true, so the press is consumed.
 */
package flipboard.gui

import flipboard.activities.FlipboardActivity

internal class BackPressHandler
constructor(private val owner: HomescreenMraidAdView) : FlipboardActivity.OnBackPressedListener {
    override fun handleBackPressed(): Boolean {
        owner.mraidView.collapse()
        return true
    }
}
