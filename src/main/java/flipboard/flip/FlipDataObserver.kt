package flipboard.flip

import android.database.DataSetObserver

/**
 * Keeps a FlipView in step with its adapter: on a change the page count is read again and the
 * pages around the current one are loaded.
 */
internal class FlipDataObserver(private val flipView: FlipView) : DataSetObserver() {

    override fun onChanged() {
        val adapter = flipView.flipAdapter ?: return
        synchronized(flipView) {
            flipView.pageCount = adapter.count
            if (flipView.pageCount > 0 && flipView.currentIndex in 0 until flipView.pageCount) {
                adapter.startUpdate(flipView)
                flipView.loadPagesAroundCurrent()
                flipView.loadAdjacentPages()
                adapter.finishUpdate(flipView)
            }
            flipView.updateDrawingOrder()
        }
    }

    override fun onInvalidated() {
        onChanged()
    }
}
