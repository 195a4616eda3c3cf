/*
 * Handles the leave-group confirmation that CommunityJoinButton shows. A cancel only logs a
 * tap_cancel event, while the positive button logs tap_leave and sends a leave request for the
 * section's joinTarget. Both events carry the button's navFrom and the section id, with the same
 * type as the display event logged when the dialog opened.
 */
package flipboard.gui.community

import android.support.v4.app.DialogFragment
import flipboard.toolbox.rx.ObserverAdapter
import app.ui.observeOnMainThread
import flipboard.gui.dialog.AlertDialogFragment
import flipboard.gui.dialog.DialogFragmentListenerAdapter
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.bindToActivity
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.internal.Ref

internal class LeaveGroupDialogListener(internal val dialogBuilder: AlertDialogFragment,
                                       internal val joinButton: CommunityJoinButton,
                                       private val message: String, internal val section: Section) : DialogFragmentListenerAdapter() {

    override fun onCancelled(dialog: DialogFragment?) {
        // Tracking
        val action = UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general)
        action.set(UsageEvent.CommonEventData.method, "tap_cancel")
        action.set(UsageEvent.CommonEventData.type, "leave_group_dialog")
        action.set(UsageEvent.CommonEventData.section_id, section.remoteId)
        action.set(UsageEvent.CommonEventData.nav_from, joinButton.navFrom)
        action.submit()
    }

    override fun onPositiveButtonClicked(dialog: DialogFragment) {
        // Tracking
        val action = UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.general)
        action.set(UsageEvent.CommonEventData.method, "tap_leave")
        action.set(UsageEvent.CommonEventData.type, "leave_group_dialog")
        action.set(UsageEvent.CommonEventData.section_id, section.remoteId)
        action.set(UsageEvent.CommonEventData.nav_from, joinButton.navFrom)
        action.submit()

        // The counter starts at 0 and is shared by LeaveGroupHandler and LeaveGroupLogger, so the
        // doFinally step can see what the success handler recorded.
        val completionListener = Ref.IntRef()
        completionListener.element = 0
        // Each handler gets this listener, which gives it the dialog, the join button and the
        // section; JoinErrorHandler takes errors, and doFinally runs however the stream ends.
        FlipboardManager.instance.flapClient.api
                .leaveCommunityGroup(section.meta2.joinTarget)
                .subscribeOn(Schedulers.io())
                .bindToActivity(joinButton.activity)
                .observeOnMainThread()
                .doOnNext(LeaveGroupHandler(this, completionListener))
                .doOnError(JoinErrorHandler(this))
                .doFinally(LeaveGroupLogger(this, completionListener))
                .subscribe(ObserverAdapter())
    }
}
