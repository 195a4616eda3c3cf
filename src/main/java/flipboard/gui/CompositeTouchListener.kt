package flipboard.gui

import android.view.MotionEvent
import android.view.View

/**
 * Hands each touch event to every listener in turn, so that each gesture detector sees the whole
 * gesture; the event counts as handled when any of them handled it.
 */
class CompositeTouchListener(private vararg val listeners: View.OnTouchListener) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        var handled = false
        for (listener in listeners) {
            handled = listener.onTouch(v, event) or handled
        }
        return handled
    }
}
