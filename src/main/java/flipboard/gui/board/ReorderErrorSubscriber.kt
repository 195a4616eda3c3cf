/*
 * Error observer for the favorites reorder request: it prints the stack trace and shows a
 * try-again-later alert through the adapter's outer fragment manager; other events fall through to
 * ObserverAdapter.
 */
package flipboard.gui.board

import flipboard.app.R
import flipboard.toolbox.rx.ObserverAdapter
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.service.Section

/**
 * error subscriber of favorite section reorder service
 *
 */
class ReorderErrorSubscriber internal constructor(private val adapter: FavoritesReorderController.FavoritesReorderRecyclerViewAdapter) : ObserverAdapter<List<Section>>() {
    override fun onError(e: Throwable) {
        e.printStackTrace()
        AlertDialogFragment().apply {
            setTitle(R.string.compose_upload_failed_title)
            setMessage(R.string.please_try_again_later)
        }.show(adapter.outer.fm, "error")
    }
}
