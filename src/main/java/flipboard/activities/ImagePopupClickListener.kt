/*
 * A click saves the popup activity's feed item through ImageSaver.saveImage, with null as the last
 * argument.
 */
package flipboard.activities

import android.view.View
import flipboard.util.ImageSaver

internal class ImagePopupClickListener(private val activity: ImagePopupActivity) : View.OnClickListener {

    override fun onClick(v: View?) {
        ImageSaver.saveImage(activity, ImagePopupActivity.getFeedItem(activity), null)
    }
}
