package app.util

import android.util.Patterns

object AndroidUtil {
    /** The web URLs in [text], in order; at most [limit] of them, or all when [limit] is 0. */
    @JvmStatic
    fun getUrlsFromText(text: CharSequence, limit: Int): List<String> {
        val urls = ArrayList<String>()
        val matcher = Patterns.WEB_URL.matcher(text)
        while (matcher.find() && (limit <= 0 || urls.size < limit)) {
            urls.add(matcher.group())
        }
        return urls
    }
}
