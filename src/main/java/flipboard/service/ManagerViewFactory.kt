/*
 * Supplies a new MessageHelper, built on the manager's app context, each time it is invoked.
 */
package flipboard.service

import flipboard.gui.MessageHelper

internal class ManagerViewFactory(private val manager: FlipboardManager) : () -> MessageHelper {
    override fun invoke(): MessageHelper {
        return MessageHelper(manager.appContext)
    }
}
