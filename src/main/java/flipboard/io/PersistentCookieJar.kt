package flipboard.io

import okhttp3.Cookie
import okhttp3.CookieJar
import okhttp3.HttpUrl

class PersistentCookieJar: CookieJar {
    private var cookies = emptyList<Cookie>()

    override fun saveFromResponse(url: HttpUrl, cookies: List<Cookie>) {
        if (url.isAllowedHost()) {
            // Each allowed response merges into the stored cookie list, replacing cookies with the
            // same name, domain and path.
            this.cookies = (this.cookies.filterNot { old ->
                cookies.any { it.name() == old.name() && it.domain() == old.domain() && it.path() == old.path() }
            } + cookies)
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
