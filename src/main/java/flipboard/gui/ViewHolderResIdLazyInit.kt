package flipboard.gui

import android.support.v7.widget.RecyclerView.ViewHolder

/**
 * Reads the value of resource [id] through the holder's item view, on first use.
 */
internal class ViewHolderResIdLazyInit(private val viewHolder: ViewHolder, private val id: Int) : () -> Int {
    override fun invoke(): Int = resourceIntValue(viewHolder.itemView.context, id)
}
