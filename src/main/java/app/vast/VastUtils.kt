package app.vast

import app.media.Vast
import app.media.VastParser

object VastUtils {
    /** The parsed VAST document of an item's VAST XML; see [VastParser.parse]. */
    @JvmStatic
    fun parse(vastXml: String?): Vast? = VastParser.parse(vastXml)
}
