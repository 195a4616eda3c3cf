/*
 * Waits for an end message from the observed section. It then removes itself, so it acts only
 * once, and posts the invite handler's success callback to the main thread.
 */
package flipboard.gui.section

import flipboard.service.FlipboardManager
import flipboard.service.Section

class SectionEndObserver internal constructor(private val owner: InviteAcceptHandler)
    : app.ui.Observer<Section, Section.Message, Any?> {
    override fun update(obs: Section, msg: Section.Message, arg: Any?) {
        if (msg.isEndMessage) {
            obs.removeObserver(this)
            FlipboardManager.instance.postToMainThread { owner.callback?.invoke(true) }
        }
    }
}
