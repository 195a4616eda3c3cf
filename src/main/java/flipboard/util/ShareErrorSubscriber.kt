/*
 * On an error in the share stream, shows the share-error title as a message in the activity held
 * by the share data.
 */
package flipboard.util

import flipboard.app.R
import flipboard.toolbox.rx.ObserverAdapter as ShareErrorHandler
import flipboard.gui.MessageHelper

class ShareErrorSubscriber internal constructor(
        private val shareData: ShareIntentListener) : ShareErrorHandler<Any>() {

    override fun onError(e: Throwable) {
        shareData.activity.let {
            MessageHelper.showMessage(it, it.getString(R.string.share_error_title))
        }
    }
}
