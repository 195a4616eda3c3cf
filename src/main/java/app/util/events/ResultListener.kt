package app.util.events

/** An observer told only when the stream completes ([onSuccess]) or fails ([onError]). */
open class ResultListener<T : Any> : flipboard.toolbox.rx.ObserverAdapter<T>() {

    override fun onNext(t: T) {
    }

    override fun onComplete() {
        onSuccess()
    }

    open fun onSuccess() {
    }
}
