package flipboard.model

/**
 * One media file of a video ad's VAST creative: where to fetch it and its size.
 */
class MediaFile {
    var uri: String? = null
    var type: String? = null
    var delivery: String? = null
    var width: Int = 0
    var height: Int = 0
    var bitrate: Int = 0
}
