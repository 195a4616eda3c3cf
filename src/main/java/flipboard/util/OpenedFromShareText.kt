package flipboard.util

import app.json.GsonHelper
import flipboard.service.CrashListener

/**
 * Describes where the share was opened from, followed by the shared item as JSON.
 */
class OpenedFromShareText internal constructor(
        private val shareData: ShareIntentListener) : CrashListener() {

    override fun crashDetails(): String {
        // Reads shareData on each call, so it reflects the current sourceName and item.
        return "Opened from ${shareData.sourceName}\n\n${GsonHelper.toJson(shareData.item)}"
    }

}
