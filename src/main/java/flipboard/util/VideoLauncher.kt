/*
 * Starts video playback activities for feed items and ads. launchVideo picks the route. YouTube
 * links go to the YouTube app, to YouTubePlayerActivity or to a plain view intent, depending on
 * VideoUtil.getYoutubePlayerMode. Other links become a URL for VideoActivity, or fall back to a
 * view intent when no URL can be derived. The ad helpers open VideoActivity with impression metric
 * values and orientation, and playAdVideoForResult returns the result through a callback.
 */
package flipboard.util

import android.app.ActivityOptions
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import flipboard.app.R
import flipboard.activities.FlipboardActivity
import flipboard.activities.VideoActivity
import flipboard.activities.YouTubePlayerActivity
import flipboard.model.Ad
import flipboard.model.AdMetricValues
import flipboard.model.FeedItem
import flipboard.service.FeedItemCache
import flipboard.service.Section

object VideoLauncher {

    @JvmStatic
    fun playVideoUrl(activity: FlipboardActivity, sectionID: String?, itemID: String?, videoUrl: String, navFrom: String) {
        launchVideo(activity, sectionID, itemID, null, videoUrl, null, navFrom, false)
    }

    @JvmStatic
    fun playFeedItemVideo(activity: FlipboardActivity, sectionID: String?, itemID: String?, videoItem: FeedItem, articleUrl: String?, navFrom: String, logUsage: Boolean) {
        // Prefers videoSiteURL over sourceURL; with neither, nothing is launched.
        val videoUrl = videoItem.videoSiteURL ?: videoItem.sourceURL ?: return
        launchVideo(activity, sectionID, itemID, videoItem, videoUrl, articleUrl, navFrom, logUsage)
    }

    private fun launchVideo(wc: FlipboardActivity, sectionID: String?, itemID: String?, item: FeedItem?, url: String, articleUrl: String?, navFrom: String, logUsage: Boolean) {
        var videoURL: String? = url
        val uri = Uri.parse(url)
        val host = uri.host
        // Because && binds tighter than ||, a link counts as YouTube when the item's service is
        // youtube, or when the host contains youtube.com, even with no item.
        if (item != null && "youtube" == item.service || host != null && host.contains("youtube.com")) {
            // A YouTube link without a v query parameter launches nothing; for example,
            // watch?v=abc gives the id abc.
            val videoId = uri.getQueryParameter("v") ?: return
            // 1: YouTube app, 2: YouTube player activity, otherwise a plain view intent
            when (VideoUtil.getYoutubePlayerMode()) {
                1 -> {
                    try {
                        wc.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://$videoId")))
                    } catch (e: ActivityNotFoundException) {
                        // If no app handles the vnd.youtube scheme, the error is only printed and
                        // no fallback is started.
                        e.printStackTrace()
                    }
                }
                2 -> {
                    val intent = Intent(wc, YouTubePlayerActivity::class.java)
                    intent.putExtra("youtube_video_id", videoId)
                    intent.putExtra("sid", sectionID)
                    if (item != null) {
                        intent.putExtra("extra_current_item", item.idString)
                    }
                    intent.putExtra("flipboard_nav_from", navFrom)
                    intent.putExtra("log_usage", logUsage)
                    if (item != null && item.preselected) {
                        intent.putExtra("launched_by_flipboard_activity", wc.launchedByFlipboard)
                    }
                    VideoUtil.log.info("starting youtube player activity")
                    wc.startActivityForResult(intent, 101)
                }
                else -> wc.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
            // The fade-in transition is applied after whichever YouTube route ran, including when
            // the app launch failed.
            wc.overridePendingTransition(R.anim.fade_in, 0)
        } else {
            // An item's h264URL takes precedence over the given url.
            val h264URL = item?.h264URL
            if (h264URL != null) {
                videoURL = h264URL
            } else if (url.endsWith(".mp4")) {
                if (url.contains("player.vimeo.com")) {
                    val apiVMRegexStartPos = "video/"
                    val index = url.indexOf(apiVMRegexStartPos)
                    if (index != -1) {
                        // Example: the text after video/, say 123?a.mp4, is cut at the question
                        // mark to give the id 123.
                        val start = index + apiVMRegexStartPos.length
                        val m = url.substring(start)
                        val endIndex = m.indexOf('?')
                        val vimeoId = if (endIndex == -1) m else m.substring(0, endIndex)
                        videoURL = "http://vimeo.com/$vimeoId"
                    }
                }
            } else {
                // Any other URL without an h264URL yields null, which sends the original uri to a
                // plain view intent.
                videoURL = null
            }
            if (videoURL != null) {
                val intent = Intent(wc, VideoActivity::class.java)
                intent.putExtra("video_url", videoURL)
                intent.putExtra("extra_section_id", sectionID)
                // An explicit itemID wins over the item's idString.
                if (itemID != null) {
                    intent.putExtra("feed_item_id", itemID)
                } else if (item != null) {
                    intent.putExtra("feed_item_id", item.idString)
                }
                intent.putExtra("article_url", articleUrl)
                intent.putExtra("video_type", "type_h264")
                intent.putExtra("flipboard_nav_from", navFrom)
                intent.putExtra("log_usage", logUsage)
                wc.startActivityForResult(intent, 101)
            } else {
                wc.startActivity(Intent(Intent.ACTION_VIEW, uri))
            }
        }
    }

    @JvmStatic
    fun playAdVideo(context: Context, info: Ad.VideoInfo, section: Section?) {
        startVideoActivity(context, info.url, info.metric_values, info.vertical, section)
    }

    /**
     * Unlike playAdVideoForResult, this starts VideoActivity without a request code and sets no
     * feed item id.
     */
    fun startVideoActivity(context: Context, url: String?, metricValues: AdMetricValues?, portrait: Boolean, section: Section?) {
        val intent = Intent(context, VideoActivity::class.java)
        intent.putExtra("video_url", url)
        intent.putExtra("impressionValues", metricValues)
        intent.putExtra("extra_is_portrait", portrait)
        if (section != null) {
            intent.putExtra("extra_section_id", section.remoteId)
        }
        context.startActivity(intent)
    }

    fun playAdVideoForResult(activity: FlipboardActivity, view: View, item: FeedItem?, videoUrl: String?, metricValues: AdMetricValues?, portrait: Boolean, seekTo: Int, videoFiredImp: BooleanArray, section: Section?, resultCallback: (Intent?) -> Unit) {
        val testItem = item

        if (testItem != null) {
            // Caches the item before the activity starts; its id is passed in feed_item_id below.
            FeedItemCache.instance.cacheItem(testItem)
        }

        val intent = Intent(activity, VideoActivity::class.java)
        intent.putExtra("video_url", videoUrl)
        intent.putExtra("impressionValues", metricValues)
        intent.putExtra("vast_seek_to", seekTo)
        intent.putExtra("video_fired_imp", videoFiredImp)
        intent.putExtra("extra_is_portrait", portrait)
        intent.putExtra("feed_item_id", item?.id)
        if (section != null) {
            intent.putExtra("extra_section_id", section.remoteId)
        }

        // Wraps resultCallback as the listener that receives the result for request code 101.
        val listener = ActivityResultCallback(resultCallback)

        // The activity opens with a scale-up animation that starts from the view's full bounds,
        // from 0,0 to its width and height.
        val scaleUp = ActivityOptions.makeScaleUpAnimation(view, 0, 0, view.width, view.height)
        activity.startActivityWithListener(intent, 101, listener, scaleUp.toBundle())
    }
}
