package flipboard.gui

import android.view.View

/**
 * Reads string [id] through the view's context, on first use.
 */
internal class ViewStringLazyInit(private val view: View, private val id: Int) : () -> String {
    override fun invoke(): String = view.context.getString(id)
}
