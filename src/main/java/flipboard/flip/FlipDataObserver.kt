package flipboard.flip

import android.database.DataSetObserver
import android.support.v4.view.PagerAdapter
import android.util.SparseArray

/**
 * Keeps a FlipView in step with its adapter. On a change each loaded page asks the adapter where
 * it now stands: a page that is gone is destroyed (and made again if it lies near the current
 * page), a page that moved keeps its view under its new index, and the current page follows its
 * own page when pages are added or removed before it. Then the page count is read again and the
 * pages around the current one are loaded.
 */
internal class FlipDataObserver(private val flipView: FlipView) : DataSetObserver() {

    override fun onChanged() {
        val adapter = flipView.flipAdapter ?: return
        synchronized(flipView) {
            adapter.startUpdate(flipView)
            var current = flipView.currentIndex
            var changed = false
            val items = flipView.items
            val kept = SparseArray<Any>()
            val gone = ArrayList<PageWrapper>()
            for (k in 0 until items.size()) {
                val index = items.keyAt(k)
                val item = items.valueAt(k)
                when (val position = adapter.getItemPosition(item)) {
                    PagerAdapter.POSITION_UNCHANGED -> kept.put(index, item)
                    PagerAdapter.POSITION_NONE -> {
                        flipView.findPageWrapper(item)?.let { gone.add(it) }
                        FlipUtil.setPageEnabled(flipView.findPageWrapper(item), false)
                        adapter.destroyItem(flipView, index, item)
                        changed = true
                    }
                    else -> {
                        kept.put(position, item)
                        if (index == flipView.currentIndex) current = position
                        changed = changed || position != index
                    }
                }
            }
            // Pages that pointed at a destroyed page lose the link; a page made in its place
            // links itself again.
            for (k in 0 until kept.size()) {
                flipView.findPageWrapper(kept.valueAt(k))?.let { if (it.neighbor in gone) it.neighbor = null }
            }
            flipView.items = kept
            flipView.pageCount = adapter.count
            if (flipView.pageCount > 0) {
                current = current.coerceIn(0, flipView.pageCount - 1)
                if (changed || current != flipView.currentIndex) {
                    flipView.selectPage(current, false)
                }
                flipView.loadPagesAroundCurrent()
                flipView.loadAdjacentPages()
            }
            adapter.finishUpdate(flipView)
            flipView.updateDrawingOrder()
        }
    }

    override fun onInvalidated() {
        onChanged()
    }
}
