package flipboard.gui

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/**
 * Shows short messages to the user as toasts. An instance keeps the toast it showed last, so that
 * it can be placed (setGravity) or taken down (reset); the static forms show a one-off toast.
 */
class MessageHelper(private val context: Context) {

    private var toast: Toast? = null

    fun show(message: String) {
        show(Toast.LENGTH_SHORT, message)
    }

    /**
     * Shows [message] for [duration] (Toast.LENGTH_SHORT or Toast.LENGTH_LONG), replacing the
     * message this helper showed before.
     */
    fun show(duration: Int, message: String) {
        // Server answers arrive on background threads: the toast goes up on the main thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            Handler(Looper.getMainLooper()).post { show(duration, message) }
            return
        }
        toast?.cancel()
        val newToast = Toast.makeText(context, message, if (duration == Toast.LENGTH_LONG) Toast.LENGTH_LONG else Toast.LENGTH_SHORT)
        toast = newToast
        newToast.show()
    }

    fun showMessage(message: String) = show(message)

    fun showSuccess(message: String) = show(message)

    /** Errors stay up longer than other messages. */
    fun showError(message: String) = show(Toast.LENGTH_LONG, message)

    fun showToast(message: String) = show(message)

    fun toast(message: String) = show(message)

    fun makeText(message: String) = show(message)

    /**
     * Places the current toast; see Toast.setGravity.
     */
    fun setGravity(gravity: Int, xOffset: Int, yOffset: Int) {
        toast?.setGravity(gravity, xOffset, yOffset)
    }

    /**
     * Takes down the toast shown last, if any.
     */
    fun reset() {
        toast?.cancel()
        toast = null
    }

    companion object {
        @JvmStatic
        fun show(context: Context, message: String) {
            MessageHelper(context).show(message)
        }

        @JvmStatic
        fun showMessage(context: Context, message: String) {
            MessageHelper(context).showMessage(message)
        }

        @JvmStatic
        fun showError(context: Context, message: String) {
            MessageHelper(context).showError(message)
        }

        @JvmStatic
        fun showToast(context: Context, message: String) {
            MessageHelper(context).showToast(message)
        }
    }
}
