package flipboard.gui.section.item

import app.media.ImpressionTracker

/**
 * Posted once the page of a pre-embedded OpenSDK MRAID ad has loaded: from then on the ad's
 * impression and the interactions after it are tracked.
 */
internal class AdOpenSdkCallback(private val loadedAction: MraidLoadedAction) : Runnable {
    override fun run() {
        val owner = loadedAction.owner
        if (owner.impressionTracker == null) {
            owner.impressionTracker = ImpressionTracker()
        }
    }
}
