/*
 * Opens a post in a Chrome Custom Tab that carries share, add-to-magazine and comments actions,
 * used only when the global preference is on. showShareSheet first builds the tab intent and
 * submits an item-enter usage event. It then stores a CustomTabClosedListener on the activity with
 * the open time and hands the URL to CustomTabsHelper together with a fallback listener. The
 * PendingIntent helpers all use request code 7777 with FLAG_CANCEL_CURRENT, and loadBitmap turns
 * drawable resources into the bitmaps the tab builder needs.
 */
package flipboard.gui.section

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.Uri
import android.os.Build
import android.os.SystemClock
import android.support.annotation.DrawableRes
import android.support.customtabs.CustomTabsIntent
import android.support.v4.graphics.drawable.DrawableCompat
import android.view.View
import flipboard.app.R.anim as Anims
import flipboard.app.R.color as Colors
import flipboard.app.R.drawable as Drawables
import flipboard.app.R.string as Strings
import app.ui.getColorCompat
import app.ui.getDrawableOrThrow
import app.usage.UsageEventTracker
import flipboard.activities.CommentsActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.ShareActivity
import flipboard.model.FeedItem
import flipboard.model.PostItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.SharedPrefsProvider
import flipboard.social.IntentShareActivity
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.CustomTabsHelper

object ShareLauncher {

    /**
     * Defaults to false, so custom tabs stay off until the preference is set.
     */
    fun shouldUseCustomTabs(): Boolean =
        SharedPrefsProvider.getGlobalSharedPrefs2().getBoolean("pref_key_use_chrome_custom_tabs", false)

    fun showShareSheet(
        item: PostItem<FeedItem>, section: Section, positionInSection: Int, wc: FlipboardActivity,
        fullView: Boolean, sharedItem: View?, navFrom: String) {
        val shareIcon = loadBitmap(wc, Drawables.ic_share)

        val customTabBuilder = CustomTabsIntent.Builder(wc.callbacks)
            .setToolbarColor(wc.getColorCompat(Colors.background_light))
        // Custom start and exit animations are added only when isNotDesktop; otherwise the tab
        // keeps its default transitions.
        if (FlipboardManager.instance.isNotDesktop) {
            customTabBuilder.setStartAnimations(wc, Anims.slide_in_from_end, Anims.stack_push)
                .setExitAnimations(wc, Anims.stack_pop, Anims.slide_out_to_end)
        }
        // The action button shares through IntentShareActivity with navFrom "detail"; the menu
        // items open ShareActivity with the source URL and the comments screen with the caller's
        // navFrom.
        val customTabsIntent = customTabBuilder
            .setActionButton(shareIcon, wc.getString(Strings.share_button), createIntentShareIntent(wc, item, section, "detail"))
            .addMenuItem(wc.getString(Strings.action_sheet_add_to_magazine), createShareIntent(wc, item.sourceUrl))
            .addMenuItem(wc.getString(Strings.social_action_commentary), createCommentsIntent(wc, section, item.legacyItem, navFrom))
            .setCloseButtonIcon(loadBitmap(wc, Drawables.ic_arrow_back))
            .setSecondaryToolbarColor(wc.getColorCompat(Colors.true_black))
            .build()

        // The method field is set only for posts, and target_id may be null when the item has no
        // topic section link.
        UsageEventTracker.createItemEvent(UsageEvent.EventCategory.item, UsageEvent.EventAction.enter, section, item.legacyItem, null)
            .also { event ->
                if (item.legacyItem.isPost) event.set(UsageEvent.CommonEventData.method, UsageEventTracker.methodFor(item.legacyItem))
                event.set(UsageEvent.CommonEventData.target_id, item.legacyItem.topicSectionLink?.topicTag)
                event.set(UsageEvent.CommonEventData.nav_from, navFrom)
            }.submit(true)

        // Set before the tab opens so the listener holds the elapsedRealtime of the moment the tab
        // was launched.
        wc.customTabClosedListener = CustomTabClosedListener(SystemClock.elapsedRealtime(), section, item)
        CustomTabsHelper.openCustomTab(
            wc,
            customTabsIntent,
            Uri.parse(item.ampUrl ?: item.sourceUrl),
            item.displayTitle(),
            CustomTabFallbackListener(item, section, positionInSection, wc, fullView, sharedItem, navFrom)
        )
    }

    private fun createShareIntent(wc: FlipboardActivity, url: String): PendingIntent {
        val shareIntent = Intent(wc, ShareActivity::class.java).also {
            it.putExtra(Intent.EXTRA_TEXT, url)
            it.putExtra("flipboard.extra.navigating.from", "detail")
        }
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent before creating this
        // one, so extras from an earlier item are not reused.
        return PendingIntent.getActivity(wc.applicationContext, 7777, shareIntent, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun createCommentsIntent(wc: FlipboardActivity, section: Section, item: FeedItem, navFrom: String): PendingIntent {
        val item = CommentsActivity.createIntent(wc, section, item, navFrom, false)
        return PendingIntent.getActivity(wc.applicationContext, 7777, item, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    private fun createIntentShareIntent(wc: FlipboardActivity, item: PostItem<FeedItem>, section: Section, navFrom: String): PendingIntent {
        val item = IntentShareActivity.createIntent(wc, section, item, navFrom)
        return PendingIntent.getActivity(wc.applicationContext, 7777, item, PendingIntent.FLAG_CANCEL_CURRENT)
    }

    /**
     * Rasterizes the drawable at its intrinsic size into an ARGB_8888 bitmap; Bitmap.createBitmap
     * throws if either intrinsic dimension is zero or negative.
     */
    private fun loadBitmap(context: Context, @DrawableRes drawableId: Int): Bitmap {
        var drawable = context.getDrawableOrThrow(drawableId)
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below Lollipop the drawable is wrapped through DrawableCompat and mutated so changes
            // don't touch the shared resource state.
            drawable = DrawableCompat.wrap(drawable).mutate()
        }
        val btm = Bitmap.createBitmap(drawable.intrinsicWidth, drawable.intrinsicHeight, Bitmap.Config.ARGB_8888)
        val bmCanvas = Canvas(btm)
        // Bounds match the canvas so the drawable fills the whole bitmap.
        drawable.setBounds(0, 0, bmCanvas.width, bmCanvas.height)
        drawable.draw(bmCanvas)

        return btm
    }
}
