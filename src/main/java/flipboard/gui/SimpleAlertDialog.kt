package flipboard.gui

import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.FLAlertDialog

/**
 * A plain alert with a title, a message and up to two buttons whose actions run on tap; the
 * dialog closes after either button.
 */
class SimpleAlertDialog private constructor(activity: FlipboardActivity, title: String?, message: CharSequence?) {

    private val builder = FLAlertDialog.Builder(activity)

    init {
        title?.let { builder.setTitle(it) }
        message?.let { builder.setMessage(it) }
    }

    fun setPositiveButton(textRes: Int, action: (() -> Unit)? = null): SimpleAlertDialog {
        builder.setPositiveButton(textRes) { dialog, _ ->
            dialog.dismiss()
            action?.invoke()
        }
        return this
    }

    fun setNegativeButton(textRes: Int, action: (() -> Unit)? = null): SimpleAlertDialog {
        builder.setNegativeButton(textRes) { dialog, _ ->
            dialog.dismiss()
            action?.invoke()
        }
        return this
    }

    fun show() {
        builder.show()
    }

    companion object {
        @JvmStatic
        fun create(activity: FlipboardActivity, title: String?, message: CharSequence?): SimpleAlertDialog =
            SimpleAlertDialog(activity, title, message)
    }
}
