package flipboard.util

import app.ui.data.AdvertisingIdResult
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import flipboard.service.FlipboardManager
import io.reactivex.functions.Function

internal object AdvertisingIdFetcher : Function<Int, AdvertisingIdResult<String>> {
    /**
     * The argument is ignored. If no info object comes back, or an exception is thrown (it is
     * logged), the result holds null; a stream cannot carry null itself.
     */
    override fun apply(ignored: Int): AdvertisingIdResult<String> {
        val id: String? = null
        return try {
            AdvertisingIdClient.getAdvertisingIdInfo(FlipboardManager.instance.appContext)?.let {
                if (it.id != null) {
                    // When an id is present, the result holds "1" or "0" taken from the
                    // limit-ad-tracking flag.
                    AdvertisingIdResult(if (it.isLimitAdTrackingEnabled) "1" else "0")
                } else {
                    AdvertisingIdResult(id)
                }
            } ?: AdvertisingIdResult(id)
        } catch (e: Exception) {
            FlipLogger.MAIN.warnThrowable(e)
            AdvertisingIdResult(id)
        }
    }
}
