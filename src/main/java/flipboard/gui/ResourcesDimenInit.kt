package flipboard.gui

import android.content.res.Resources

/**
 * Reads dimension [id] in pixels, on first use.
 */
internal class ResourcesDimenInit(private val resources: Resources, private val id: Int) : () -> Int {
    override fun invoke(): Int = resources.getDimensionPixelSize(id)
}
