/*
 * Reacts to item action events from Account2. Disinterest, off-topic and flagged items show a
 * snackbar with a thank-you or hidden-item message. A muted item shows an ActionDialog named after
 * the item's source domain, with a dismiss button and an undo button that reverses the mute. All
 * other messages are ignored.
 */
package flipboard.gui

import app.ui.StringFormatter
import flipboard.app.R
import flipboard.service.Account2
import flipboard.util.FlipboardUtils
import io.reactivex.functions.Consumer

internal class ItemActionEventHandler(
    private val controller: HomeCarouselController,
    internal val service: Account2) : Consumer<Account2.ItemActionEvent> {

    override fun accept(itemActionEvent: Account2.ItemActionEvent) {
        when (itemActionEvent.message) {
            Account2.ItemActionMessage.DISINTEREST,
            Account2.ItemActionMessage.OFF_TOPIC -> FlipboardUtils.showSnackbarWithCallback(controller.contentView, controller.activity, R.string.thank_you_feedback, null)
            Account2.ItemActionMessage.FLAGGED_ITEM -> FlipboardUtils.showSnackbarWithCallback(controller.contentView, controller.activity, R.string.hidden_item_text_marked_inappropriate, null)
            Account2.ItemActionMessage.MUTED_ITEM -> {
                val title = StringFormatter.format(controller.activity.getString(R.string.source_muted_title_format), itemActionEvent.item.sourceDomain)
                val description = StringFormatter.format(controller.activity.getString(R.string.source_muted_subtitle_format), itemActionEvent.item.sourceDomain)
                // The dialog closes on an outside touch. Its primary button uses the default empty
                // callback, so it only dismisses, and the secondary button runs UndoMuteAction.
                ActionDialog.create(controller.activity, title, description, dialogIsCancelledOnTouchOutside = true).apply {
                    setPrimaryAction(R.string.hint_flip_directions_dismiss)
                    setSecondaryAction(R.string.undo_button,
                        UndoMuteAction(this@ItemActionEventHandler, itemActionEvent))
                    show()
                }
            }
            else -> {}
        }
    }
}
