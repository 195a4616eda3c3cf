package flipboard.io

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class PersistentCookieJar: CookieJar {
    private var cookies = emptyList<Cookie>()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (url.isAllowedHost()) {
            // Each allowed response replaces the whole stored cookie list rather than merging into
            // it.
            this.cookies = cookies
        }
    }

    /**
     * A null host counts as not allowed.
     */
    fun HttpUrl.isAllowedHost() = host()?.let { it == "primary.host.example" || it == "secondary.host.example"  } ?: false

    override fun loadForRequest(url: HttpUrl): List<Cookie> {
        return if (url.isAllowedHost()) {
            cookies
        } else {
            emptyList()
        }
    }

}
