/*
 * Receives the read-later save result from FlapService and posts ReadLaterSavedRunnable or
 * ReadLaterErrorRunnable through the Flipboard manager; both read their data from this callback's
 * fields.
 */
package flipboard.util

import flipboard.activities.FlipboardActivity
import flipboard.model.ConfigService
import flipboard.model.FeedItem
import flipboard.service.FlapService

/**
 * Observer class for handling result from FlapService.
 */
class ReadLaterSaveCallback internal constructor(
        internal val item: FeedItem,
        internal val service: ConfigService,
        internal val activity: FlipboardActivity,
        internal val serviceName: String,
        internal val destination: String) : FlapService.TypedResultObserver<Map<String, Any>> {
    public override fun onSuccess(result: Map<String, Any>) {
        SocialActions.flipboardManager.post(ReadLaterSavedRunnable(this))
    }

    public override fun onError(errorMessage: String) {
        // A failure is logged with the destination and the item URL before the error runnable is
        // posted.
        SocialActions.logger.debug("failed to save item to %s [%s]: %s", destination, item.sourceURL, errorMessage)
        SocialActions.flipboardManager.post(ReadLaterErrorRunnable(this))
    }
}
