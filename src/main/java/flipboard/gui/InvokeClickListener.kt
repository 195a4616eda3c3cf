/*
 * Click listener that invokes the callback with false on every click.
 */
package flipboard.gui

import android.view.View

internal class InvokeClickListener(private val callback: (Boolean) -> Unit) : View.OnClickListener {
    override fun onClick(v: View) {
        callback.invoke(false)
    }
}
