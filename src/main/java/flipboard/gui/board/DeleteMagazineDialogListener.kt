/*
 * Handles the positive button of the delete-magazine confirmation. A null or empty title only
 * shows the failure message. A magazine held in the local user data cache is deleted through that
 * cache on an IO thread behind a loading dialog, with separate handlers logging failure or
 * success. Any other magazine is deleted by title through MagazineUtil.
 */
package flipboard.gui.board

import android.support.v4.app.DialogFragment
import flipboard.app.R
import app.ui.observeOnMain
import flipboard.toolbox.rx.ObserverAdapter
import app.ui.subscribeOnIo
import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.DialogFragmentListenerAdapter as DialogEventListener
import flipboard.gui.dialog.LoadingDialog
import flipboard.io.UserDataCache
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.MagazineUtil
import flipboard.util.bindToActivity

class DeleteMagazineDialogListener(
        internal val activity: FlipboardActivity,
        internal val section: Section,
        internal val title: String?,
        internal val usageData: UsageEvent.MethodEventData,
        internal val navFrom: String) : DialogEventListener() {

    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        super.onPositiveButtonClicked(dialog)
        // A null or empty title shows the failure message and deletes nothing.
        if (title == null || title.isEmpty()) {
            MagazineActions.showDeleteFailedMessage(activity)
        } else if (UserDataCache.localMagazines.contains(section)) {
            // This local dialog shadows the callback's dialog parameter.
            val dialog = LoadingDialog()
            dialog.setMessage(R.string.loading)
            dialog.show(activity, " delete_magazine")
            // The request is bound to the activity; its results are handled on the main thread,
            // and doFinally dismisses the loading dialog whether the request succeeds, fails or is
            // disposed.
            UserDataCache.deleteSections(listOf(section), "profile").subscribeOnIo().observeOnMain().bindToActivity(activity).doOnError(DeleteMagazineErrorHandler(this)).doOnNext(DeleteMagazineSuccessHandler(this)).doFinally(DismissDialogAction(dialog)).subscribe(ObserverAdapter())
        } else {
            MagazineUtil.deleteMagazine(activity, title)
        }
    }
}
