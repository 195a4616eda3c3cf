package app.media

import android.content.Context

/** Prepares video ad pages for the in-app web view. */
object MediaProxy {

    private val videoTag = Regex("<video\\b", RegexOption.IGNORE_CASE)

    /**
     * Lets the page's videos play inline, muted, so they can start inside the ad instead of taking
     * over the screen: every `<video` tag gets the playsinline and muted attributes.
     */
    @JvmStatic
    fun proxyHtml(context: Context, html: String): String = html.replace(videoTag, "<video playsinline webkit-playsinline muted")
}
