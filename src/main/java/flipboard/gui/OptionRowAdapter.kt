/*
 * Each view holder is created through the owner's inner OptionRowViewHolder class and bound to the
 * row at its position. The item count follows the size of rows, which is read on every call.
 */
package flipboard.gui

import android.support.v7.widget.RecyclerView
import android.view.ViewGroup
import flipboard.gui.MenuOption as OptionRowItem

/** Lists the option rows of an [AvatarChooser]. */
class OptionRowAdapter(private val owner: AvatarChooser, private val rows: List<OptionRowItem>) : RecyclerView.Adapter<AvatarChooser.OptionRowViewHolder>() {

    override fun getItemCount() = rows.size

    override fun onBindViewHolder(holder: AvatarChooser.OptionRowViewHolder, position: Int) {
        holder.bind(rows[position])
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AvatarChooser.OptionRowViewHolder {
        return owner.OptionRowViewHolder(parent)
    }

}
