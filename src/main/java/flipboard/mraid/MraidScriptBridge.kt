package flipboard.mraid

import app.ui.ActivityUtils

/**
 * Contains logic for communicating with the MRAID JS script.
 */
class MraidScriptBridge internal constructor(private val mraidView: MraidView) {

    /**
     * Fire the ready event
     */
    fun fireReadyEvent() {
        ActivityUtils.executeJavascript(mraidView.webView, "mraid.fireReadyEvent()")
    }

    /**
     * If the state has changed since the last change event, fire a state change event and return
     * true; otherwise return false.
     */
    fun fireStateChangeIfChanged(): Boolean {
        if (mraidView.expandState != mraidView.state) {
            ActivityUtils.executeJavascript(mraidView.webView, "mraid.fireStateChangeEvent(\"" + mraidView.state.value + "\")")
            mraidView.expandState = mraidView.state
            return true
        }
        return false
    }

    /**
     * Update the size and location of the view.
     */
    fun updateCurrentPosition() {
        val left = ActivityUtils.convertUnits(mraidView.defaultRect.left,
                mraidView.context)
        val top = ActivityUtils.convertUnits(mraidView.defaultRect.top,
                mraidView.context)
        val width = ActivityUtils.convertUnits(
                mraidView.defaultRect.width(), mraidView.context)
        val height = ActivityUtils.convertUnits(
                mraidView.defaultRect.height(), mraidView.context)

        ActivityUtils.executeJavascript(mraidView.webView, "mraid.setCurrentPosition($left, $top, $width, $height)")
    }

    /**
     * Update the size and location of the view.
     */
    fun updateDefaultPosition() {
        val left = ActivityUtils.convertUnits(mraidView.currentRect.left, mraidView.context)
        val top = ActivityUtils.convertUnits(mraidView.currentRect.top, mraidView.context)
        val width = ActivityUtils.convertUnits(mraidView.currentRect.width(), mraidView.context)
        val height = ActivityUtils.convertUnits(mraidView.currentRect.height(), mraidView.context)

        ActivityUtils.executeJavascript(mraidView.webView, "mraid.setDefaultPosition($left, $top, $width, $height)")
    }

    /**
     * Set the log level to error.
     */
    fun setLogLevelError() {
        ActivityUtils.executeJavascript(mraidView.webView,
                "mraid.logLevel = mraid.LogLevelEnum." + "ERROR" + ';')
    }

    /**
     * Set the supported features.
     */
    fun setSupportedFeatures() {
        for (feature in mraidView.getSupportedFeatures()) {
            ActivityUtils.executeJavascript(mraidView.webView, "mraid.setSupports(\"" + feature.value + "\", true);")
        }
    }

    /**
     * Set the placement type.
     */
    fun setPlacementTypeInline() {
        ActivityUtils.executeJavascript(mraidView.webView, "mraid.setPlacementType(\"" + MraidView.PlacementType.INLINE.value + "\")")
    }

    /**
     * Set the screen size.
     */
    fun setScreenSize() {
        val screenWidth = ActivityUtils.convertUnits(
                mraidView.screenSize.width, mraidView.context)
        val screenHeight = ActivityUtils.convertUnits(
                mraidView.screenSize.height, mraidView.context)
        ActivityUtils.executeJavascript(mraidView.webView, "mraid.setScreenSize($screenWidth, $screenHeight)")
    }

    fun fireViewableChangeEvent(viewable: Boolean) {
        ActivityUtils.executeJavascript(mraidView.webView, "mraid.fireViewableChangeEvent($viewable)")
    }
}
