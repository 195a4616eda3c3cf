package flipboard.service

import io.reactivex.ObservableTransformer

/** Keeps the names of the background tasks that are running, from subscription until they end. */
class TaskTracker {
    private val running = ArrayList<String>()

    fun <T> track(name: String): ObservableTransformer<T, T> = ObservableTransformer { upstream ->
        upstream.doOnSubscribe { synchronized(running) { running.add(name) } }
                .doFinally { synchronized(running) { running.remove(name) } }
    }

    /** The tasks running now. */
    fun running(): List<String> = synchronized(running) { ArrayList(running) }
}
