package flipboard.activities

import android.view.ViewTreeObserver

/**
 * receives an onPreDraw() callback exactly once, and then tells the activity to show the popup.
 */
class ImagePopupPreDrawListener(private val activity: ImagePopupActivity) : ViewTreeObserver.OnPreDrawListener {

    override fun onPreDraw(): Boolean {
        // Removed before showing, so the popup is shown once; returning true lets this frame draw.
        activity.root.viewTreeObserver.removeOnPreDrawListener(this)
        activity.showImagePopup()
        return true
    }

}
