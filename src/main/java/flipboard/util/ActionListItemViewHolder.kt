/*
 * Inflates one action list row and keeps direct references to its title, description, icon and
 * selected-icon views, so callers fill a row without repeated lookups. The row is created detached
 * from parent, so the caller must add itemView itself.
 */
package flipboard.util

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import flipboard.app.R

class ActionListItemViewHolder(parent: ViewGroup) {
    val itemView: View
    val titleView: TextView
    val descriptionView: TextView
    val iconView: ImageView
    val selectedIconView: View

    init {
        // Passing parent with attachToRoot false lets the row take the parent's layout params
        // without being added to it.
        itemView = LayoutInflater.from(parent.context).inflate(R.layout.action_list_item, parent, false)

        titleView = itemView.findViewById(R.id.action_list_item_title) as TextView
        descriptionView = itemView.findViewById(R.id.action_list_item_description) as TextView
        iconView = itemView.findViewById(R.id.action_list_item_icon) as ImageView
        // The selected icon is kept as a plain View, so only its visibility or similar View state
        // can be changed without a cast.
        selectedIconView = itemView.findViewById(R.id.action_list_item_selected_icon)
    }
}

/**
 * A row of an [ActionSheet], as its click listeners receive it.
 */
typealias ActionSheetItem = ActionListItemViewHolder
