/*
 * Applies the server reply to a magazine privacy change by writing the outcome back through the
 * MagazineVisibilityListener it was given. On success it clears the shared failure flag, stores
 * the new visibility on the magazine, saves it to the user, shows a done toast, refreshes the
 * section and logs the edit with result 1. On failure it sets the flag and shows an error toast.
 */
package flipboard.gui.board

import flipboard.app.R
import flipboard.model.flapresponse.FlipboardBaseResponse
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility
import flipboard.service.SectionUpdater
import flipboard.toolbox.usage.UsageEvent
import io.reactivex.functions.Consumer

internal class PrivacyEditResponseHandler(private val magazineEditor: MagazineVisibilityListener, private val magazineVisibility: MagazineVisibility) : Consumer<FlipboardBaseResponse> {
    override fun accept(response: FlipboardBaseResponse) {
        if (response.success) {
            // failedRef is shared with the listener's owner, which can read the outcome after this
            // consumer runs.
            magazineEditor.failedRef.element = false
            magazineEditor.magazine.magazineVisibility = magazineVisibility
            FlipboardManager.instance.user.updateMagazine(magazineEditor.magazine)
            magazineEditor.activity.toaster.showSuccess(magazineEditor.activity.getString(R.string.done_button))
            SectionUpdater.update(magazineEditor.section, true)
            MagazineActions.logMagazineEdit(magazineEditor.section, UsageEvent.EventDataType.edit_privacy, magazineEditor.methodData, magazineEditor.navFrom, 1)
        } else {
            magazineEditor.failedRef.element = true
            magazineEditor.activity.toaster.showError(magazineEditor.activity.getString(R.string.edit_magazine_error_message))
        }
    }
}
