package flipboard.gui

import android.content.Context

/**
 * Reads integer resource [id] from the context, on first use.
 */
internal class ContextIntLazyInit(private val context: Context, private val id: Int) : () -> Int {
    override fun invoke(): Int = context.resources.getInteger(id)
}
