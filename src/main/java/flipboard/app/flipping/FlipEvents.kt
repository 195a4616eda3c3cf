package flipboard.app.flipping

import android.view.View
import flipboard.app.screenshot.FlipView2

/** The flip events that [FlipView2.events] delivers. */
object FlipEvents {

    /** A flip of [view]; [source] is the same view and [type] the same message. */
    open class FlipEvent(
            @JvmField val message: FlipView2.Message,
            @JvmField val view: View) {
        @JvmField
        val source: View = view
        @JvmField
        val type: FlipView2.Message = message
    }
}
