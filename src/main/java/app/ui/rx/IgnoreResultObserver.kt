package app.ui.rx

/** An observer that ignores the result; an error is only logged. */
open class IgnoreResultObserver<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>()
