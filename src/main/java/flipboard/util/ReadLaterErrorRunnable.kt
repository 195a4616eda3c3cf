/*
 * Shows a toast on the owner's activity with the read-later error title formatted with the owner's
 * service name.
 */
package flipboard.util

import flipboard.app.R
import app.ui.StringFormatter

internal class ReadLaterErrorRunnable(private val owner: ReadLaterSaveCallback) : Runnable {
    override fun run() {
        val message = StringFormatter.format(owner.activity.getString(R.string.read_later_error_title_format), owner.serviceName)
        owner.activity.toaster.show(0, message)
    }
}
