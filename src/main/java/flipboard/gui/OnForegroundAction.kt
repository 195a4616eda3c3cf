package flipboard.gui

/**
 * Run when the app comes back to the foreground: reloads the carousel's sections, staying on the
 * section shown now, and refreshes the other favourites that are stale (SectionLoadAction).
 */
internal class OnForegroundAction(private val handler: ForegroundMessageHandler) : () -> Unit {
    override fun invoke() {
        val controller = handler.owner
        controller.loadSection(controller.getCurrentRemoteId())
        SectionLoadAction(handler).invoke()
    }
}
