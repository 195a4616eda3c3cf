/*
 * Drives a home-screen widget that shows one story at a time from a section, with previous and
 * next chevrons, a logo that opens the app and a tap target that opens the story. System
 * broadcasts and the provider's own action broadcasts arrive in onReceive. It maps them to a
 * WidgetAction and, for the four custom actions, runs updateWidget for every id in the intent's
 * EXTRA_APPWIDGET_IDS; standard updates reach onUpdate and use ACTION_WIDGET_DEFAULT. updateWidget
 * chooses between a sample view, a loading view and the story view, and for the story view it
 * moves through the updater's image items with pickItem. The saved position lives in
 * FlipboardWidgetManager's preferences under "<id>ItemId": pickItem writes it, a refresh clears it
 * and deletion removes it along with "<id>Section".
 */
package flipboard.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.Bitmap
import android.os.Build
import android.os.Bundle
import android.util.TypedValue
import android.view.View
import android.widget.RemoteViews
import flipboard.app.R
import app.ui.ActivityUtils
import flipboard.toolbox.rx.ObserverAdapter as SearchPlaceholderItem
import io.reactivex.Observable
import flipboard.activities.FlipboardActivity
import flipboard.activities.LaunchActivity
import flipboard.app.CoreInitializer
import flipboard.gui.section.AvatarLoader
import flipboard.model.FeedItem
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.util.CrashReporter
import flipboard.util.ImageManager
import flipboard.util.IntentFactory
import flipboard.widget.FlipboardWidgetProvider.WidgetAction.*

/**
 * Provides the widget cover story.
 */
abstract class FlipboardWidgetProvider : AppWidgetProvider() {

    // Re-runs a normal update for just this widget, so a resize goes back through
    // getWidgetSizeData and can pick a new layout and new text sizes.
    override fun onAppWidgetOptionsChanged(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int, newOptions: Bundle?) {
        onUpdate(context, appWidgetManager, intArrayOf(appWidgetId))
    }

    // Runs when the first instance of this provider is placed; observing starts here, and
    // onDisabled below only logs.
    override fun onEnabled(context: Context?) {
        FlipboardWidgetManager.instance.log.debug("onEnabled")
        super.onEnabled(context)
        FlipboardWidgetManager.instance.startObserving()
    }

    override fun onDisabled(context: Context) {
        FlipboardWidgetManager.instance.log.debug("onDisabled")
        super.onDisabled(context)
    }

    /**
     * Called when a widget is deleted.
     * Clears the section and the current itemId from preferences.
     * Removes the widgets from [FlipboardWidgetManager].
     */
    override fun onDeleted(context: Context, appWidgetIds: IntArray) {
        FlipboardWidgetManager.instance.log.debug("onDeleted")
        super.onDeleted(context, appWidgetIds)
        // Each deleted id loses its saved section and its saved item position before the manager
        // drops its updater, so a new widget that reuses an id starts without stale state.
        for (appWidgetId in appWidgetIds) {
            FlipboardWidgetManager.getPrefs(context).edit().remove(appWidgetId.toString() + "Section").apply()
            FlipboardWidgetManager.getPrefs(context).edit().remove(appWidgetId.toString() + "ItemId").apply()
        }
        FlipboardWidgetManager.instance.removeWidgets(context, appWidgetIds)
    }

    /**
     * Called when an intent is received.
     * For ACTION_NEXT_ITEM, ACTION_PREVIOUS_ITEM, ACTION_WIDGET_REFRESH and ACTION_WIDGET_LOADING calls [updateWidget] for each widget.
     * If the widget action is ACTION_WIDGET_DEFAULT, then `super.onReceive()` is called.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        // The system API allows nulls here; such a call is reported and otherwise ignored.
        if (context == null || intent == null) {
            CrashReporter.reportCrash(IllegalArgumentException("Context or intent was null"), "Context: $context, Intent: $intent")
            return
        }

        // Runs before any use of FlipboardWidgetManager or FlipboardManager below, because a
        // broadcast may be the first thing that starts the process.
        CoreInitializer.initialize(context)

        FlipboardWidgetManager.instance.log.debug("onReceived, %s", intent)

        val action: WidgetAction
        // Only the four custom action strings are recognized; anything else, including the
        // system's own widget broadcasts, becomes ACTION_WIDGET_DEFAULT.
        when (intent.action) {
            ACTION_NEXT_ITEM.keyValue -> action = ACTION_NEXT_ITEM
            ACTION_PREVIOUS_ITEM.keyValue -> action = ACTION_PREVIOUS_ITEM
            ACTION_WIDGET_REFRESH.keyValue -> action = ACTION_WIDGET_REFRESH
            ACTION_WIDGET_LOADING.keyValue -> action = ACTION_WIDGET_LOADING
            else -> action = ACTION_WIDGET_DEFAULT
        }

        if (action === ACTION_WIDGET_DEFAULT) {
            FlipboardManager.instance.crashInfo.breadcrumbs.add("Default widget action: " + intent.action)
            // AppWidgetProvider's onReceive dispatches the standard broadcasts to onUpdate,
            // onDeleted, onEnabled, onDisabled and onAppWidgetOptionsChanged.
            super.onReceive(context, intent)
        } else {
            // If getInstance fails, no widget is redrawn for this broadcast, but the settings
            // check below still runs.
            var appWidgetManager: AppWidgetManager? = null
            try {
                appWidgetManager = AppWidgetManager.getInstance(context)
            } catch (e: NullPointerException) {
                // AppWidgetManager.getInstance can throw a NullPointerException
                CrashReporter.reportCrash(IllegalArgumentException("AppWidgetManager maybe null", e))
            }

            if (appWidgetManager != null) {
                // Custom broadcasts name their target widgets in EXTRA_APPWIDGET_IDS, as the
                // previous and next intents built in updateWidget do; without that extra nothing
                // is redrawn.
                val appWidgetIds: IntArray? = intent.extras?.getIntArray(AppWidgetManager.EXTRA_APPWIDGET_IDS)
                if (appWidgetIds != null) {
                    for (appWidgetId in appWidgetIds) {
                        val sectionWidget = FlipboardWidgetManager.instance.getOrCreateWidget(context, appWidgetId)
                        updateWidget(context, appWidgetManager, action, appWidgetId, sectionWidget)
                    }
                }
            }
            // Every previous or next tap opens the widget-updates settings page for as long as the
            // "widget_updates" preference has never been stored.
            if ((action === ACTION_PREVIOUS_ITEM || action === ACTION_NEXT_ITEM) && !FlipboardWidgetManager.getPrefs(context).contains("widget_updates")) {
                IntentFactory.openSettingsPage(context, 0, "pref_widget_updates")
            }
        }
    }

    /**
     * Updates each widget with the default action.
     */
    override fun onUpdate(context: Context, widgetManager: AppWidgetManager, ids: IntArray) {
        // ACTION_WIDGET_DEFAULT moves nothing and keeps the saved item, so each widget redraws the
        // item it already showed.
        for (appWidgetId in ids) {
            val sectionWidget = FlipboardWidgetManager.instance.getOrCreateWidget(context, appWidgetId)
            updateWidget(context, widgetManager, ACTION_WIDGET_DEFAULT, appWidgetId, sectionWidget)
        }
    }

    // keyValue is the intent action string; onReceive matches incoming actions against it, and
    // SectionItemListener broadcasts it.
    enum class WidgetAction constructor(val keyValue: String) {
        ACTION_NEXT_ITEM("action_next_item"),
        ACTION_PREVIOUS_ITEM("action_previous_item"),
        ACTION_WIDGET_REFRESH("action_widget_refresh"),
        ACTION_WIDGET_LOADING("action_widget_loading"),
        ACTION_WIDGET_DEFAULT("action_widget_default")
    }

    // The static sample is shown while FlipboardManager is not ready or on a Chromebook; both the
    // card and its call-to-action open LaunchActivity with tap type "sample".
    private fun buildSampleViews(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int): RemoteViews {
        val widgetSizeData = getWidgetSizeData(context, appWidgetManager, appWidgetId)

        val intent = Intent(context, LaunchActivity::class.java)
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
        intent.putExtra("launch_from", "widget")
        intent.putExtra(FlipboardActivity.EXTRA_WIDGET_TYPE, widgetSizeData.size.value)
        intent.putExtra(FlipboardActivity.EXTRA_WIDGET_TAP_TYPE, "sample")

        val layoutId = when (widgetSizeData.size) {
            FLWidgetSize.Small -> R.layout.appwidget_sample_small
            FLWidgetSize.Medium -> R.layout.appwidget_sample_medium
            FLWidgetSize.Large -> R.layout.appwidget_sample_large
        }

        val remoteViews = RemoteViews(context.packageName, layoutId)
        // Request code 0 with FLAG_UPDATE_CURRENT: PendingIntent matching ignores extras, so all
        // widgets share this PendingIntent, and its extras are those of the widget built last.
        val pendingIntent = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT)
        remoteViews.setOnClickPendingIntent(R.id.appwidget_sample, pendingIntent)
        remoteViews.setOnClickPendingIntent(R.id.appwidget_sample_cta, pendingIntent)

        // Height is -1 without an options Bundle and 0 when the option is missing; both skip the
        // sizing and keep the layout's default text sizes.
        if (widgetSizeData.height > 0) {
            when (widgetSizeData.size) {
                FLWidgetSize.Medium, FLWidgetSize.Large -> {
                    // Integer division truncates toward zero. Height 280 gives (280-170)/55 = 2,
                    // so title 22 and subtitle 14; height 100 gives -70/55 = -1, so title 19 and
                    // subtitle 11.
                    val extra = (widgetSizeData.height - 170) / 55
                    remoteViews.setTextViewTextSize(R.id.appwidget_sample_title, TypedValue.COMPLEX_UNIT_DIP, (20 + extra).toFloat())
                    remoteViews.setTextViewTextSize(R.id.appwidget_sample_subtitle, TypedValue.COMPLEX_UNIT_DIP, (12 + extra).toFloat())
                }
                else -> {
                    // Small example: height 110 gives (110-80)/15 = 2, so title 15 and subtitle
                    // 11.
                    val extras = (widgetSizeData.height - 80) / 15
                    remoteViews.setTextViewTextSize(R.id.appwidget_sample_title, TypedValue.COMPLEX_UNIT_DIP, (13 + extras).toFloat())
                    remoteViews.setTextViewTextSize(R.id.appwidget_sample_subtitle, TypedValue.COMPLEX_UNIT_DIP, (9 + extras).toFloat())
                }
            }
        }
        return remoteViews

    }

    // Built for ACTION_WIDGET_LOADING; only the logo is tappable, and it opens the app with tap
    // type "logo".
    private fun buildLoadingViews(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int): RemoteViews {
        val widgetSizeData = getWidgetSizeData(context, appWidgetManager, appWidgetId)

        val intent = LaunchActivity.createIntent(context, "widget")
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
        intent.putExtra("launch_from", "widget")
        intent.putExtra(FlipboardActivity.EXTRA_WIDGET_TYPE, widgetSizeData.size.value)
        intent.putExtra(FlipboardActivity.EXTRA_WIDGET_TAP_TYPE, "logo")

        val layoutId = when (widgetSizeData.size) {
            FLWidgetSize.Small -> R.layout.appwidget_loading_small
            FLWidgetSize.Medium -> R.layout.appwidget_loading_medium
            FLWidgetSize.Large -> R.layout.appwidget_loading_large
        }

        val remoteViews = RemoteViews(context.packageName, layoutId)

        val pendingIntent = PendingIntent.getActivity(context, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT)
        remoteViews.setOnClickPendingIntent(R.id.appwidget_loading_logo, pendingIntent)

        return remoteViews
    }

    private fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, action: WidgetAction, appWidgetId: Int, widgetUpdater: SectionWidgetUpdater) {
        // This check comes before the action is looked at, so navigation, refresh and loading all
        // fall back to the sample until the manager is ready.
        if (!FlipboardManager.instance.isReady || FlipboardManager.instance.isChromebookDevice) {
            // Not ready yet, show the static sample view
            appWidgetManager.updateAppWidget(appWidgetId, buildSampleViews(context, appWidgetManager, appWidgetId))
            return
        }

        if (action === ACTION_WIDGET_LOADING) {
            appWidgetManager.updateAppWidget(appWidgetId, buildLoadingViews(context, appWidgetManager, appWidgetId))
            return
        } else if (action === ACTION_WIDGET_REFRESH) {
            // An empty id makes pickItem treat the position as unknown and restart at the first
            // image item.
            FlipboardWidgetManager.getPrefs(context).edit().putString(appWidgetId.toString() + "ItemId", "").apply()
        }

        // Only NEXT and PREVIOUS move the position; REFRESH and DEFAULT keep offset 0.
        var widgetPageMove = 0
        when (action) {
            ACTION_NEXT_ITEM -> widgetPageMove = 1
            ACTION_PREVIOUS_ITEM -> widgetPageMove = -1
            else -> {}
        }

        // `pickItem` makes sure the section's items are loaded by calling section.getOrLoadItems()
        val feedItem: FeedItem =
            pickItem(context, widgetUpdater, appWidgetId, widgetPageMove) ?: run {

            // When no item can be picked, the widget keeps whatever it showed before. A navigation
            // tap may also ask FeedUpdater to refresh the section, when shouldRefreshOnPage allows
            // it.
            if (FlipboardManager.instance.shouldRefreshOnPage() && (action === ACTION_NEXT_ITEM || action === ACTION_PREVIOUS_ITEM)) {
                FeedUpdater.refreshSection(widgetUpdater.section, false)
            }
            return
        }

        // The size bucket is passed to the activity as EXTRA_WIDGET_TYPE, and it also picks the
        // layout and the text sizes below.
        val widgetSizeData = getWidgetSizeData(context, appWidgetManager, appWidgetId)

        // main, opens the item
        val intent = IntentFactory.createFeedItemIntent(context, feedItem.id, widgetUpdater.section.remoteId, false, "widget")
        intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
        intent.putExtra("extra_opened_from_widget", true)
        intent.putExtra(FlipboardActivity.EXTRA_WIDGET_TYPE, widgetSizeData.size.value)
        intent.putExtra(FlipboardActivity.EXTRA_WIDGET_TAP_TYPE, "main")

        // logo, launches the app
        val homeIntent = LaunchActivity.createIntent(context, "widget")
        homeIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
        homeIntent.putExtra("launch_from", "widget")
        homeIntent.putExtra(FlipboardActivity.EXTRA_WIDGET_TYPE, widgetSizeData.size.value)
        homeIntent.putExtra(FlipboardActivity.EXTRA_WIDGET_TAP_TYPE, "logo")

        // back, widget provider
        val previousIntent = Intent(context, javaClass)
        previousIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
        previousIntent.action = ACTION_PREVIOUS_ITEM.keyValue

        // forward, widget provider
        val nextIntent = Intent(context, javaClass)
        nextIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, intArrayOf(appWidgetId))
        nextIntent.action = ACTION_NEXT_ITEM.keyValue

        // Medium is the else branch, so any size other than Small or Large gets the medium layout.
        val layoutId = when (widgetSizeData.size) {
            FLWidgetSize.Small -> R.layout.appwidget_small
            FLWidgetSize.Large -> R.layout.appwidget_large
            else -> R.layout.appwidget_medium
        }

        val widget = RemoteViews(context.packageName, layoutId)

        // Request code appWidgetId keeps each widget's story PendingIntent apart, so
        // FLAG_UPDATE_CURRENT only replaces the extras of the same widget. Previous and next also
        // use appWidgetId and are told apart by their different actions.
        val viewPendingIntent = PendingIntent.getActivity(context, appWidgetId, intent, PendingIntent.FLAG_UPDATE_CURRENT)
        widget.setOnClickPendingIntent(R.id.widget, viewPendingIntent)

        // The logo uses request code 0, like the sample and loading views, so this PendingIntent
        // is shared across widgets.
        val launchHomeIntent = PendingIntent.getActivity(context, 0, homeIntent, PendingIntent.FLAG_UPDATE_CURRENT)
        widget.setOnClickPendingIntent(R.id.widget_logo, launchHomeIntent)

        widget.setOnClickPendingIntent(R.id.widget_chevron_previous, PendingIntent.getBroadcast(context, appWidgetId, previousIntent, PendingIntent.FLAG_UPDATE_CURRENT))
        widget.setOnClickPendingIntent(R.id.widget_chevron_next, PendingIntent.getBroadcast(context, appWidgetId, nextIntent, PendingIntent.FLAG_UPDATE_CURRENT))
        widget.setTextViewText(R.id.widget_title, if (feedItem.title == null) "" else feedItem.title)
        // setSubtitle hides the view when the subtitle is null or blank.
        setSubtitle(widget, R.id.widget_subtitle, AvatarLoader.createSubtitle(context, widgetUpdater.section, feedItem, 0, true, true, false))

        if (widgetSizeData.height > 0) {

            // Medium and Large titles use 17 plus the same step as the sample; height 335 gives
            // (335-170)/55 = 3, so title 20.
            if (widgetSizeData.size === FLWidgetSize.Medium || widgetSizeData.size === FLWidgetSize.Large) {
                val extra = (widgetSizeData.height - 170) / 55
                widget.setTextViewTextSize(R.id.widget_title, TypedValue.COMPLEX_UNIT_DIP, (17 + extra).toFloat())
            }

            // if the widget is very crammed, hide the subtitle
            if (widgetSizeData.height < 95) {
                widget.setViewVisibility(R.id.widget_subtitle, View.GONE)
            }
        }

        // Only the large layout fills the author list.
        if (widgetSizeData.size === FLWidgetSize.Large) {
            widget.setTextViewText(R.id.widget_plus_list, buildPlusList(widgetUpdater, context))
        }

        // The pattern background and the visible progress bar are the starting state; only an
        // arriving bitmap replaces them.
        widget.setImageViewResource(R.id.widget_background_image, R.drawable.background_pattern)
        widget.setViewVisibility(R.id.widget_progress_bar, View.VISIBLE)

        val availableImage = feedItem.availableImage
        val placeholderPromise =
            if (availableImage != null) {
                // The image target size is in pixels: the widget's option sizes go through
                // ActivityUtils.dpToPx and are capped at two thirds of the screen. With
                // windowWidth 720, a converted width of 0 or 900 gives 720, and 600 stays 600.
                // When isPhone is false, the options and the screen axes swap.
                val screenWidth = ActivityUtils.getWidth()
                val screenHeight = ActivityUtils.getHeight()
                val isPhone = FlipboardManager.instance.isNotDesktop || FlipboardManager.instance.isTablet && screenWidth < screenHeight
                val minWidthString = if (isPhone)
                    AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH
                else
                    AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH
                val maxHeightString = if (isPhone)
                    AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT
                else
                    AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT
                var minWidth = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(minWidthString)
                var maxHeight = appWidgetManager.getAppWidgetOptions(appWidgetId).getInt(maxHeightString)
                minWidth = ActivityUtils.dpToPx(minWidth.toFloat(), context)
                maxHeight = ActivityUtils.dpToPx(maxHeight.toFloat(), context)

                val windowWidth = if (isPhone) (screenWidth * 2 / 3) else (screenHeight * 2 / 3)
                val windowHeight = if (isPhone) (screenHeight * 2 / 3) else (screenWidth * 2 / 3)
                val width = if (minWidth <= 0 || minWidth > windowWidth) windowWidth else minWidth
                val height = if (maxHeight <= 0 || maxHeight > windowHeight) windowHeight else maxHeight
                val imageLoader = ImageManager.createLoader(context).image(availableImage)
                // When the image is not cached, the title and the pattern are pushed at once, so
                // the new story shows before its image; when it is cached, the single push comes
                // from doFinally.
                if (!imageLoader.isInCache(width, height)) {
                    appWidgetManager.updateAppWidget(appWidgetId, widget)
                }
                val request = imageLoader.bitmap(width, height)!!
                // The bitmap callback edits the same RemoteViews object that doFinally pushes
                // later.
                request.doOnNext { bitmap ->
                    widget.setImageViewBitmap(R.id.widget_background_image, bitmap)
                    widget.setViewVisibility(R.id.widget_progress_bar, View.GONE)
                }.onErrorResumeNext { _: Throwable ->
                    showPlaceholder(widget, R.id.widget_background_image, R.drawable.background_pattern)
                }
            } else {
                // Without an image, the empty Observable completes as soon as it is subscribed, so
                // doFinally pushes the widget with the pattern background.
                showPlaceholder(widget, R.id.widget_background_image, R.drawable.background_pattern)
            }
        // observeOn moves the later callbacks onto the "widget images" scheduler. Subscribing with
        // SearchPlaceholderItem is what starts the chain; without it no image loads and doFinally
        // never pushes.
        placeholderPromise
            .observeOn(FlipboardManager.instance.networkManager2.createScheduler("widget images"))
            .doOnError(ErrorLogger)
            // An image that comes after the widget moved on to another item doesn't bring this one back.
            .doFinally { if (FlipboardWidgetManager.getPrefs(context).getString(appWidgetId.toString() + "ItemId", "") == feedItem.id) appWidgetManager.updateAppWidget(appWidgetId, widget) }
            .subscribe(SearchPlaceholderItem())
    }

    /**
     * Updates the ImageView with the supplied resourceId as source.
     *
     * @param views RemoteViews in which to update the ImageView
     * @param viewId resource of the ImageView to update
     * @param resourceId resource of the image
     * @return an empty Observable
     */
    private fun showPlaceholder(views: RemoteViews, viewId: Int, resourceId: Int): Observable<Bitmap> {
        // Sets the pattern on the view. The returned empty Observable lets the caller's chain
        // complete without emitting.
        views.setImageViewResource(viewId, resourceId)
        return Observable.empty()
    }

    /**
     * Picks the item for the widget from the section's image items,
     * moved by [widgetPageMove] from the item saved in the `prefs` and wrapping around at both ends.
     * If no item is saved or the saved item is not in the list, the first item is picked.
     * The ID of the picked item is saved in the `prefs`.
     *
     * @return the picked feedItem, or null if there are no image items
     */
    private fun pickItem(context: Context, widgetUpdater: SectionWidgetUpdater, appWidgetId: Int, widgetPageMove: Int): FeedItem? {
        val section = widgetUpdater.section
        section.orLoadItems
        val itemId = FlipboardWidgetManager.getPrefs(context).getString(appWidgetId.toString() + "ItemId", "")

        // Image items are rebuilt from the section only when the updater's list is empty.
        if (widgetUpdater.imageItems.isEmpty()) {
            widgetUpdater.refreshImageItems()
        }

        val flattenItems = widgetUpdater.imageItems
        if (flattenItems.isEmpty()) {
            FlipboardWidgetManager.instance.log.warn("flattenItems is empty.")
            return null
        }

        // An empty saved id skips the lookup; indexOfFirst gives -1 when no item has the saved id.
        var currentItemIndex = if (itemId != "") {
            flattenItems.indexOfFirst { it.id == itemId }
        } else {
            -1
        }

        // an item that was not found starts at the first item
        currentItemIndex = if (currentItemIndex != -1) currentItemIndex + widgetPageMove else 0

        val newItem: FeedItem
        // With 5 items: saved index 4 plus next gives 5, which equals size, so the first item;
        // saved index 0 plus previous gives -1, so the last item; saved index 2 plus next gives
        // index 3.
        if (currentItemIndex < 0) {
            newItem = flattenItems.last()
        } else if (currentItemIndex == flattenItems.size) {
            newItem = flattenItems.first()
        } else {
            newItem = flattenItems[currentItemIndex]
        }

        // apply updates the in-memory preferences at once, so the id check in updateWidget's
        // doFinally already sees this item.
        FlipboardWidgetManager.getPrefs(context)
                .edit()
                .putString(appWidgetId.toString() + "ItemId", newItem.id)
                .apply()
        return newItem
    }

    /**
     * Generates a list of all the cover story's authors
     * and returns them as a string.
     *
     * NOTE: this is a list of all imageItem authors, not just the visible cover story authors
     *
     * @return String containing all authors
     */
    private fun buildPlusList(widgetUpdater: SectionWidgetUpdater, context: Context): String {
        val items = widgetUpdater.imageItems

        // No image items gives an empty author list.
        if (items.isEmpty()) {
            return ""
        }

        // Names are trimmed first, so whitespace-only names become empty, and BlankStringPredicate
        // drops them together with nulls; filterNotNull then only narrows the type. Duplicate
        // names are kept.
        val provenance = items.asSequence()
                .map(AuthorNameExtractor)
                .filterNot(BlankStringPredicate)
                .filterNotNull()
        // With six names the result is the first four, joined by newlines, then a newline and the
        // cover_stories_provenance_and_more string; four names or fewer get no suffix.
        return provenance.joinToString("\n", limit = 4, truncated = context.resources.getString(R.string.cover_stories_provenance_and_more))
    }

    private fun setSubtitle(widget: RemoteViews, viewId: Int, subtitle: CharSequence?) {
        widget.setTextViewText(viewId, subtitle)
        // The text is set either way; a null or whitespace-only subtitle hides the view.
        val shouldBeVisible = subtitle != null && !subtitle.isBlank()
        val visibility = if (shouldBeVisible) View.VISIBLE else View.GONE
        widget.setViewVisibility(viewId, visibility)
    }

    // width and height hold the option values chosen by orientation, in dp, or -1 when there is no
    // options Bundle.
    private class WidgetSizeData constructor(val size: FLWidgetSize, val width: Int, val height: Int)

    // value is sent to the activities as EXTRA_WIDGET_TYPE.
    private enum class FLWidgetSize(val value: String) {
        Small("small"),
        Medium("medium"),
        Large("large")
    }

    private fun getWidgetSizeData(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int): WidgetSizeData {
        // Medium with -1 sizes is returned when getAppWidgetOptions gives null.
        var size = FLWidgetSize.Medium
        var maxWidth: Int = -1
        var minHeight: Int = -1
        val options = appWidgetManager.getAppWidgetOptions(appWidgetId)
        if (options != null) {
            // Portrait reads min width and max height; landscape reads max width and min height.
            val isPortrait = context.resources.configuration.orientation == Configuration.ORIENTATION_PORTRAIT

            val widthString = if (isPortrait) AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH else AppWidgetManager.OPTION_APPWIDGET_MAX_WIDTH
            val heightString = if (isPortrait) AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT else AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT

            // Bundle.getInt returns 0 for a missing key, and 0 leads to Small, because 0 < 430 and
            // 0 < 155.
            maxWidth = options.getInt(widthString)
            minHeight = options.getInt(heightString)

            val manufacturerLowerCase = Build.MANUFACTURER.toLowerCase()
            val modelLowerCase = Build.MODEL.toLowerCase()
            size =
                if (manufacturerLowerCase == "sony" && (modelLowerCase.contains("c660") || modelLowerCase.contains("c650"))) {
                    FLWidgetSize.Medium
                } else if (maxWidth < 430 || minHeight < 480) {
                    if (minHeight < 155) {
                        FLWidgetSize.Small
                    } else {
                        FLWidgetSize.Medium
                    }
                } else {
                    FLWidgetSize.Large
                }
        }
        return WidgetSizeData(size, maxWidth, minHeight)
    }
}
