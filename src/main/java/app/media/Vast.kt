package app.media

import flipboard.model.MediaFile
import flipboard.model.Tracking

/**
 * A parsed VAST document (see [VastParser]): its first ad, with the impression URLs and the
 * creatives.
 */
class Vast(val ad: VastAd?) {

    class VastAd(
            val impression: List<String>,
            val creatives: List<VastCreative>)

    class VastCreative(val linear: VastLinear?)

    /**
     * A linear (video) creative: its duration ("HH:MM:SS"), media files, tracking events and click
     * URLs.
     */
    class VastLinear(
            val duration: String?,
            val mediaFiles: List<MediaFile>,
            val trackingEvents: List<Tracking>,
            val clickThrough: String?,
            val clickTracking: List<String>)
}
