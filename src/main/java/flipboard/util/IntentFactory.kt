package flipboard.util

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import app.ui.ActivityUtils
import flipboard.activities.AccountLoginActivity
import flipboard.activities.DetailActivity
import flipboard.activities.FirstLaunchCategoryPickerActivity
import flipboard.activities.FirstLaunchCoverActivity
import flipboard.activities.FlipboardActivity
import flipboard.activities.GenericFragmentActivity
import flipboard.activities.LaunchActivity
import flipboard.activities.ProfileActivity
import flipboard.activities.SectionActivity
import flipboard.activities.SettingsActivity
import flipboard.activities.ShareActivity
import flipboard.activities.TopicPickerActivity
import flipboard.gui.board.HomeCarouselActivity
import flipboard.home.TabletTocActivity
import flipboard.model.Ad
import flipboard.model.FeedItem
import flipboard.model.FeedSectionLink
import flipboard.model.Magazine
import flipboard.model.UserInfo
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.rx.ObserverAdapter

/**
 * Builds and starts the intents that lead to the app's screens. Methods named create* only build
 * the intent; the others also start it. A context that is not an activity starts the screen in a
 * new task.
 */
object IntentFactory {
    /** The settings page (0..9) that SettingsActivity shows. */
    const val EXTRA_SETTINGS_PAGE = "extra_settings_page"
    /** A preference key on that page to open at once, or absent. */
    const val EXTRA_SETTINGS_TARGET_KEY = "extra_settings_target_key"
    /** The url the detail screen loads instead of a section item. */
    const val EXTRA_DETAIL_OPEN_URL = "detail_open_url"
    const val EXTRA_SECTION_ID = "sid"
    const val EXTRA_CURRENT_ITEM = "extra_current_item"
    const val EXTRA_NAV_FROM = "flipboard_nav_from"
    const val EXTRA_FULL_VIEW = "extra_full_view"

    private fun start(context: Context, intent: Intent) {
        if (context !is Activity) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
        context.startActivity(intent)
    }

    /**
     * The app's root screen; it sends a user who still needs onboarding on to the first-launch
     * screens.
     */
    @JvmStatic
    fun createLaunchIntent(context: Context): Intent = LaunchActivity.createIntent(context, "firstlaunch")

    @JvmStatic
    fun createHomeIntent(context: Context): Intent = LaunchActivity.createIntent(context, "home")

    /**
     * The first-launch flow starts with picking topics, unless the first-launch experiments of
     * this install say otherwise: group 2 of "pref_key_first_launch_experiment_override" picks
     * categories instead, and group 2 of "pref_key_first_launch_cover_experiment_override" shows a
     * cover before the topics.
     */
    @JvmStatic
    fun createFirstLaunchIntent(context: Context): Intent {
        val prefs = FlipboardManager.instance.sharedPreferences
        val screen = when {
            prefs.getString("pref_key_first_launch_experiment_override", null) == "2" -> FirstLaunchCategoryPickerActivity::class.java
            prefs.getString("pref_key_first_launch_cover_experiment_override", null) == "2" -> FirstLaunchCoverActivity::class.java
            else -> TopicPickerActivity::class.java
        }
        return Intent(context, screen)
    }

    /**
     * The detail (item reader) screen. Without an item id the caller puts a url under
     * [EXTRA_DETAIL_OPEN_URL].
     */
    @JvmStatic
    fun createDetailActivityIntent(context: Context, sectionId: String?, navFrom: String?, fullView: Boolean, itemId: String?): Intent {
        val intent = Intent(context, DetailActivity::class.java)
        if (sectionId != null) {
            intent.putExtra(EXTRA_SECTION_ID, sectionId)
        }
        if (itemId != null) {
            intent.putExtra(EXTRA_CURRENT_ITEM, itemId)
        }
        intent.putExtra(EXTRA_NAV_FROM, navFrom)
        intent.putExtra(EXTRA_FULL_VIEW, fullView)
        return intent
    }

    @JvmStatic
    fun createItemIntent(context: Context, itemId: String?, sectionId: String?, fullView: Boolean, navFrom: String?): Intent =
            createDetailActivityIntent(context, sectionId, navFrom, fullView, itemId)

    /**
     * Opens the item inside its section, like [createItemIntent].
     */
    @JvmStatic
    fun createSectionIntent(context: Context, itemId: String?, sectionId: String?, fullView: Boolean, navFrom: String?): Intent =
            createItemIntent(context, itemId, sectionId, fullView, navFrom)

    @JvmStatic
    fun createFeedItemIntent(context: Context, itemId: String?, sectionId: String?, fullView: Boolean, navFrom: String?): Intent =
            createItemIntent(context, itemId, sectionId, fullView, navFrom)

    /**
     * Items that are not paginated flipmag articles are shown as full web pages.
     */
    @JvmStatic
    fun shouldOpenFullView(context: Context, item: FeedItem): Boolean = !item.isFlipmagItem

    @JvmStatic
    fun startItemActivity(activity: FlipboardActivity, item: FeedItem, section: Section, intent: Intent, requestCode: Int) {
        startItemActivityWithOptions(activity, item, section, intent, requestCode, null)
    }

    /**
     * The item is handed to the section first if the section does not hold it, so the detail
     * screen finds it there.
     */
    @JvmStatic
    fun startItemActivityWithOptions(activity: FlipboardActivity, item: FeedItem, section: Section, intent: Intent, requestCode: Int, options: Bundle?) {
        if (section.findItemByRemoteId(item.id) == null) {
            section.handleSidebarItem(listOf(item))
        }
        activity.startActivityForResult(intent, requestCode, options)
    }

    /**
     * Opens an item from a notification in the detail screen. A null item opens its section
     * instead.
     */
    @JvmStatic
    fun openFeedItem(activity: Activity, section: Section, item: FeedItem?, navFrom: String, fullView: Boolean, launchedByFlipboard: Boolean, title: String?) {
        if (item == null) {
            start(activity, SectionActivity.createIntent(activity, section.remoteId, navFrom, -1, false))
            return
        }
        if (section.findItemByRemoteId(item.id) == null) {
            section.handleSidebarItem(listOf(item))
        }
        val intent = createItemIntent(activity, item.id, section.remoteId, fullView, navFrom)
        intent.putExtra("launched_by_flipboard_activity", launchedByFlipboard)
        if (title != null) {
            intent.putExtra("extra_item_title", title)
        }
        start(activity, intent)
    }

    /**
     * Videos go to the video player; any other item opens its source url in the detail screen.
     */
    @JvmStatic
    fun openItem(activity: Activity, item: FeedItem, navFrom: String) {
        if (item.isVideo && activity is FlipboardActivity) {
            VideoLauncher.playFeedItemVideo(activity, null, null, item, null, navFrom, false)
        } else {
            val intent = createDetailActivityIntent(activity, item.sectionID, navFrom, true, null)
            intent.putExtra(EXTRA_DETAIL_OPEN_URL, item.sourceURL)
            start(activity, intent)
        }
    }

    /**
     * An ad's click-through url opens in the detail screen within the section the ad came from.
     */
    @JvmStatic
    fun openAdUrl(activity: Activity, url: String, ad: Ad?, adOrigin: Section?) {
        val intent = createDetailActivityIntent(activity, adOrigin?.remoteId, "advertisement", true, null)
        intent.putExtra(EXTRA_DETAIL_OPEN_URL, url)
        if (ad != null) {
            intent.putExtra("extra_ad_id", ad.ad_id)
        }
        start(activity, intent)
    }

    /**
     * An in-app web page with an optional title in the toolbar.
     */
    @JvmStatic
    fun openUrl(context: Context, title: String?, url: String?, navFrom: String) {
        val intent = GenericFragmentActivity.createIntent(context, title, GenericFragmentActivity.GENERIC_WEB_VIEW_TYPE, navFrom)
        intent.putExtra("extra_url", url)
        start(context, intent)
    }

    /**
     * The settings screen showing [page] (0..9); [targetKey], when given, names a preference on
     * that page to open at once.
     */
    @JvmStatic
    fun createIntent(context: Context, page: Int, targetKey: String?): Intent {
        val intent = Intent(context, SettingsActivity::class.java)
        intent.putExtra(EXTRA_SETTINGS_PAGE, page)
        if (targetKey != null) {
            intent.putExtra(EXTRA_SETTINGS_TARGET_KEY, targetKey)
        }
        return intent
    }

    @JvmStatic
    @JvmOverloads
    fun openSettingsPage(context: Context, page: Int, targetKey: String? = null) {
        start(context, createIntent(context, page, targetKey))
    }

    /** The same as [openSettingsPage]; page 1 is the notification settings. */
    @JvmStatic
    fun openNotificationSettings(context: Context, page: Int) = openSettingsPage(context, page)

    /** The same as [openSettingsPage]. */
    @JvmStatic
    fun openSettings(context: Context, page: Int) = openSettingsPage(context, page)

    /** The same as [openSettingsPage] with a preference to open at once. */
    @JvmStatic
    fun setIntPref(context: Context, page: Int, targetKey: String) = openSettingsPage(context, page, targetKey)

    @JvmStatic
    fun openFlipboardLogin(activity: Activity, navFrom: String) {
        start(activity, AccountLoginActivity.createIntent(activity, true, false, navFrom))
    }

    @JvmStatic
    fun openSignUp(context: Context, navFrom: String) {
        start(context, AccountLoginActivity.createIntent(context, false, false, navFrom))
    }

    /**
     * The barcode authenticator, optionally with the token uri to confirm.
     */
    @JvmStatic
    fun openWebLogin(context: Context, tokenUri: Uri?, navFrom: String) {
        val intent = GenericFragmentActivity.createIntent(context, null, GenericFragmentActivity.AUTHENTICATOR_TYPE, navFrom)
        intent.putExtra("extra_token_uri", tokenUri)
        start(context, intent)
    }

    @JvmStatic
    fun openAuthorize(context: Context, tokenUri: Uri?, navFrom: String) = openWebLogin(context, tokenUri, navFrom)

    @JvmStatic
    fun openContentGuide(activity: Activity, navFrom: String) {
        start(activity, GenericFragmentActivity.createIntent(activity, null, GenericFragmentActivity.DISCOVER_VIEW_TYPE, navFrom))
    }

    /**
     * Suggested people to follow for the user.
     */
    @JvmStatic
    fun openFriendFinder(context: Context, userId: String?, navFrom: String) {
        val intent = GenericFragmentActivity.createIntent(context, context.getString(flipboard.app.R.string.find_friends), GenericFragmentActivity.SUGGESTED_USERS_TYPE, navFrom)
        intent.putExtra("extra_user_id", userId)
        start(context, intent)
    }

    /** The same as [openFriendFinder]. */
    @JvmStatic
    fun openScreen(context: Context, userId: String?, navFrom: String) = openFriendFinder(context, userId, navFrom)

    @JvmStatic
    fun openHomeFeed(context: Context, navFrom: String) {
        start(context, LaunchActivity.createIntent(context, navFrom))
    }

    /**
     * The table of contents: on phones the home screen's page for it, on tablets its tiles page.
     */
    @JvmStatic
    fun openPage(activity: Activity, navFrom: String) {
        val intent = if (FlipboardManager.instance.getRootScreenStyle() === FlipboardManager.RootScreenStyle.HOME_CAROUSEL)
            HomeCarouselActivity.createIntent(activity, navFrom, HomeCarouselActivity.Action.Toc())
        else TabletTocActivity.createIntent(activity, TabletTocActivity.Action.OPEN_TILES_PAGE)
        start(activity, intent)
    }

    /**
     * The current user's own profile.
     */
    @JvmStatic
    fun openProfile(context: Context, navFrom: String) {
        val intent = Intent(context, ProfileActivity::class.java)
        intent.putExtra(EXTRA_NAV_FROM, navFrom)
        start(context, intent)
    }

    /**
     * The profile of the user with this id; a null id opens the current user's own profile.
     */
    @JvmStatic
    fun openProfile(context: Context, userId: String?, navFrom: String) {
        if (userId == null) {
            openProfile(context, navFrom)
        } else {
            openUserProfile(context, userId, navFrom)
        }
    }

    @JvmStatic
    fun openProfile(context: Context, profileSectionLink: FeedSectionLink?, navFrom: String) {
        val remoteId = profileSectionLink?.remoteid
        if (remoteId == null) {
            openProfile(context, navFrom)
        } else {
            openSection(context, remoteId, navFrom)
        }
    }

    @JvmStatic
    fun openProfile(context: Context, magazine: Magazine, navFrom: String) {
        openSection(context, magazine.remoteid, navFrom)
    }

    @JvmStatic
    fun openUserProfile(context: Context, userId: String, navFrom: String) {
        openSection(context, "flipboard/user%2F$userId", navFrom)
    }

    /**
     * The user's liked items live on the user's profile.
     */
    @JvmStatic
    fun showFavorites(context: Context, userId: String?, navFrom: String) = openProfile(context, userId, navFrom)

    /**
     * The grid of magazines of the section's owner.
     */
    @JvmStatic
    fun showMagazines(context: Context, section: Section, navFrom: String) {
        val intent = GenericFragmentActivity.createIntent(context, section.title, GenericFragmentActivity.MAGAZINE_GRID_TYPE, navFrom)
        intent.putExtra("extra_section_id", section.remoteId)
        start(context, intent)
    }

    /**
     * The contributors of a magazine.
     */
    @JvmStatic
    fun openMagazine(context: Context, sectionId: String, navFrom: String) {
        val intent = GenericFragmentActivity.createIntent(context, null, GenericFragmentActivity.MAGAZINE_CONTRIBUTORS_VIEW_TYPE, navFrom)
        intent.putExtra("extra_section_id", sectionId)
        start(context, intent)
    }

    /**
     * Without a section to open, the user's own profile with its magazines is shown.
     */
    @JvmStatic
    fun openSection(activity: Activity, navFrom: String) = openProfile(activity, navFrom)

    internal fun openSection(context: Context, sectionId: String, navFrom: String) {
        // The section screen finds the section by its id: one opened first is remembered.
        FlipboardManager.instance.user.findOrCreateSection(sectionId)
        start(context, SectionActivity.createIntent(context, sectionId, navFrom, -1, false))
    }

    /**
     * Switches to another section; other screens of that section are finished.
     */
    @JvmStatic
    fun startSectionSwitcher(activity: Activity, sectionId: String, navFrom: String) {
        start(activity, SectionActivity.createIntent(activity, sectionId, navFrom, -1, true))
    }

    /**
     * Flips the section's share link into a magazine. The link is requested first; nothing opens
     * if that fails.
     */
    @JvmStatic
    fun openFlipCompose(context: Context, sectionId: String, navFrom: String) {
        val section = FlipboardManager.instance.user.getSectionById(sectionId)
        val activity = ActivityUtils.findActivity(context) as FlipboardActivity
        FlipboardManager.instance.flapClient.requestShareUrl(activity, section.remoteId, section.title, section.imageUrl, false, null)
                .doOnNext { shareLink ->
                    // The pair holds the share prefix, then the short link itself.
                    val intent = Intent(context, ShareActivity::class.java)
                    intent.putExtra(Intent.EXTRA_TEXT, shareLink.second)
                    intent.putExtra("extra_section_id", section.remoteId)
                    intent.putExtra("flipboard.extra.navigating.from", navFrom)
                    start(context, intent)
                }
                .subscribe(ObserverAdapter<Pair<String, String>>())
    }

    /**
     * Composes into the profile the link points at.
     */
    @JvmStatic
    fun launchCompose(activity: Activity, profileSectionLink: FeedSectionLink?, userInfo: UserInfo?) {
        val remoteId = profileSectionLink?.remoteid ?: return
        openFlipCompose(activity, remoteId, "profile")
    }
}
