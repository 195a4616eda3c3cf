package flipboard.util

import java.io.IOException

internal object UrlNormalizingInterceptor : g.E {

    @Throws(IOException::class)
    override fun a(chain: g.E.Chain): g.S? {
        val r = chain.w()
        val url = r.g().toString()
        // Re-sends the request through a builder given its own URL string.
        val builder = r.f()
        builder.b(url)
        return chain.a(builder.a())
    }
}
