/*
 * For user events with a magazine id, fetches through the flap client on the IO scheduler. It runs
 * BoardCarouselPresenter on each emission, then MagazineCreateTask once the stream ends.
 */
package flipboard.gui

import flipboard.toolbox.rx.ObserverAdapter as SimpleObserver
import app.ui.subscribeOnIo
import flipboard.service.FlipboardManager
import flipboard.service.User
import io.reactivex.functions.Consumer

internal class UserEventConsumer(val owner: HomeCarouselController) : Consumer<User.UserEvent> {
    override fun accept(userEvent: User.UserEvent) {
        val magazineId = userEvent.magazineId
        val username = userEvent.username
        val section = userEvent.section
        // Events with a null or blank magazine id start no fetch.
        if (magazineId.isNullOrBlank()) {
            return
        }

        // doFinally runs after completion, error or disposal, so MagazineCreateTask runs even when
        // the fetch fails.
        FlipboardManager.instance.flapClient.fetch().subscribeOnIo()
            .doOnNext(BoardCarouselPresenter(magazineId, section, username))
            .doFinally(MagazineCreateTask(this, section, magazineId))
            .subscribe(SimpleObserver())
    }
}
