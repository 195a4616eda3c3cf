package app.util.events

/** An observer that ignores results and logs errors; see [flipboard.toolbox.rx.ObserverAdapter]. */
open class SimpleObserver<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>()
