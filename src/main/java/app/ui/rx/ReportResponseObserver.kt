package app.ui.rx

/** An observer that ignores results and logs errors; see [flipboard.toolbox.rx.ObserverAdapter]. */
open class ReportResponseObserver<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>()
