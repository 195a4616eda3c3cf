package flipboard.gui

import android.content.Context

/**
 * Reads string [id] from the context, on first use.
 */
internal class ContextStringLazyInit(private val context: Context, private val id: Int) : () -> String {
    override fun invoke(): String = context.getString(id)
}
