/*
 * Forwards section messages to the widget manager: only RESET_SECTIONS makes it rebuild the widget
 * updaters and log the switch.
 */
package flipboard.widget

import app.ui.MessageObserver
import flipboard.service.FlipboardManager

internal class SectionsObserver(val manager: FlipboardWidgetManager) : MessageObserver<FlipboardManager, FlipboardManager.SectionsAndAccountMessage, Any?> {
    override fun onMessage(fm: FlipboardManager, message: FlipboardManager.SectionsAndAccountMessage, arg: Any?) {
        if (message == FlipboardManager.SectionsAndAccountMessage.RESET_SECTIONS) {
            manager.updateWidgets()
            manager.log.info("switch user / reset section")
        }

    }
}
