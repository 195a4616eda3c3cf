/*
 * Ignores the event's contents; each event starts a new subscription to the flap client's request
 * stream on the io scheduler, observed by an ObserverAdapter.
 */
package flipboard.io

import flipboard.service.FlipboardManager
import flipboard.toolbox.rx.ObserverAdapter as EventsObserver
import app.ui.subscribeOnIo
import io.reactivex.functions.Consumer

internal object UserDataCacheSubscriber : Consumer<FavoriteSections.UserDataCacheEvent> {
    override fun accept(event: FavoriteSections.UserDataCacheEvent) {
        FlipboardManager.instance
                .flapClient
                .observeRequests()
                .subscribeOnIo()
                .subscribe(EventsObserver())
    }
}
