package flipboard.gui

import android.content.Context
import app.ui.StringFormatter
import flipboard.app.R
import flipboard.model.ConfigService

/**
 * Wording of likes and shares on a service: the like label (a star is a favorite, a plus a +1),
 * and the messages shown when a like or share fails or needs the user to sign in to the service.
 */
object LikeFailureMessages {

    @JvmStatic
    fun getLikeLabel(context: Context, service: ConfigService): String {
        val labelRes = when (service.likeIconStyle) {
            "star" -> R.string.favorite_button
            "plus" -> R.string.plus_one_button
            else -> R.string.like_button
        }
        return context.getString(labelRes)
    }

    /**
     * The message for a like ([liked] true) or unlike that the service refused.
     */
    @JvmStatic
    fun messageFor(context: Context, service: ConfigService, liked: Boolean): String {
        val format = context.getString(if (liked) R.string.like_failed_format else R.string.unlike_failed_format)
        return StringFormatter.format(format, getLikeLabel(context, service).toLowerCase(), service.displayName())
    }

    @JvmStatic
    fun getFailureMessage(context: Context, service: ConfigService): String =
        StringFormatter.format(context.getString(R.string.share_failed_format), service.displayName())

    @JvmStatic
    fun getLikeLoginMessage(context: Context, service: ConfigService): String =
        StringFormatter.format(context.getString(R.string.like_login_message_format), service.displayName(), getLikeLabel(context, service).toLowerCase())

    @JvmStatic
    fun getShareLoginMessage(context: Context, service: ConfigService): String =
        StringFormatter.format(context.getString(R.string.share_login_message_format), service.displayName())
}
