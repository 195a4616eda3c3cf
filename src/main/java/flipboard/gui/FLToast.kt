/*
 * Each call builds a fresh Toast and shows it immediately; @JvmStatic lets Java call both as
 * static methods without going through INSTANCE.
 */
package flipboard.gui

import android.content.Context
import android.widget.Toast

/**
 * One-off toasts: errors stay up longer than information.
 */
object FLToast {

    @JvmStatic
    fun showError(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show()
    }

    @JvmStatic
    fun showInfo(context: Context, message: String) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
