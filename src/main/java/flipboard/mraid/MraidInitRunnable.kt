package flipboard.mraid

import android.graphics.Rect

/**
 * Run me to tell the ad it's ready to receive MRAID content.
 */
internal class MraidInitRunnable(private val mraidView: MraidView) : Runnable {
    override fun run() {
        // set the currentState of this view to be the default state
        // so that the ad js can respond accordingly
        mraidView.state = MraidView.State.DEFAULT
        mraidView.controller.setLogLevelError()
        mraidView.controller.setPlacementTypeInline()
        mraidView.controller.setSupportedFeatures()
        mraidView.controller.fireStateChangeIfChanged()
        mraidView.controller.fireReadyEvent()
        mraidView.controller.setScreenSize()
        mraidView.defaultRect = Rect(mraidView.currentRect)
        mraidView.controller.updateCurrentPosition()
        mraidView.controller.updateDefaultPosition()
    }
}
