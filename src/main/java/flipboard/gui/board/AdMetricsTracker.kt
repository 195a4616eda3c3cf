/*
 * Turns video ad playback events into AdManager2 metric logs, hits on third-party tracking URLs,
 * listener callbacks and Firebase events. Each entry point logs its AdMetricValues field and fires
 * the URLs from the first Tracking entry that has the matching field set. Playback progress is the
 * main path. The caller owns a BooleanArray of quartile flags, with 0 for start through 4 for
 * complete, and passes the same array on every update, so a quartile whose flag stays set is not
 * fired again. Quartile listener callbacks are wrapped in small function objects posted to the
 * main thread, while the fullscreen callback runs on the caller's thread.
 */
package flipboard.gui.board

import android.content.Context
import app.media.PlaybackTrackingListener
import app.media.VastParser
import app.media.density
import flipboard.model.Ad
import flipboard.model.AdMetricValues
import flipboard.model.FeedItem
import flipboard.model.Tracking
import flipboard.service.AdManager2
import flipboard.service.FlipboardManager
import flipboard.util.CrashReporter

object AdMetricsTracker
{
    // Every @Synchronized method here locks the object, so these calls never interleave with each
    // other. Pause URLs come only from the first Tracking entry whose pause is non-null; later
    // entries are not read.
    @JvmStatic
    @Synchronized
    fun trackPause(values: AdMetricValues?, ad: Ad?, list: List<Tracking>?, fromUser: Boolean)
    {
        AdManager2.logMetricForAd(values?.pause, ad, true, fromUser)
        fireUrls(list?.firstOrNull { it.pause != null }?.pause)
    }

    // This Java-facing overload has no isPersistentVideo and passes false, so it never logs the
    // persistent-video Firebase events. It takes no lock itself; the overload it calls does.
    @JvmStatic
    fun trackPlaybackProgress(
        item: FeedItem?,
        percentage: Int, values: AdMetricValues?,
        listener: PlaybackTrackingListener?,
        offset: Float,
        context: Context?,
        list: List<Tracking>?,
        firedQuartileMetrics: BooleanArray,
        autoPlay: Boolean,
        fromUser: Boolean
    )
    {
        trackPlaybackProgress(item, percentage, values, listener, offset, context, list, firedQuartileMetrics, autoPlay, fromUser, false)
    }

    // Java callers reach this through INSTANCE because it is not @JvmStatic. onFullscreen runs
    // directly on the calling thread, before the fullscreen URLs fire, unlike the quartile
    // callbacks, which are posted.
    @Synchronized
    fun trackFullscreen(values: AdMetricValues?, ad: Ad?, listener: PlaybackTrackingListener? = null, list: List<Tracking>? = null, fromUser: Boolean)
    {
        AdManager2.logMetricForAd(values?.tap_to_expand, ad, true, fromUser)
        listener?.onFullscreen()
        fireUrls(list?.firstOrNull { it.fullscreen != null }?.fullscreen)
    }

    // Rewind only logs its metric; it fires no tracking URLs and makes no listener call.
    @JvmStatic
    @Synchronized
    fun trackRewind(values: AdMetricValues?, ad: Ad?, fromUser: Boolean)
    {
        AdManager2.logMetricForAd(values?.rewind, ad, true, fromUser)
    }

    /**
     * Fires every quartile reached at [percentage] that has not fired yet, from the current one downwards,
     * stopping at the first quartile that already fired.
     */
    @JvmStatic
    @Synchronized
    fun trackPlaybackProgress(
        item: FeedItem? = null,
        percentage: Int, values: AdMetricValues?,
        listener: PlaybackTrackingListener? = null,
        offset: Float = 0f,
        context: Context? = null,
        list: List<Tracking>?,
        firedQuartileMetrics: BooleanArray,
        autoPlay: Boolean,
        fromUser: Boolean,
        isPersistentVideo: Boolean = false)
    {
        // Input such as -1 or 101 is sent to CrashReporter, and nothing is logged or marked.
        if (percentage < 0 || percentage > 100) {
            CrashReporter.reportCrash(java.lang.IllegalStateException("Position percentage is wrong $percentage"))
            return
        }

        // percentage / 25 maps 0–24 to 0, 25–49 to 1, 50–74 to 2, 75–99 to 3 and 100 to 4.
        // takeWhile builds its whole list before the body runs, walking down from the current
        // quartile and stopping at the first set flag. For example, flags [true, false, false,
        // false, false] with percentage 60 give [2, 1], so midpoint fires before first quartile.
        // The array must have five entries once percentage reaches 100.
        for (q in (percentage / 25 downTo 0).takeWhile { !firedQuartileMetrics[it] }) {
            // The flag is set only inside this null check, so a null values leaves the quartile
            // unmarked, and a later call that has values fires it.
            values?.apply {
                firedQuartileMetrics[q] = true
                AdManager2.logMetricWithFlag(getImpressionForPosition(q), null, false, autoPlay, fromUser)
                // With a null tracking list the metric is still logged and flagged, but this
                // quartile's URLs, posted callbacks, flint impression and Firebase events are
                // skipped. They are not retried later, because the flag is already set.
                list?.apply {
                    when (q) {
                        0 -> {
                            fireUrls(firstOrNull { it.start != null }?.start)
                            // The listener gets offset and screen density later on the main
                            // thread; density falls back to 0 when there is no context.
                            FlipboardManager.instance.postToMainThread(ImpressionReportLambda(density = context?.density ?: 0f, offset = offset, position = q, metrics = values, firedQuartileMetrics = firedQuartileMetrics, autoPlay = autoPlay, fromUser = fromUser, trackings = list, context = context, item = item, isPersistentVideo = isPersistentVideo, listener = listener))

                            // Only items with a flintAd log an impression. Its own
                            // impression_tracking_urls and any impression URLs parsed from the
                            // item's VAST are sent together, and onImpressionStart is posted only
                            // in this branch.
                            item?.flintAd?.let { flintAd ->
                                val liveTrackingUrls = mutableListOf<String?>()
                                flintAd.impression_tracking_urls?.let { liveTrackingUrls.addAll(it) }
                                VastParser.parse(item.vast)?.ad?.impression?.let { liveTrackingUrls.addAll(it) }
                                AdManager2.logImpression(flintAd.impressionValue, AdManager2.ImpressionEvent.IMPRESSION, liveTrackingUrls, fromUser, flintAd)
                                FlipboardManager.instance.postToMainThread(ImpressionStartLambda(position = q, metrics = values, firedQuartileMetrics = firedQuartileMetrics, autoPlay = autoPlay, fromUser = fromUser, trackings = list, context = context, item = item, isPersistentVideo = isPersistentVideo, listener = listener, offset = offset))
                            }
                            if (isPersistentVideo) {
                                FlipboardManager.instance.firebaseAnalytics2.logEvent("see_persistent_video_ad", null)
                            }
                            FlipboardManager.instance.firebaseAnalytics2.logEvent("playback_percent_0", null)
                        }
                        1 -> {
                            fireUrls(firstOrNull { it.firstQuartile != null }?.firstQuartile)
                            FlipboardManager.instance.postToMainThread(Quartile25Lambda(q, values, firedQuartileMetrics, autoPlay, fromUser, list, context, listener, offset, item, isPersistentVideo))
                            FlipboardManager.instance.firebaseAnalytics2.logEvent("playback_percent_25", null)
                        }
                        2 -> {
                            fireUrls(firstOrNull { it.midpoint != null }?.midpoint)
                            FlipboardManager.instance.postToMainThread(Quartile50Lambda(q, values, firedQuartileMetrics, autoPlay, fromUser, list, context, listener, offset, item, isPersistentVideo))
                            FlipboardManager.instance.firebaseAnalytics2.logEvent("playback_percent_50", null)
                        }
                        3 -> {
                            fireUrls(firstOrNull { it.thirdQuartile != null }?.thirdQuartile)
                            FlipboardManager.instance.postToMainThread(Quartile75Lambda(q, values, firedQuartileMetrics, autoPlay, fromUser, list, context, listener, offset, item, isPersistentVideo))
                            FlipboardManager.instance.firebaseAnalytics2.logEvent("playback_percent_75", null)
                        }
                        4 -> {
                            fireUrls(firstOrNull { it.complete != null }?.complete)
                            FlipboardManager.instance.postToMainThread(Quartile100Lambda(q, values, firedQuartileMetrics, autoPlay, fromUser, list, context, listener, offset, item, isPersistentVideo))
                            FlipboardManager.instance.firebaseAnalytics2.logEvent("playback_percent_100", null)
                            if (isPersistentVideo) {
                                FlipboardManager.instance.firebaseAnalytics2.logEvent("persistent_video_ad_completed", null)
                            }
                        }
                    }
                }

            }
        }
    }

    // A null list fires nothing; otherwise the whole list, null entries included, goes to
    // AdManager2.trackUrls.
    private fun fireUrls(list: List<String?>?)
    {
        list?.apply {
            AdManager2.trackUrls(this)
        }
    }

}
