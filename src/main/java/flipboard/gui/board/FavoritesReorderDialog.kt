/*
 * Removes one section from the favorites carousel once the user confirms in a dialog. The click
 * starts the removal on an IO thread, observes the outcome on the main thread and binds the chain
 * to the activity that owns the row which asked for the removal.
 */
package flipboard.gui.board

import android.support.v4.app.DialogFragment
import flipboard.app.R
import flipboard.toolbox.rx.ObserverAdapter
import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import flipboard.gui.MessageHelper
import flipboard.gui.board.FavoritesReorderView.FavoritesReorderRecyclerViewAdapter.FavoritesReorderViewHolder
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.io.FavoriteSections
import flipboard.service.Section
import flipboard.util.bindTo
import flipboard.util.getActivity

/**
 * Dialog listener that removes [section] from the favorites carousel.
 */
class FavoritesReorderDialog internal constructor(
        /** The holder which triggered removal */
        private val holder: FavoritesReorderViewHolder,
        /** The section to possibly remove */
        private val section: Section
) : DialogFragmentListenerAdapter() {

    /**
     * Passes a one-element list and the "carousel" tag to FavoriteSections.removeFavorites. The
     * holder's item view supplies both the activity the chain is bound to and the context used for
     * the message text.
     */
    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        FavoriteSections
                .removeFavorites(listOf(section), "carousel")
                .subscribeOnIo()
                .observeOnMainThread()
                .bindTo(holder.itemView.getActivity())
                .c { }
                .b {
                    // Shows the failure text in the holder's activity. The lambda given to c is
                    // empty, so nothing in this method updates the row itself.
                    MessageHelper.showMessage(holder.itemView.getActivity(),
                            holder.itemView.context.getString(R.string.follow_magazine_failure_error_message))
                }
                .a(ObserverAdapter())
    }
}
