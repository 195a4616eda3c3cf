package app.media

import flipboard.model.Tracking

/** Reads the click and tracking URLs of a VAST ad (its XML, as items carry it). */
object VastUtils {

    private fun firstLinear(vastXml: String?): Vast.VastLinear? =
            VastParser.parse(vastXml)?.ad?.creatives?.firstOrNull { it.linear != null }?.linear

    @JvmStatic
    fun parse(vastXml: String?): Vast? = VastParser.parse(vastXml)

    /** Where a click on the video leads. */
    @JvmStatic
    fun getClickThroughUrl(vastXml: String?): String? = firstLinear(vastXml)?.clickThrough

    /** The URLs to ping on a click. */
    @JvmStatic
    fun getClickTrackingUrls(vastXml: String?): List<String>? = firstLinear(vastXml)?.clickTracking

    /** The tracking entries of the video's playback events. */
    @JvmStatic
    fun getTrackingData(vastXml: String?): List<Tracking>? = firstLinear(vastXml)?.trackingEvents
}
