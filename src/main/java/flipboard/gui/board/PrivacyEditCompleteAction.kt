package flipboard.gui.board

import flipboard.gui.dialog.LoadingDialog as ProgressDialogFragment
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Action

/**
 * complete edit complete action
 *
 */
internal class PrivacyEditCompleteAction(private val owner: MagazineVisibilityListener, val dialog: ProgressDialogFragment) : Action {
    override fun run() {
        // The edit is logged only when failedRef is set, and the error handler sets it too.
        if (owner.failedRef.element) {
            MagazineActions.logMagazineEdit(owner.section, UsageEvent.EventDataType.edit_privacy, owner.methodData, owner.navFrom, 0)
        }
        // The request may finish after the activity has gone, so the dialog is touched only while
        // it runs.
        if (owner.activity.isRunning) {
            dialog.dismiss()
        }
    }
}
