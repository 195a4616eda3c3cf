package app.util.events

/** Subscribes a stream whose side effects do the work; errors are logged. */
open class SearchPlaceholderItem<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>()
