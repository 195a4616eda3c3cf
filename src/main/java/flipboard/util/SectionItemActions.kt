package flipboard.util

import flipboard.model.FeedItem
import flipboard.service.FlapService
import flipboard.service.FlipboardManager
import flipboard.service.Section
import io.reactivex.schedulers.Schedulers

/**
 * Removes items from a magazine and hides items from a feed on the server.
 */
object SectionItemActions {

    @JvmStatic
    fun remove(section: Section, item: FeedItem, observer: FlapService.TypedResultObserver<Map<String, Any>>) {
        MagazineActions.removeItemFromMagazine(section, item, observer)
    }

    /**
     * Tells the server not to show the item in the section again.
     */
    @JvmStatic
    fun hide(section: Section, item: FeedItem, observer: FlapService.TypedResultObserver<Map<String, Any>>) {
        FlipboardManager.instance.flapClient.network.negativePreferences("item", item.id, section.remoteId, System.currentTimeMillis(), false)
                .subscribeOn(Schedulers.io())
                .subscribe({ result ->
                    if (result.success) {
                        observer.onSuccess(emptyMap())
                    } else {
                        observer.onError("hiding item ${item.id} failed")
                    }
                }, { error ->
                    observer.onError(error.message ?: error.toString())
                })
    }
}
