/*
 * Returns the owner adapter's current activity on each call, read at call time rather than stored.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity

internal class ActivityProvider(private val owner: HomeCarouselAdapter) : () -> FlipboardActivity? {

    override fun invoke(): FlipboardActivity {
        return owner.activity
    }

}
