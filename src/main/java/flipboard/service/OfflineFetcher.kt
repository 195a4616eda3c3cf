package flipboard.service

import flipboard.activities.FlipboardActivity

/**
 * Gets all of the user's sections ready for reading offline (see OfflineDownloader).
 */
class OfflineFetcher(private val activity: FlipboardActivity, private val user: User) {
    fun start() {
        OfflineDownloader(activity, user.sections).start()
    }
}
