package app.util.events

/** Subscribes a section's event stream, whose side effects do the work; errors are logged. */
open class SectionEventConsumer<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>()
