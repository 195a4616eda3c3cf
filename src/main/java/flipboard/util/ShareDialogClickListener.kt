/*
 * On any dialog button, shares the item to the section as the current user through the flap
 * service; the observer handles the result. The button index is ignored.
 */
package flipboard.util

import android.content.DialogInterface
import flipboard.model.FeedItem
import flipboard.service.FlipboardManager
import flipboard.service.Section

class ShareDialogClickListener(
        private val section: Section, private val item: FeedItem, private val observer: ShareResultObserver)
    : DialogInterface.OnClickListener {

    override fun onClick(di: DialogInterface, i: Int) {
        SocialActions.flipboardManager.flapService.share(FlipboardManager.instance.user, section, item, observer)
    }
}
