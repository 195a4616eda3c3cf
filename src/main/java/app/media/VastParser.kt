/*
 * Walks the XML with a pull parser through nested readers, each consuming events until the end tag
 * of its own element. readVast finds the first InLine or Wrapper, readAd collects Impression texts
 * and Creative elements, readCreative keeps its Linear, and readLinear fills the duration, click
 * URLs, tracking entries and media files. Each reader leaves the parser on its closing tag, so the
 * caller's loop resumes after that element. selectFile works on already parsed media files.
 */
package app.media

import android.util.Xml
import app.ui.ActivityUtils
import flipboard.model.MediaFile
import flipboard.model.Tracking
import org.xmlpull.v1.XmlPullParser
import org.xmlpull.v1.XmlPullParserException
import java.io.IOException
import java.io.StringReader

/**
 * Reads VAST XML (inline or wrapper ads) into a [Vast], and picks the media file to play.
 */
object VastParser {

    /** The parsed document; null for null, blank or malformed XML. */
    @JvmStatic
    fun parse(xml: String?): Vast? {
        if (xml.isNullOrBlank()) {
            return null
        }
        return try {
            val parser = Xml.newPullParser()
            // With namespace processing off, tag names are compared as written, so a prefixed tag
            // does not match names such as Linear.
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false)
            parser.setInput(StringReader(xml))
            readVast(parser)
        } catch (e: XmlPullParserException) {
            null
        } catch (e: IOException) {
            null
        }
    }

    /**
     * The best file to play on this screen: among the MP4 files (or all files when none is MP4),
     * the widest one no wider than the screen, else the narrowest one.
     */
    @JvmStatic
    fun selectFile(files: List<MediaFile>?): MediaFile? {
        // Files without a URI are dropped first; a null list, or one with no usable URI, yields
        // null.
        val playable = files?.filter { !it.uri.isNullOrBlank() } ?: return null
        if (playable.isEmpty()) {
            return null
        }
        val mp4 = playable.filter { it.type.equals("video/mp4", ignoreCase = true) }
        val candidates = if (mp4.isNotEmpty()) mp4 else playable
        val screenWidth = ActivityUtils.getScreenWidth()
        // Example with a screen 1080 wide and MP4 widths 640, 1280 and 1920: 640 is the widest
        // that fits. On a 480-wide screen none fits, so the narrowest, 640, is taken. A file
        // without a width counts as 0 and so always fits.
        return candidates.filter { it.width <= screenWidth }.maxByOrNull { it.width }
                ?: candidates.minByOrNull { it.width }
    }

    /** The best file of the document's first linear creative; see [selectFile]. */
    @JvmStatic
    fun selectFile(vast: Vast?): MediaFile? =
            selectFile(vast?.ad?.creatives?.firstOrNull { it.linear != null }?.linear?.mediaFiles)

    private fun readVast(parser: XmlPullParser): Vast? {
        var ad: Vast.VastAd? = null
        while (parser.next() != XmlPullParser.END_DOCUMENT) {
            // Only the first InLine or Wrapper is read; later ones are passed over. The tag name
            // is handed on so readAd stops at the matching end tag.
            if (parser.eventType == XmlPullParser.START_TAG && (parser.name == "InLine" || parser.name == "Wrapper") && ad == null) {
                ad = readAd(parser, parser.name)
            }
        }
        return Vast(ad)
    }

    private fun readAd(parser: XmlPullParser, endTag: String): Vast.VastAd {
        val impressions = ArrayList<String>()
        val creatives = ArrayList<Vast.VastCreative>()
        // next() runs before the test, so the start tag is skipped and the loop ends on the
        // closing InLine or Wrapper.
        while (!(parser.next() == XmlPullParser.END_TAG && parser.name == endTag)) {
            // A truncated document ends the loop here instead of waiting for an end tag that never
            // comes.
            if (parser.eventType == XmlPullParser.END_DOCUMENT) {
                break
            }
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            // Other tags are passed over, but the loop still descends into them, so an Impression
            // or Creative nested in another element is read too.
            when (parser.name) {
                "Impression" -> readText(parser)?.let { impressions.add(it) }
                "Creative" -> creatives.add(readCreative(parser))
            }
        }
        return Vast.VastAd(impressions, creatives)
    }

    private fun readCreative(parser: XmlPullParser): Vast.VastCreative {
        var linear: Vast.VastLinear? = null
        while (!(parser.next() == XmlPullParser.END_TAG && parser.name == "Creative")) {
            if (parser.eventType == XmlPullParser.END_DOCUMENT) {
                break
            }
            // Only Linear is read; other creative content is walked past. A second Linear in one
            // Creative replaces the first.
            if (parser.eventType == XmlPullParser.START_TAG && parser.name == "Linear") {
                linear = readLinear(parser)
            }
        }
        return Vast.VastCreative(linear)
    }

    private fun readLinear(parser: XmlPullParser): Vast.VastLinear {
        var duration: String? = null
        var clickThrough: String? = null
        val clickTracking = ArrayList<String>()
        val mediaFiles = ArrayList<MediaFile>()
        val trackings = ArrayList<Tracking>()
        while (!(parser.next() == XmlPullParser.END_TAG && parser.name == "Linear")) {
            if (parser.eventType == XmlPullParser.END_DOCUMENT) {
                break
            }
            if (parser.eventType != XmlPullParser.START_TAG) {
                continue
            }
            when (parser.name) {
                "Duration" -> duration = readText(parser)
                "ClickThrough" -> clickThrough = readText(parser)
                "ClickTracking" -> readText(parser)?.let { clickTracking.add(it) }
                "Tracking" -> {
                    // The attribute must be read before readText, which moves the parser off the
                    // start tag where attributes are available.
                    val event = parser.getAttributeValue(null, "event")
                    val url = readText(parser)
                    if (event != null && url != null) {
                        trackingOf(event, url)?.let { trackings.add(it) }
                    }
                }
                "MediaFile" -> {
                    val file = MediaFile()
                    file.type = parser.getAttributeValue(null, "type")
                    file.delivery = parser.getAttributeValue(null, "delivery")
                    // A missing or non-numeric width, height or bitrate becomes 0.
                    file.width = parser.getAttributeValue(null, "width")?.toIntOrNull() ?: 0
                    file.height = parser.getAttributeValue(null, "height")?.toIntOrNull() ?: 0
                    file.bitrate = parser.getAttributeValue(null, "bitrate")?.toIntOrNull() ?: 0
                    // readText comes last because the attributes above can only be read while the
                    // parser is on the start tag.
                    file.uri = readText(parser)
                    mediaFiles.add(file)
                }
            }
        }
        return Vast.VastLinear(duration, mediaFiles, trackings, clickThrough, clickTracking)
    }

    /** A tracking entry holding [url] under [event]; null for events the app does not track. */
    private fun trackingOf(event: String, url: String): Tracking? {
        val tracking = Tracking()
        val urls = listOf(url)
        // Each Tracking tag yields its own Tracking with one field set to a one-URL list, so start
        // and midpoint tags give two separate entries.
        when (event) {
            "start" -> tracking.start = urls
            "firstQuartile" -> tracking.firstQuartile = urls
            "midpoint" -> tracking.midpoint = urls
            "thirdQuartile" -> tracking.thirdQuartile = urls
            "complete" -> tracking.complete = urls
            "pause" -> tracking.pause = urls
            "fullscreen" -> tracking.fullscreen = urls
            else -> return null
        }
        return tracking
    }

    /** The trimmed text (or CDATA) of the current element, leaving the parser on its end tag. */
    private fun readText(parser: XmlPullParser): String? {
        val text = StringBuilder()
        val depth = parser.depth
        // The loop stops only at the end tag at the start tag's own depth. Text inside nested
        // elements is therefore collected too, and the parser is left where the callers' loops
        // expect it.
        while (!(parser.next() == XmlPullParser.END_TAG && parser.depth == depth)) {
            if (parser.eventType == XmlPullParser.END_DOCUMENT) {
                break
            }
            if (parser.eventType == XmlPullParser.TEXT || parser.eventType == XmlPullParser.CDSECT) {
                text.append(parser.text)
            }
        }
        // Text split over several TEXT and CDATA events is joined before trimming; whitespace-only
        // content gives null.
        return text.toString().trim().takeIf { it.isNotEmpty() }
    }
}
