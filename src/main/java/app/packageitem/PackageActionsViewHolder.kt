package app.packageitem

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.app.R

/**
 * The actions at the end of a package feed: open its comments, or show it as a flipping feed.
 */
class PackageActionsViewHolder(
    parent: ViewGroup,
    actionHandler: PackageSectionView.ActionHandler
) : PackageViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.package_feed_actions, parent, false)) {

    init {
        itemView.findViewById<View>(R.id.package_feed_actions_comments).setOnClickListener { actionHandler.onCommentsClicked() }
        itemView.findViewById<View>(R.id.package_feed_actions_open_feed).setOnClickListener { actionHandler.onOpenFeedClicked() }
    }

    override fun bind(packageItem: PackageItem) {
        packageItem as FeedActionsItem
    }
}
