package app.util.events

/** An observer of video state events: each reaches [onVideoStateChanged]; errors are logged. */
open class EventSubscriber<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>() {

    override fun onSuccess(t: T) {
        onVideoStateChanged(t)
    }

    open fun onVideoStateChanged(event: T) {
    }
}
