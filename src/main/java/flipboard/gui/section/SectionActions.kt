package flipboard.gui.section

import android.view.View
import flipboard.activities.FlipboardActivity
import flipboard.model.FeedItem
import flipboard.service.Section
import flipboard.util.SocialActions

/**
 * Shows the overflow menu of [item]; the same menu as [FeedItemMenus.showItemOverflowMenu].
 */
fun showItemOverflowMenuFor(
    activity: FlipboardActivity, anchor: View, item: FeedItem, section: Section,
    pinLayout: View?, extraPinLayout: View?, nextPage: Int, isMagazineView: Boolean
) = FeedItemMenus.showItemOverflowMenu(activity, anchor, item, section, pinLayout, extraPinLayout, nextPage, isMagazineView)

/**
 * Shares [section] from a package screen.
 */
fun handleShareSectionAction(section: Section, activity: FlipboardActivity) =
    SocialActions.shareSection(activity, section, "package")

/**
 * Opens the full section a package belongs to (the section with [remoteId], of feed type
 * [feedType]) and closes the package screen.
 */
fun openSectionAndFinishActivity(section: Section, activity: FlipboardActivity, remoteId: String, feedType: String?, navFrom: String) {
    SectionNavigator.fromSectionId(remoteId, feedType, section.title, section.service, null).openSection(activity, navFrom)
    activity.finish()
}

/**
 * Shows the terms-of-use and privacy-policy agreement in this text view; [navFrom] is passed to
 * the opened pages.
 */
fun android.widget.TextView.bind(navFrom: String) = AvatarLoader.setupTermsText(this, navFrom)
