/*
 * Classifies feed item videos and decides whether autoplay is on. isAutoplayEnabled is false on
 * mobile data or with data saver on; otherwise it follows the autoplay preference, which defaults
 * to true. resolveVideoType checks in order: embed HTML, then a native h264 or .mp4 source, then
 * youtube.com URLs split by player mode, then a generic web view. getVideoTypeName maps each type
 * to its name string.
 */
package flipboard.util

import flipboard.model.FeedItem
import flipboard.service.FlipboardManager

object VideoTypeResolver {

    @JvmStatic
    fun isAutoplayEnabled(): Boolean {
        val isOnMobileDataForbidden = FlipboardManager.instance.networkManager2.isOnMobileData() || FlipboardManager.instance.networkManager2.isDataSaverOn()
        return !isOnMobileDataForbidden && FlipboardManager.instance.sharedPreferences.getBoolean("pref_key_autoplay_video_in_feeds", true)
    }

    enum class VideoType {
        EMBEDDED_WEBVIEW,
        NATIVE,
        YOUTUBE_API,
        YOUTUBE_APP,
        YOUTUBE_WEBVIEW,
        WEBVIEW
    }

    fun resolveVideoType(feedItem: FeedItem): VideoTypeResolver.VideoType {
        // sourceURL is asserted non-null when videoSiteURL is missing, so an item with neither
        // throws.
        val legacyVideoUrl = feedItem.videoSiteURL ?: feedItem.sourceURL!!

        // Example: no h264URL and a URL ending in .m3u8 gives video; a URL ending in .mp4 gives
        // h264 even without an h264URL.
        val videoTypeName: String = if (feedItem.h264URL == null && !legacyVideoUrl.endsWith(".mp4")) "video" else "h264"

        val videoType = if (feedItem.videoEmbedHTML != null) {
            VideoTypeResolver.VideoType.EMBEDDED_WEBVIEW
        } else if ("h264" == videoTypeName) {
            VideoTypeResolver.VideoType.NATIVE
        } else {
            if (legacyVideoUrl.contains("youtube.com")) {
                when (VideoUtil.getYoutubePlayerMode()) {
                    1 -> VideoTypeResolver.VideoType.YOUTUBE_APP
                    2 -> VideoTypeResolver.VideoType.YOUTUBE_API
                    else -> VideoTypeResolver.VideoType.YOUTUBE_WEBVIEW
                }
            } else {
                VideoTypeResolver.VideoType.WEBVIEW
            }
        }
        return videoType
    }

    fun getVideoTypeName(videoType: VideoTypeResolver.VideoType): String {
        return when (videoType) {
            VideoTypeResolver.VideoType.EMBEDDED_WEBVIEW -> "embedded_webview"
            VideoTypeResolver.VideoType.NATIVE -> "native"
            VideoTypeResolver.VideoType.WEBVIEW -> "webview"
            VideoTypeResolver.VideoType.YOUTUBE_API -> "youtubeApi"
            VideoTypeResolver.VideoType.YOUTUBE_APP -> "youtubeApp"
            VideoTypeResolver.VideoType.YOUTUBE_WEBVIEW -> "youtubeWebview"
        }
    }
}
