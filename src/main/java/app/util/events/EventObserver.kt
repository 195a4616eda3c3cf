package app.util.events

/** An observer that hands each event to [onEvent] and logs errors. */
open class EventObserver<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>() {

    override fun onSuccess(t: T) {
        onEvent(t)
    }

    open fun onEvent(event: T) {
    }
}
