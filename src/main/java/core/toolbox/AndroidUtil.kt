package core.toolbox

import android.animation.Animator
import android.app.Activity
import android.view.View
import app.ui.ActivityUtils

object AndroidUtil {
    @JvmStatic
    fun hideSoftKeyboard(activity: Activity?) = ActivityUtils.hideSoftKeyboard(activity)

    /** A view shaking sideways, to mark invalid input; start it to play. */
    @JvmStatic
    fun shake(view: View): Animator = ActivityUtils.createErrorAnimator(view)
}
