/*
 * Predicate that passes only flip events whose message is FLIP_STARTED, compared by reference with
 * ===.
 */
package flipboard.gui.section.item

import flipboard.app.screenshot.FlipView2.FlipEvent
import flipboard.app.screenshot.FlipView2.Message
import io.reactivex.functions.Predicate

object FlipStartedFilter : Predicate<FlipEvent> {
    override fun test(flipEvent: FlipEvent): Boolean {
        return flipEvent.message === Message.FLIP_STARTED
    }
}
