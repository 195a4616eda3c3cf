/*
 * Routes outbound links through the Button SDK's purchase path when a feature flag and the config
 * store's domain rules allow it. openIfButtonUrl checks isButtonUrl and then calls either open or
 * the caller's fallback. open tags the link with the publisher's domain, fetches and starts a
 * purchase path, and logs usage events on the result. It falls back whenever the URL cannot be
 * parsed, no path arrives, or starting the path fails.
 */
package app.purchase

import android.content.Context
import app.experiments.FeatureFlags
import app.usage.UsageEventTracker
import com.usebutton.sdk.Button
import com.usebutton.sdk.purchasepath.PurchasePath
import com.usebutton.sdk.purchasepath.PurchasePathListener
import com.usebutton.sdk.purchasepath.PurchasePathRequest
import flipboard.activities.DetailActivity
import flipboard.model.FeedItem
import flipboard.service.ConfigStore
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.CrashReporter
import okhttp3.HttpUrl

object ButtonUrlOpener {

    @JvmStatic
    fun isButtonUrl(url: String, isAd: Boolean = false): Boolean {
        if (!FeatureFlags.isButtonSdkEnabled)
            return false

        HttpUrl.parse(url)?.let { u ->
            u.topPrivateDomain()?.let { hostDomain ->
                if (isAd)
                    return ConfigStore.getConfig().buttonAdDomains?.contains(hostDomain) ?: false

                ConfigStore.getConfig().buttonDomainConfigs.forEach {
                    if (it.shouldOpenWithButton(hostDomain = hostDomain, host = u.host(), params = u.queryParameterNames()))
                        return true
                }
            } ?: run { return false }
        } ?: run { return false }

        return false
    }

    @JvmStatic
    fun open(
        url: String,
        context: Context,
        section: Section?,
        item: FeedItem?,
        navFrom: String,
        firstClick: Boolean,
        openWithFallback: () -> Unit
    ) {
        val start = System.currentTimeMillis()

        val parsedUrl = HttpUrl.parse(url) ?: return openWithFallback()

        var buttonUrl = url

        // The top private domain of the item's own source URL; it is null when there is no item,
        // no source URL, or the URL does not parse.
        val hostDomain = item?.sourceURL?.let { HttpUrl.parse(it)?.topPrivateDomain() }

        val domain = parsedUrl.topPrivateDomain()
        // Only the first config that has a pubRefParam and lists the link's domain rewrites the
        // URL, setting that parameter to the source domain; the break skips any later matches.
        for (config in ConfigStore.getConfig().buttonDomainConfigs) {
            if (config.pubRefParam != null && config.domains.contains(domain)) {
                val newUrlBuilder = parsedUrl.newBuilder()
                newUrlBuilder.setQueryParameter(config.pubRefParam!!, hostDomain)
                buttonUrl = newUrlBuilder.toString()
                break
            }
        }

        val purchasePathRequest = PurchasePathRequest(buttonUrl)
        if (hostDomain != null) {
            purchasePathRequest.setPubRef(hostDomain)
        }

        Button.purchasePath().fetch(
            purchasePathRequest,
            object : PurchasePathListener {
                override fun onComplete(purchasePath: PurchasePath?, error: Throwable?) {
                    // A null purchase path falls back right away. Any error is reported separately
                    // below, whether or not a path came back.
                    purchasePath?.start(context, object : PurchasePath.Listener {
                        override fun onStartResult(u: Throwable?) {
                            // Success is recorded as 1 or 0 in both usage events. time_spent is
                            // the milliseconds since open began, and the url logged is the
                            // original one, not the rewritten one.
                            val openSuccessful = if (u == null) 1 else 0

                            UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general).apply {
                                set(UsageEvent.CommonEventData.type, "button")
                                set(UsageEvent.CommonEventData.url, url)
                                set(UsageEvent.CommonEventData.method, if (firstClick) "first_click" else "second_click")
                                set(UsageEvent.CommonEventData.time_spent, System.currentTimeMillis() - start)
                                set(UsageEvent.CommonEventData.success, openSuccessful)
                                submit(true)
                            }

                            item?.let {
                                UsageEventTracker.createItemEvent(UsageEvent.EventCategory.general, UsageEvent.EventAction.enter, null, it, null).apply {
                                    set(UsageEvent.CommonEventData.type, "button_original_item")
                                    set(UsageEvent.CommonEventData.success, openSuccessful)
                                    submit(true)
                                }
                            }

                            // After a successful start, only a first click opens the item's
                            // detail, through two openDetail calls; a second click does nothing
                            // more, and a failed start falls back.
                            if (openSuccessful != 0) {
                                if (firstClick) {
                                    DetailActivity.openDetail(item, section, navFrom, "button")

                                    DetailActivity.openDetail(item, section, false, 1, 1, 0, navFrom, "button")
                                }
                            } else {
                                openWithFallback()
                            }
                        }
                    }) ?: run {
                    openWithFallback()
                }

                error?.let {
                    CrashReporter.reportCrash(it, "url: $url. Purchase path: $purchasePath")
                }
                }
            }
        )
    }

    @JvmStatic
    fun openIfButtonUrl(
        url: String?,
        context: Context,
        section: Section?,
        item: FeedItem?,
        navFrom: String,
        firstClick: Boolean,
        openWithFallback: () -> Unit
    ) {
        // Checks for non-ad links only, since isAd keeps its false default; a null URL goes
        // straight to the fallback.
        if (url != null && ButtonUrlOpener.isButtonUrl(url)) {
            ButtonUrlOpener.open(
                url,
                context,
                section,
                item,
                navFrom,
                firstClick,
                openWithFallback
            )
        } else {
            openWithFallback()
        }
    }
}
