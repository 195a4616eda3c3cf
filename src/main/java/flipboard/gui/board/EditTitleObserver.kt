/*
 * Receives the result of a magazine title and description edit. Each outcome logs an
 * edit_title_description event, with 1 on success and 0 on failure, and then posts a follow-up to
 * the main thread. DoneAction saves the magazine and refreshes the section, while ErrorToastAction
 * shows an error. Both follow-ups first call finishEditing, which uses the onDone runnable and
 * loading dialog passed in here.
 */
package flipboard.gui.board

import flipboard.activities.FlipboardActivity
import flipboard.gui.dialog.LoadingDialog
import flipboard.model.Magazine
import flipboard.service.FlapService
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

class EditTitleObserver(val section: Section, val eventData: UsageEvent.MethodEventData, val sourceName: String, val magazine: Magazine, val activity: FlipboardActivity,
                        val onDone: Runnable, val dialog: LoadingDialog)
    : FlapService.TypedResultObserver<Map<String, Any>> {

    override fun onSuccess(result: Map<String, Any>) {
        MagazineActions.logMagazineEdit(section, UsageEvent.EventDataType.edit_title_description, eventData, sourceName, 1)
        FlipboardManager.instance.postToMainThread(DoneAction(this))
    }

    override fun onError(msg: String) {
        MagazineActions.logMagazineEdit(section, UsageEvent.EventDataType.edit_title_description, eventData, sourceName, 0)
        FlipboardManager.instance.postToMainThread(ErrorToastAction(this))
    }

    /**
     * The pending onDone (which would show the loading dialog) is cancelled; the dialog is
     * dismissed only while the activity is resumed, with state loss allowed.
     */
    fun finishEditing() {
        FlipboardManager.instance.removeCallbacks(onDone)
        if (activity.isResumed) {
            dialog.dismissAllowingStateLoss()
        }
    }
}
