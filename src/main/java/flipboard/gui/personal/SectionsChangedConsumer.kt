package flipboard.gui.personal

import flipboard.service.FlipboardManager
import flipboard.service.User
import io.reactivex.functions.Consumer

/**
 * Shows the user's current sections in the grid again.
 */
internal class SectionsChangedConsumer(private val listener: SectionsAttachListener) : Consumer<User.UserEvent> {
    override fun accept(event: User.UserEvent) {
        listener.owner.setSections(FlipboardManager.instance.user.sections, false)
    }
}
