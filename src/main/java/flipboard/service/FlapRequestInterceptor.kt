package flipboard.service

import flipboard.app.LocaleHelper
import okhttp3.Interceptor
import okhttp3.Response
import java.util.Locale

/**
 * Adds what every API request carries about the app and device: version, device, model,
 * language and locale (unless the request already names them).
 */
internal class FlapRequestInterceptor(private val service: FlapApiService) : Interceptor {
    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val url = request.url()
        val builder = url.newBuilder()
        fun addIfAbsent(name: String, value: String?) {
            if (value != null && url.queryParameter(name) == null) {
                builder.addQueryParameter(name, value)
            }
        }
        addIfAbsent("ver", service.version)
        addIfAbsent("device", service.device)
        addIfAbsent("model", service.model)
        addIfAbsent("lang", Locale.getDefault().language)
        addIfAbsent("locale", LocaleHelper.contentGuideLocale ?: Locale.getDefault().toString())
        return chain.proceed(request.newBuilder().url(builder.build()).build())
    }
}
