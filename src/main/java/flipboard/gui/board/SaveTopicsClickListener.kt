/*
 * Done-button handler of the topic sheet. It sends the server only the difference between the
 * selected topics and those the board started with, together with versionRef's value, and leaves
 * the results to the finish, response, complete and error callbacks.
 */
package flipboard.gui.board

import android.view.View
import com.flipboard.bottomsheet.BottomSheetLayout
import flipboard.app.R
import app.ui.observeOnMain
import flipboard.toolbox.rx.ObserverAdapter
import app.ui.subscribeOnIo
import flipboard.gui.ErrorToast
import flipboard.service.FlipboardManager
import kotlin.jvm.internal.Ref

/**
 * on save click event
 *
 */
internal class SaveTopicsClickListener(internal val owner: TopicCustomizeController, internal val versionRef: Ref.IntRef, internal val bottomSheet: BottomSheetLayout) : View.OnClickListener {

    override fun onClick(view: View) {
        // An empty selection is rejected with an error toast and nothing is sent.
        if (owner.selectedTopics.isEmpty()) {
            ErrorToast.show(owner.flipboardActivity, owner.flipboardActivity.getString(R.string.personalize_deselect_all_error_message))
            return
        }
        // Set differences give the changes: initial {A, B} and selected {B, C} mean follow {C} and
        // unfollow {A}.
        val topicsToFollow = owner.selectedTopics.subtract(owner.initialTopics)
        val topicsToUnfollow = owner.initialTopics.subtract(owner.selectedTopics)
        if (topicsToFollow.isEmpty() && topicsToUnfollow.isEmpty()) {
            bottomSheet.dismissSheet()
            // no change
            return
        }
        // An empty side is sent as null rather than as an empty list.
        val subs = if (topicsToFollow.isNotEmpty()) {
            topicsToFollow.map { it.remoteid }
        } else {
            null
        }
        val unsubs = if (topicsToUnfollow.isNotEmpty()) {
            topicsToUnfollow.map { it.remoteid }
        } else {
            null
        }
        owner.doneButton.setLabel(owner.flipboardActivity.getString(R.string.editing_magazine_progress_text))
        // A disabled button takes no taps, so no second request starts while this one runs.
        owner.doneButton.isEnabled = false
        FlipboardManager.instance.flapClient.network.updateBoardAddAndRemoveSections(owner.section.boardId, subs, unsubs, versionRef.element)
                .subscribeOnIo().observeOnMain().doFinally(SaveTopicsFinishAction(this)).doOnNext(SaveTopicsResponseConsumer(this)).doOnComplete(SaveTopicsCompleteAction(this))
                .doOnError(SaveTopicsErrorConsumer(this)).subscribe(ObserverAdapter())
    }

}
