/*
 * Builds a new NetworkManager on each call from shared prefs, a debug logger for "network", the
 * config provider, two interceptor lists and the app context.
 */
package flipboard.service

import flipboard.io.NetworkManager
import flipboard.io.RequestLogger
import flipboard.util.FlipLogger
import okhttp3.Interceptor

internal class NetworkServiceProvider(val app: FlipboardManager,
                                      private val interceptor: Interceptor) : () -> NetworkManager {
    override fun invoke(): NetworkManager = NetworkManager(getGlobalSharedPrefs2(),
            LogFunction(FlipLogger.getLogger("network")),
            NetworkConfigProvider,
            listOf(ApiRequestTrackingInterceptor(this), RequestLogger.interceptor),
            listOf(interceptor),
            app.appContext)
}
