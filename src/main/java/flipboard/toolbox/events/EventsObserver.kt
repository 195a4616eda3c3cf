package flipboard.toolbox.events

/** An observer that ignores events and logs errors; see [flipboard.toolbox.rx.ObserverAdapter]. */
open class EventsObserver<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>()
