/*
 * A service callback for a like or unlike request, bound to the given activity.
 */
package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.gui.LikeFailureMessages
import flipboard.gui.MessageHelper
import flipboard.model.ConfigService
import flipboard.service.ServiceResultCallback

class LikeActionCallback(private val liked: Boolean,
                         private val activity: FlipboardActivity,
                         private val configService: ConfigService) : ServiceResultCallback() {

    override fun getHostActivity(): FlipboardActivity? = activity

    override fun onSuccess(obj: Map<String, Any>) {
        // The "un" prefix makes the message read as an unlike when liked is false.
        SocialActions.logger.info("successful %slike, obj: %s", if (liked) "" else "un", obj)
    }

    override fun onError(message: String) {
        SocialActions.logger.warn("failed to %slike item: %s", if (liked) "" else "un", message)
        // Besides the log line, the user sees a failure message that LikeFailureMessages picks
        // from the config service and the liked flag.
        MessageHelper.show(activity, LikeFailureMessages.messageFor(activity, configService, liked))
    }
}
