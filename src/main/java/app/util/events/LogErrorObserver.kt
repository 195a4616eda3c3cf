package app.util.events

import flipboard.util.FlipLogger

/** An observer that ignores results and logs errors. */
open class LogErrorObserver<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>() {
    override fun onError(e: Throwable) {
        FlipLogger.MAIN.warn(e)
    }
}
