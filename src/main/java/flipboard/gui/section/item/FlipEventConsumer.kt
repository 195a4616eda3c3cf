/*
 * On each flip event it receives, tells the owner's flip listener that a flip started, without
 * reading the event.
 */
package flipboard.gui.section.item

import flipboard.app.screenshot.FlipView2.FlipEvent
import io.reactivex.functions.Consumer

internal class FlipEventConsumer internal constructor(private val owner: ItemController) : Consumer<FlipEvent> {
    override fun accept(flipEvent: FlipEvent) {
        owner.flipListener.onFlipStarted()
    }
}
