package core.util.rx

/** An observer of a share whose errors a subclass handles; see [flipboard.toolbox.rx.ObserverAdapter]. */
open class ShareErrorHandler<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>()
