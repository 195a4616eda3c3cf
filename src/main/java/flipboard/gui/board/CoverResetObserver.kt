/*
 * Handles the server's answer to a magazine cover reset. Both outcomes write a debug line and
 * record a change_cover magazine edit event. Only success also shows a confirmation message on the
 * given activity.
 */
package flipboard.gui.board

import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.gui.MessageHelper
import flipboard.service.FlapService
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent

class CoverResetObserver(val section: Section, val eventData: UsageEvent.MethodEventData, val sourceName: String, val activity: FlipboardActivity)
    : FlapService.TypedResultObserver<Map<String, Any>> {

    override fun onSuccess(result: Map<String, Any>) {
        flipboard.util.MagazineActions.log.debug("successfully reseted the cover - %s", result)
        // The last argument is 1 here and 0 in onError, so the logged edit tells a successful
        // reset from a failed one.
        MagazineActions.logMagazineEdit(section ,UsageEvent.EventDataType.change_cover, eventData, sourceName, 1)
        MessageHelper.showMessage(activity, activity.getString(R.string.done_button))
    }

    override fun onError(msg: String) {
        flipboard.util.MagazineActions.log.debug("reseting the magazine cover has failed %s", msg)
        MagazineActions.logMagazineEdit(section ,UsageEvent.EventDataType.change_cover, eventData, sourceName, 0)
    }
}
