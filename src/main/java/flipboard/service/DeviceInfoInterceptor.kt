/*
 * Rewrites each outgoing request so it carries device query parameters (locale, device, model,
 * udid and OS version), an optional budgeting flag and, once known, the advertising id with its
 * tracking flag. It also adds a User-Agent header when one is available. The advertising id is
 * looked up inside intercept and kept in AdTracking, so later requests reuse it.
 */
package flipboard.service

import android.os.Build
import flipboard.app.R
import app.ui.ActivityUtils
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import flipboard.util.FlipLogger
import flipboard.util.FlipboardUtils
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale
import java.util.UUID

internal object DeviceInfoInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val url = originalRequest.url()
        val httpUrlBuilder = url.newBuilder()
        httpUrlBuilder.addQueryParameter("locale", Locale.getDefault().toString())
        httpUrlBuilder.addQueryParameter("device", FlipboardManager.instance.getDeviceInfo().getDevice())
        httpUrlBuilder.addQueryParameter("model", FlipboardManager.instance.getDeviceInfo().getModel())
        httpUrlBuilder.addQueryParameter("udid", FlipboardManager.instance.udid)
        // For example, release 9 on SDK 28 sends os_version=9/28.
        httpUrlBuilder.addQueryParameter("os_version", Build.VERSION.RELEASE + "/" + Build.VERSION.SDK_INT)
        // The stored preference wins when set; otherwise the boolean resource supplies the
        // default.
        if (FlipboardManager.instance.sharedPreferences.getBoolean("disable_ad_budgeting",
                        FlipboardManager.instance.resources.getBoolean(R.bool.pref_disable_ad_budgeting_default))) {
            httpUrlBuilder.addQueryParameter("disable_budgeting", "true")
        }
        // Adding advertising ID if available
        if (AdTracking.advertisingId == null && AdTracking.retryCount < 3) {
            try {
                val adInfo = AdvertisingIdClient.getAdvertisingIdInfo(FlipboardManager.instance.getApplication())
                if (adInfo != null) {
                    AdTracking.advertisingId = adInfo.id
                    AdTracking.limitAdTracking = adInfo.isLimitAdTrackingEnabled()
                }
            } catch (ex: Exception) {
                FlipLogger.MAIN.error(ex)
                ++AdTracking.retryCount
            }

        }
        if (AdTracking.advertisingId != null) {
            if (!AdTracking.limitAdTracking) {
                httpUrlBuilder.addQueryParameter("advertising_id", AdTracking.advertisingId)
            } else {
                // With limit ad tracking on, a constant UUID is sent in place of the real id;
                // limit_ad_tracking reports the flag in both branches.
                httpUrlBuilder.addQueryParameter("advertising_id", UUID(0, 0).toString())
            }
            httpUrlBuilder.addQueryParameter("limit_ad_tracking", AdTracking.limitAdTracking.toString())
        }
        val httpUrl = httpUrlBuilder.build()

        val requestBuilder = originalRequest.newBuilder()

        requestBuilder.url(httpUrl)

        // set a user agent
        val userAgent = ActivityUtils.getUserAgentPair(FlipboardManager.instance.appContext).first
        if (userAgent != null) {
            requestBuilder.addHeader("User-Agent", FlipboardUtils.buildUserAgent(userAgent))
        }

        return chain.proceed(requestBuilder.build())
    }
}
