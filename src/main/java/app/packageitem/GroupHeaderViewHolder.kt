/*
 * The view holder for group-header rows. Bind stores the item and fills the title and subtitle. A
 * tap on the more view opens the stored item's section link through the action handler.
 */
package app.packageitem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import flipboard.app.R
import app.ui.setTextOrHide

class GroupHeaderViewHolder(parent: ViewGroup, private val actionHandler: PackageSectionView.ActionHandler) : PackageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.package_group_header, parent, false)) {
    private lateinit var groupHeaderItem: GroupHeaderItem

    private val titleView: TextView = itemView.findViewById(R.id.package_group_header_title)
    private val subtitleView: TextView = itemView.findViewById(R.id.package_group_header_subtitle)
    private val moreView: View = itemView.findViewById(R.id.package_group_header_more)

    init {
        // The listener is set once and reads the most recently bound item at tap time. Bind keeps
        // this view gone whenever that item's link is null.
        moreView.setOnClickListener { actionHandler.onClickLink(groupHeaderItem.sectionLink!!)  }
    }

    override fun bind(packageItem: PackageItem) {
        groupHeaderItem = packageItem as GroupHeaderItem
        titleView.text = groupHeaderItem.title
        subtitleView.setTextOrHide(groupHeaderItem.description)
        moreView.visibility = if (groupHeaderItem.sectionLink != null) View.VISIBLE else View.GONE
    }
}
