package app.util.events

/** Subscribes the content guide fetch, whose side effects do the work; errors are logged. */
open class ContentGuideSubscriber<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>()
