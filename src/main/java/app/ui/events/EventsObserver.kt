package app.ui.events

/** An observer that ignores results and logs errors; see [flipboard.toolbox.rx.ObserverAdapter]. */
open class EventsObserver<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>()
