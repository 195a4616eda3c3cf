/*
 * Handles a broadcast carrying a "referrer" extra. The value is read as a URL query string, and a
 * flipit link in it is lengthened in the background. The utm parameters are submitted as an
 * install_attribution usage event, and two utm values set preference flags. Whatever the extra
 * holds, including nothing, the intent is then forwarded to the Google Analytics campaign receiver
 * and the Adjust referrer receiver.
 */
package flipboard.service

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import flipboard.toolbox.rx.ObserverAdapter as SilentObserver
import app.ui.subscribeOnIo
import com.adjust.sdk.AdjustReferrerReceiver
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipLogger
import okhttp3.HttpUrl

class ReferredHandler : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        val queryString = intent.getStringExtra("referrer")
        FlipLogger.MAIN.info("ReferredHandler.onReceive")

        if (queryString != null && !queryString.isBlank()) {
            FlipLogger.MAIN.info("ReferredHandler queryString: $queryString")
            // The referrer is a query string; it is parsed as part of a URL to read its parameters
            val url = HttpUrl.parse("https://play.google.com/store/apps/details?$queryString")
            // parse returns null for malformed input; in that case only the forwarding at the end
            // runs.
            if (url != null) {
                FlipLogger.MAIN.info("ReferredHandler url: $url")
                val flipitURL = url.queryParameter("flipit")
                if (flipitURL != null && !flipitURL.isBlank()) {
                    FlipLogger.MAIN.info("ReferredHandler flipitURL: $flipitURL")
                    // onReceive does not wait for this request; ReferrerLengthenHandler gets the
                    // result with the receiver's context.
                    subscribeOnIo(FlipboardManager.instance.flapService
                            .lengthenUrl(flipitURL))
                            .doOnNext(ReferrerLengthenHandler(context))
                            .doOnError(FlipitErrorLogger.INSTANCE)
                            .subscribe(SilentObserver())
                }

                val medium = url.queryParameter("utm_medium")
                val source = url.queryParameter("utm_source")
                val campaign = url.queryParameter("utm_campaign")

                // An exception from building or submitting the event is caught, so the preference
                // updates and forwarding still run.
                try {
                    submitAttribution(campaign, url, source,
                            medium, flipitURL)
                } catch (e: Exception) {
                    FlipboardManager.recover(context.applicationContext)
                }

                // The literal is compared first, so a missing medium or source just fails the
                // test. Example: medium seneca with source abc marks a legacy install and stores
                // "abc" as installed_version.
                if ("seneca" == medium && !(source == null || source.isBlank())) {
                    FlipboardManager.instance.markLegacyInstall()
                    val editor = FlipboardManager.instance.sharedPreferences.edit()
                    editor.putString("installed_version", source)
                    editor.apply()
                }
                if ("briefing" == source) {
                    val editor = FlipboardManager.instance.sharedPreferences.edit()
                    editor.putBoolean("from_briefing", true)
                    editor.putString("campaign", campaign)
                    editor.apply()
                }
            }
        }
        com.google.android.gms.analytics.CampaignTrackingReceiver().onReceive(context, intent)
        AdjustReferrerReceiver().onReceive(context, intent)
    }

    companion object {
        /**
         * utm_content and utm_term are read from the URL here; the other values are passed in.
         */
        private fun submitAttribution(campaign: String?, url: HttpUrl, source: String?,
                                      medium: String?, attributionURL: String?) {
            UsageEvent.create(UsageEvent.EventAction.install_attribution, UsageEvent.EventCategory.app)
                    .set(UsageEvent.CommonEventData.target_id, campaign) /* utm_campaign */
                    .set(UsageEvent.CommonEventData.type, url.queryParameter("utm_content")) /* utm_content */
                    .set(UsageEvent.CommonEventData.item_type, url.queryParameter("utm_term")) /* utm_term */
                    .set(UsageEvent.CommonEventData.source, source) /* utm_source */
                    .set(UsageEvent.CommonEventData.method, medium) /* utm_medium */
                    .set(UsageEvent.CommonEventData.url, attributionURL) /* flipit */
                    .submit()
        }
    }
}
