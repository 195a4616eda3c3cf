package flipboard.util

import android.util.Pair
import flipboard.toolbox.rx.Event
import flipboard.toolbox.rx.ObserverAdapter
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong

/**
 * Counts finished downloads and their bytes. A download that produced nothing is not counted.
 */
internal class TrackDownloadObserver(private val count: AtomicInteger, private val byteCount: AtomicLong) : ObserverAdapter<Event<Pair<ByteArray, String>>>() {

    override fun onNext(t: Event<Pair<ByteArray, String>>) {
        val bytes = t.value?.first ?: return
        count.incrementAndGet()
        byteCount.addAndGet(bytes.size.toLong())
    }
}
