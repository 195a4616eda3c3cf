package flipboard.gui

import android.content.Context

/**
 * Shows an error message as a toast.
 */
object ErrorToast {

    @JvmStatic
    fun show(context: Context, message: String) = FLToast.showError(context, message)
}
