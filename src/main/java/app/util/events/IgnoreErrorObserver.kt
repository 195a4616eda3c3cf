package app.util.events

/** An observer that ignores results and errors alike. */
open class IgnoreErrorObserver<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>() {
    override fun onError(e: Throwable) {
    }
}
