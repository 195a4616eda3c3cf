package flipboard.app.flipping

import android.view.View
import flipboard.app.screenshot.FlipView2

/** Names the flip events of [FlipView2.events] for the detail screens. */
object FlipView {
    open class FlipEvent(message: FlipView2.Message, view: View) : FlipEvents.FlipEvent(message, view)
}
