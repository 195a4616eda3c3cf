package flipboard.util

import android.app.Activity
import com.google.android.youtube.player.YouTubePlayerSupportFragment

/**
 * Builds the in-app YouTube player.
 */
object YouTubeHelper {
    @JvmField
    val log: FlipLogger = FlipLogger.getLogger("youtube")

    /**
     * A new player fragment for the activity; the activity initializes it with its listener.
     */
    @JvmStatic
    fun newPlayerFragment(activity: Activity): YouTubePlayerSupportFragment {
        log.debug("creating youtube player for %s", activity.javaClass.simpleName)
        return YouTubePlayerSupportFragment.newInstance()
    }
}
