package app.ui

import java.net.URLEncoder

object UrlEncoder {
    /** [value] encoded for a URL query (UTF-8, spaces as "+"). */
    @JvmStatic
    fun encode(value: String?): String = URLEncoder.encode(value ?: "", "UTF-8")
}
