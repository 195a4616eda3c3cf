/*
 * Rx predicate passing only flip events whose message is FLIP_STARTED, compared by reference.
 */
package flipboard.gui

import flipboard.app.screenshot.FlipView2
import io.reactivex.functions.Predicate

internal object FlipStartedFilter : Predicate<FlipView2.FlipEvent> {
    override fun test(value: FlipView2.FlipEvent): Boolean {
        return value.message === FlipView2.Message.FLIP_STARTED
    }
}
