/*
 * A host that exposes its view, an optional message and a reset.
 */
package flipboard.gui

import android.view.View

interface ContentHost {
    fun setMessage(message: String?)
    fun reset()
    fun getView(): View
}
