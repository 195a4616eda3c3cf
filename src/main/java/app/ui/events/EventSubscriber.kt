package app.ui.events

/**
 * An observer whose result reaches [onSuccess] and whose error reaches [onError] (logged unless
 * overridden); see [flipboard.toolbox.rx.ObserverAdapter].
 */
open class EventSubscriber<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>()
