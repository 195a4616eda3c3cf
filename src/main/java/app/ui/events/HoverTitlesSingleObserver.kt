package app.ui.events

/** Subscribes the hover titles lookup, whose side effects show them; errors are logged. */
open class HoverTitlesSingleObserver<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>()
