/*
 * Turns device orientation readings into a rotation for the popup container, snapped to quarter
 * turns and shifted by rotationOffset.
 */
package flipboard.activities

import android.content.Context
import android.view.OrientationEventListener
import kotlin.math.roundToInt

class PopupOrientationListener internal constructor(
    private val container: ImagePopupActivity.PopupViewContainer,
    private val rotationOffset: Int,
    context: Context
) : OrientationEventListener(context)
{
    override fun onOrientationChanged(orientation: Int)
    {
        // Snap to the nearest quarter turn and keep the result within -180..180
        val snappedOrientation = -((orientation / 90f).roundToInt() * 90)
        // Example: orientation 100 snaps to -90; with offset 180, (-90 - 180) % 360 = -270, which
        // is below -180 and becomes 90.
        val rotation = ((snappedOrientation - rotationOffset) % 360).let {
            when {
                it > 180  -> it - 360
                it < -180 -> it + 360
                else      -> it
            }
        }
        container.rotation = rotation.toFloat()
    }
}
