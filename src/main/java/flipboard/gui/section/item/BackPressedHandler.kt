/*
 * Collapses the owner's MRAID view when Back is pressed and returns true, so the press is
 * consumed.
 */
package flipboard.gui.section.item

import flipboard.activities.FlipboardActivity.OnBackPressedListener

internal class BackPressedHandler(private val owner: MraidAdItemView) : OnBackPressedListener {
    override fun handleBackPressed(): Boolean {
        owner.mraidView.collapse()
        return true
    }
}
