/*
 * Positive-button callback of the favorites-full alert, which opens a FavoritesReorderDialog2
 * tagged with the favorites_full usage method.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.toolbox.usage.UsageEvent

/**
 * edit action of the favorites full alert.
 *
 */
internal class FavoritesFullEditAction(private val activity: FlipboardActivity) : () -> Unit {
    override fun invoke() {
        FavoritesReorderDialog2(activity, UsageEvent.MethodEventData.favorites_full).showDialog()
    }
}
