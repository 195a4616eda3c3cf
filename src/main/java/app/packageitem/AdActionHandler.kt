/*
 * Turns user actions inside a package section view into navigation, audio playback, overflow menus
 * and loading more items, taking the section, activity and model from the owning
 * PackageSectionView. The item-tap, author-link, comments and section-link handlers first set
 * restoreFlags[section] to true in the owner's model and then navigate. Load-more, open-feed,
 * audio, overflow, URL and flip handlers leave that flag alone. Each navigating call passes a
 * fixed string label such as "layout", "topic_tag", "profile" or "magazine_cover".
 */
package app.packageitem

import android.content.Context
import android.support.design.widget.BottomSheetDialog
import android.view.View
import flipboard.app.R
import flipboard.gui.section.PageCounter
import flipboard.gui.section.SectionNavigator
import flipboard.gui.section.handleLayoutItemClick
import flipboard.gui.section.showItemOverflowMenuFor
import flipboard.gui.userlist.FollowersView
import flipboard.model.AudioItem
import flipboard.model.FeedItem
import flipboard.model.ValidItem
import flipboard.model.ValidSectionLink
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.util.IntentFactory
import flipboard.util.SocialActions

class AdActionHandler internal constructor(private val owner: PackageSectionView) : PackageSectionView.ActionHandler {

    override fun onItemTapped(item: ValidItem<FeedItem>, itemView: View) {
        owner.model.restoreFlags[owner.section] = true
        // The opened-item count goes up only when the model already has an entry for this section.
        // Without one, the tap still navigates but nothing is counted.
        val pd = owner.model.sectionViews[owner.section]
        if (pd != null) {
            pd.openedItemCount = pd.openedItemCount + 1
        }
        // The same index 0 and false flag are passed whichever item was tapped.
        handleLayoutItemClick(
            item, owner.section, 0, owner.activity, false,
            itemView, "layout"
        )
    }

    /**
     * A tap on an item's author opens the author's section like a link click, but passes "layout"
     * instead of "topic_tag".
     */
    override fun onAuthorSectionLinkClicked(link: ValidSectionLink) {
        owner.model.restoreFlags[owner.section] = true
        val sectionNavigator = SectionNavigator.fromValidSectionLink(
            link
        )
        sectionNavigator.openSection(
            owner.activity as Context, "layout"
        )
    }

    override fun onLoadMore() {
        FeedUpdater.loadMoreItems(
            owner.section
        )
    }

    /**
     * Unlike onCommentsClicked, opening the feed does not mark the section as navigated away.
     */
    override fun onOpenFeedClicked() {
        SocialActions.openSectionFeedAt(
            owner.activity, owner.section,
            "layout", R.attr.backgroundDefault
        )
    }

    override fun onCommentsClicked() {
        owner.model.restoreFlags[owner.section] = true
        SocialActions.openSectionFeed(
            owner.activity, owner.section,
            "layout"
        )
    }

    /**
     * Works like the author-link handler except for the "topic_tag" label passed to openSection.
     */
    override fun onSectionLinkClicked(link: ValidSectionLink) {
        owner.model.restoreFlags[owner.section] = true
        val sectionNavigator = SectionNavigator.fromValidSectionLink(
            link
        )
        sectionNavigator.openSection(
            owner.activity as Context, "topic_tag"
        )
    }

    override fun onAudioItemClicked(audioItem: AudioItem<FeedItem>) {
        val playback = FlipboardManager.instance.audioPlayer
        // Acts as a toggle: tapping the item that is already playing pauses it, and tapping any
        // other item starts it with this section.
        if (playback.isPlaying(audioItem)) {
            playback.pause()
        } else {
            playback.play(audioItem, owner.section)
        }
    }

    /**
     * Despite the click naming, this only opens the overflow menu anchored on overflowButton, with
     * the owner's root view as the container.
     */
    override fun onItemClicked(item: FeedItem, overflowButton: View, itemView: View) {
        showItemOverflowMenuFor(
            owner.activity, overflowButton, item,
            owner.section, itemView, owner.rootView,
            R.attr.backgroundDefault, true
        )
    }

    override fun onUrlClicked(metricType: String) {
        // Any metricType other than the three below is ignored and does nothing.
        when (metricType) {
            "magazineCount" -> IntentFactory.showMagazines(owner.activity as Context, owner.section,
                "profile")
            "follower" -> {
                val dialog = BottomSheetDialog(owner.activity as Context)
                // The follower list needs a non-null userId, and the !! throws here if the section
                // has none. The favorites branch passes userId through as it is.
                val followersView = FollowersView(
                    owner.activity as Context,
                    owner.section.userId!!, owner.section.service
                )
                dialog.setContentView(followersView.view)
                dialog.show()
            }
            "favorite" -> IntentFactory.showFavorites(owner.activity as Context, owner.section.userId,
                "profile")
        }
    }

    override fun onFlipClicked() {
        // The flip compose screen is opened for the section's remoteId.
        IntentFactory.openFlipCompose(owner.activity as Context, owner.section.remoteId,
            "magazine_cover")
    }

}
