package core.toolbox.rx

/** An observer that ignores results and logs errors; see [flipboard.toolbox.rx.ObserverAdapter]. */
open class BaseSubscriber<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>()
