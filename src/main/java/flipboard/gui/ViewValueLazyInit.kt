package flipboard.gui

import android.view.View

/**
 * Reads the value of resource [id] through the view's context, on first use.
 */
internal class ViewValueLazyInit(private val view: View, private val id: Int) : () -> Int {
    override fun invoke(): Int = resourceIntValue(view.context, id)
}
