/*
 * Shows a message as a short toast; @JvmStatic lets Java call it directly.
 */
package flipboard.gui

import android.content.Context
import android.widget.Toast

/**
 * Short one-off toasts.
 */
object ToastHelper {

    @JvmStatic
    fun showToast(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
