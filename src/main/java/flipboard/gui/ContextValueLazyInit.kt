package flipboard.gui

import android.content.Context

/**
 * Reads the value of resource [id] from the context, on first use.
 */
internal class ContextValueLazyInit(private val context: Context, private val id: Int) : () -> Int {
    override fun invoke(): Int = resourceIntValue(context, id)
}
