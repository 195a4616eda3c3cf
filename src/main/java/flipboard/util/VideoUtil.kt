package flipboard.util

import android.content.Intent
import android.net.Uri
import flipboard.service.FlipboardManager

/**
 * How YouTube videos are played: 1 in the YouTube app, 2 in the in-app YouTube player, any other
 * value in a web view or browser.
 */
object VideoUtil {
    @JvmField
    val log: FlipLogger = FlipLogger.getLogger("video")

    /**
     * The YouTube app is used when one is installed that opens vnd.youtube links; otherwise the
     * video goes to the browser.
     */
    @JvmStatic
    fun getYoutubePlayerMode(): Int {
        val context = FlipboardManager.instance.appContext
        val youtubeIntent = Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube://"))
        return if (youtubeIntent.resolveActivity(context.packageManager) != null) 1 else 0
    }
}
