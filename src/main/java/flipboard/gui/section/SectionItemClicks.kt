/*
 * Routes a tap on a layout item to the screen that should show it. handleLayoutItemClick sends
 * non-flipmag posts to the custom-tab share sheet when that preference is on, and sends everything
 * else to handleItemClick. handleItemClick first unwraps a native ad, which means logging the
 * click and then either opening its deep link or swapping in the wrapped item. It then picks a
 * destination by item type. openItem builds the item intent, and launchItemIntent adds the
 * position extra, makes sure the section knows the item and starts the item activity with request
 * code 20034.
 */
package flipboard.gui.section

import android.app.ActivityOptions
import android.content.Intent
import android.net.Uri
import android.view.View
import app.purchase.ButtonUrlOpener
import flipboard.app.R.anim as Anims
import app.usage.UsageEventTracker
import flipboard.activities.FlipboardActivity
import flipboard.model.Ad
import flipboard.model.AlbumItem
import flipboard.model.FeedItem
import flipboard.model.ImageItem
import flipboard.model.NativeAdItem
import flipboard.model.PostItem
import flipboard.model.RoundupItem
import flipboard.model.SectionCoverItem
import flipboard.model.SectionLinkItem
import flipboard.model.StatusItem
import flipboard.model.ValidItem
import flipboard.model.VideoItem
import flipboard.service.AdManager2
import flipboard.service.ConfigStore
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.IntentFactory
import flipboard.util.SocialActions
import flipboard.util.VideoLauncher

fun handleLayoutItemClick(item: ValidItem<FeedItem>, section: Section, positionInSection: Int, wc: FlipboardActivity, fullView: Boolean, sharedItem: View?, navFrom: String) {
    // Flipmag items never take the custom-tab path, even with the preference on.
    if (item is PostItem<*> && !item.legacyItem.isFlipmagItem && ShareLauncher.shouldUseCustomTabs()) {
        @Suppress("UNCHECKED_CAST")
        ShareLauncher.showShareSheet(item as PostItem<FeedItem>, section, positionInSection, wc, fullView, sharedItem, navFrom)
    } else {
        handleItemClick(item, section, positionInSection, wc, fullView, sharedItem, navFrom)
    }
}

internal fun handleItemClick(item: ValidItem<FeedItem>, section: Section, positionInSection: Int, wc: FlipboardActivity, fullView: Boolean, sharedItem: View?, navFrom: String) {
    // Type checks below look at the ad's wrapped item, the remaining branches use the clicked item
    var itemToOpen: ValidItem<*> = item
    var flintAd: Ad? = null
    // Only a NativeAdItem whose flintAd is an Ad counts as an ad; any other item goes straight to
    // the type checks with flintAd left null.
    val nativeAdItem = item as? NativeAdItem
    val ad = nativeAdItem?.flintAd as? Ad
    if (nativeAdItem != null && ad != null) {
        AdManager2.logClick(nativeAdItem.clickValue, nativeAdItem.clickTrackingUrls, ad, false)
        // With deeplink_clicks set, the ad's sourceUrl goes to the system as a VIEW intent and
        // nothing else runs; otherwise the wrapped item is opened with the ad carried along for
        // metrics.
        if (ad.deeplink_clicks) {
            wc.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(nativeAdItem.sourceUrl)))
            return
        } else {
            itemToOpen = nativeAdItem.item as ValidItem<*>
            flintAd = ad
        }
    }
    // Section covers do nothing on tap.
    if (itemToOpen is SectionCoverItem) {
        return
    }
    if (itemToOpen is SectionLinkItem) {
        SectionNavigator.fromValidSectionLink(itemToOpen.sectionLink, flintAd, section).openSection(wc, "section_item")
    } else if (itemToOpen is AlbumItem) {
        SocialActions.openDetail(item.legacyItem, wc, "item-album")
    } else if (itemToOpen is StatusItem) {
        SocialActions.openComments(item.legacyItem, section, wc, "layout_item", false)
    } else if (FlipboardManager.instance.isTablet) {
        val intent = IntentFactory.createItemIntent(
                wc,
                item.id,
                section.remoteId,
                false,
                navFrom)
        launchItemIntent(intent, item, flintAd, section, positionInSection, wc, sharedItem)
    } else if (item is VideoItem) {
        VideoLauncher.playFeedItemVideo(wc, section.remoteId, null, item.legacyItem, null, navFrom, true)
    } else {
        // Roundup taps are tracked with index 0 before the item opens.
        if (item is RoundupItem) {
            UsageEventTracker.trackItemClick(section, item.legacyItem, 0)
        }

        // The button opener is used only when the config enables it and, if limited to wifi, the
        // connection is wifi or ethernet; openItem is passed as its trailing lambda.
        if (ConfigStore.config.getOpenLayoutLinksInButton() &&
                (!ConfigStore.config.getOpenLayoutLinksInButtonOnWifiOnly() || FlipboardManager.instance.networkManager2.isWifiOrEthernetConnection)) {
            ButtonUrlOpener.openIfButtonUrl(item.legacyItem.sourceURL, wc, section, item.legacyItem, navFrom, true) {
                openItem(wc, section, item, flintAd, positionInSection, fullView, sharedItem, navFrom)
            }
        } else {
            openItem(wc, section, item, flintAd, positionInSection, fullView, sharedItem, navFrom)
        }
    }
}

/**
 * itemBucket is the caller's positionInSection and is stored as "pages_since_last_ad";
 * shouldShareElements is the caller's fullView flag and only controls the two extra launch flags.
 */
private fun openItem(wc: FlipboardActivity, section: Section, item: ValidItem<FeedItem>, nativeAd: Ad?, itemBucket: Int, shouldShareElements: Boolean, sourceView: View?, navFrom: String) {
    val intent = IntentFactory.createItemIntent(wc, item.id, section.remoteId, IntentFactory.shouldOpenFullView(wc, item.legacyItem), navFrom)
    if (shouldShareElements) {
        intent.putExtra("launched_by_flipboard_activity", wc.launchedByFlipboard)
        intent.putExtra("opened_from_seneca", true)
    }

    launchItemIntent(intent, item, nativeAd, section, itemBucket, wc, sourceView)
}

private fun launchItemIntent(
        intent: Intent, item: ValidItem<FeedItem>, nativeAd: Ad?, section: Section,
        itemBucket: Int, wc: FlipboardActivity, sharedItem: View?) {
    intent.putExtra("pages_since_last_ad", itemBucket)
    // An item the section can't find by remote id is handed to handleSidebarItem before the item
    // activity starts.
    if (section.findItemByRemoteId(item.id) == null) {
        section.handleSidebarItem(listOf(item.legacyItem))
    }
    // Tablets with a source view scale up from that view's full bounds; otherwise the activity
    // starts plainly, and image items also fade in and log their tapToExpand metric against the
    // ad, when present.
    if (FlipboardManager.instance.isTablet && sharedItem != null) {
        val bundle = ActivityOptions.makeScaleUpAnimation(sharedItem, 0, 0, sharedItem.width, sharedItem.height).toBundle()
        IntentFactory.startItemActivityWithOptions(wc, item.legacyItem, section, intent, 20034, bundle)
    } else {
        IntentFactory.startItemActivity(wc, item.legacyItem, section, intent, 20034)
        if (item is ImageItem) {
            // Exit animation 0 leaves the current activity without its own transition.
            wc.overridePendingTransition(Anims.fade_in, 0)

            val adMetricValues = item.adMetricValues
            if (adMetricValues != null) {
                val tapToExpand = adMetricValues.tapToExpand
                if (tapToExpand != null) {
                    AdManager2.logMetricForAd(tapToExpand, nativeAd, true, false)
                }
            }
        }
    }
}
