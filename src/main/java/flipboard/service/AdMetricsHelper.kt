package flipboard.service

/**
 * Ad metrics as the ad views send them: see AdManager2.logMetricValues.
 */
object AdMetricsHelper {
    @JvmStatic
    fun logMetricValues(loadedUrl: String, adTime: Long, density: Int?, pixels: Int?, wallpaper: Boolean) =
            AdManager2.logMetricValues(loadedUrl, adTime, density, pixels, wallpaper)
}
