/*
 * Each time the view attaches to a window, subscribes the grid controller to the user's
 * board-removed and boards-changed events. Detaching does nothing here.
 */
package flipboard.gui.section.community

import android.view.View
import app.ui.observeOnMainThread
import flipboard.service.Account2
import flipboard.service.FlipboardManager
import flipboard.util.bindToView

internal class AttachStateListener(
        internal val controller: MagazineGridController
) : View.OnAttachStateChangeListener {
    override fun onViewDetachedFromWindow(view: View?) {
        /* deliberately blank */
    }

    override fun onViewAttachedToWindow(v: View) {
        // Events pass through bindToView with the controller's recycler view and through
        // observeOnMainThread before UserEventConsumer hands each one to the controller.
        val userUpdates = FlipboardManager.instance.user.eventBus
                .eventsFor(Account2.Message.BOARD_REMOVED, Account2.Message.BOARDS_CHANGED)
                .bindToView(controller.recyclerView)
                .observeOnMainThread()
        // Hand the matching user events to the grid controller
        userUpdates.doOnNext(UserEventConsumer(this)).subscribe()
    }
}
