/*
 * Deletes a board once the user confirms the prompt. A loading dialog tagged
 * "delete_board_loading" is shown first. If the section is among the user's favorites, it is
 * removed from them through an Rx chain. That chain works on the IO scheduler, delivers results on
 * the main thread and is bound to the activity. Errors go to DeleteErrorConsumer and each result
 * goes to FavoritesUpdateConsumer together with the dialog. Sections that are not favorites are
 * handed to BoardEditor.deleteBoard2 along with the board id and the same dialog. The fields are
 * internal, so the consumers given this instance can reach them.
 */
package flipboard.gui.board

import android.support.v4.app.DialogFragment
import flipboard.app.R
import flipboard.toolbox.rx.ObserverAdapter as EventsObserver
import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.gui.dialog.LoadingDialog
import flipboard.io.FavoriteSections
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.bindToActivity

internal class DeleteBoardAction(internal val activity: FlipboardActivity, internal val section: Section,
                                 internal val eventData: UsageEvent.MethodEventData, internal val boardTitle: String, internal val boardId: String?,
                                 internal val onDeleted: (List<Section>) -> Unit) : DialogFragmentListenerAdapter() {

    override fun onPositiveButtonClicked(prompt: DialogFragment) {
        super.onPositiveButtonClicked(prompt)
        val loadingDialog = LoadingDialog()
        loadingDialog.setMessage(R.string.loading)
        loadingDialog.show(activity, "delete_board_loading")
        // The favorites check decides the path, so the same confirmation handles both kinds of
        // board.
        if (FavoriteSections.instance.containsSection(section)) {
            FavoriteSections.removeFavorites(listOf(section), "profile")
                    .subscribeOnIo()
                    .observeOnMainThread()
                    .bindToActivity(activity)
                    .doOnError(DeleteErrorConsumer(this))
                    .doOnNext(FavoritesUpdateConsumer(this, loadingDialog))
                    .subscribe(EventsObserver())
        } else {
            BoardEditor.deleteBoard2(boardId, activity, section, loadingDialog)
        }
    }

}
