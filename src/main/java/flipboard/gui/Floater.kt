package flipboard.gui

import android.view.View

/**
 * A floating view driven by a progress fraction. It can be dismissed and collapses upwards.
 */
interface Floater<T : View> {
    /**
     * The Floater's inflated View.
     */
    val view: View

    fun setProgress(fraction: Float)

    /**
     * Sets the listener to be called when this Floater is dismissed.
     */
    fun setOnFloaterDismissListener(listener: OnDismissListener?)

    /**
     * The Floater's distance to collapse upwards.
     */
    val collapseDistance: Int
}
