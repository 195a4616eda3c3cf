package flipboard.gui

import android.support.v7.widget.RecyclerView.ViewHolder

/**
 * Reads string [id] through the holder's item view, on first use.
 */
internal class ViewHolderStringLazyInit(private val viewHolder: ViewHolder, private val id: Int) : () -> String {
    override fun invoke(): String = viewHolder.itemView.context.getString(id)
}
