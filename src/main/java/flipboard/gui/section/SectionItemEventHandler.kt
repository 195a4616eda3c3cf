/*
 * Applies a section's item events to a SectionPaginator, updating its pages, flags and item lists.
 * startedRef records whether a FetchStarted was seen: until then, new items are ignored, and at
 * FetchEnded it decides whether pages are rebuilt from the section's full item list. A non-refresh
 * fetch start resets rebuild state under the presenter's lock. After a fetch ends, the handler
 * fills or fetches further pages and may open a preselected first item on the main thread.
 */
package flipboard.gui.section

import android.util.Log
import app.ui.ActivityUtils
import flipboard.gui.MessageHelper
import flipboard.model.toValidItem
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.util.FlipLogger
import io.reactivex.functions.Consumer
import kotlin.jvm.internal.Ref

internal class SectionItemEventHandler(
    private val presenter: SectionPaginator,
    private val startedRef: Ref.BooleanRef
) : Consumer<Section.SectionItemEvent> {

    /** Where the section was opened from, for the item it opens itself. */
    internal val navFrom: String get() = presenter.originalNavFrom

    override fun accept(event: Section.SectionItemEvent) {
        val logger = paginator
        if (logger.isEnabled) {
            // The main logger logs under the bare tag; any other logger adds its name, as in "tag:
            // name".
            val tag = if (logger === FlipLogger.MAIN) FlipLogger.logTag else FlipLogger.logTag + ": " + logger.name
            Log.d(tag, "Got event of type " + event::class.java.simpleName + " for " + presenter.section.displayTitle)
        }
        when (event) {
            is Section.SectionItemEvent.FetchTriggered -> presenter.ensureFavoriteCover()
            is Section.SectionItemEvent.FetchStarted -> {
                startedRef.element = true
                if (event.isRefresh()) {
                    presenter.ensureFavoriteCover()
                } else synchronized(presenter) {
                    presenter.isNeedsRebuild = presenter.hasRegularPage() || presenter.hasFavoriteCover()
                    presenter.similarArticleHandler.clear()
                    presenter.ungroupedItems = emptyList()
                    presenter.ensureFavoriteCover()
                    presenter.adsNeedInit = true
                }
            }
            is Section.SectionItemEvent.NewItem -> {
                // Duplicates are checked by source URL against grouped items only while no rebuild
                // is pending; during a rebuild every incoming item counts as new.
                val isDuplicate = !presenter.isNeedsRebuild && presenter.groupedItems.any {
                    it.hasSameSourceUrl(event.item)
                }
                // Items arriving before FetchStarted are dropped, as are items the user has muted.
                if (startedRef.element && !FlipboardManager.instance.user.isMutedItem(event.item) && !isDuplicate) {
                    val dfpUnitId = event.item.dfpUnitId
                    val groupRenderHints = event.item.groupRenderHints
                    val layoutStyle = groupRenderHints?.preferredLayoutStyle
                    var hasCompanionAd = false
                    // A companion ad needs both a non-blank preferred layout style and a non-blank
                    // DFP unit id; if either is missing, the item is inserted directly.
                    if (!layoutStyle.isNullOrBlank()) {
                        if (!dfpUnitId.isNullOrBlank()) {
                            hasCompanionAd = true
                        }
                    }
                    if (hasCompanionAd && dfpUnitId != null) {
                        // The diagnostic message is shown only when companion toasts are enabled
                        // and an activity is available.
                        if (presenter.isCompanionToastEnabled) {
                            val activity = presenter.activityProvider.invoke()
                            if (activity != null) {
                                MessageHelper.showMessage(activity, "Received sponsored collection with companion ad. Collection title " + event.item.title)
                            }
                        }
                        presenter.handleNewItem(dfpUnitId, event)
                    } else {
                        presenter.insertItem(event.item)
                    }
                }
            }
            is Section.SectionItemEvent.Error -> presenter.isNeedsRebuild = false
            is Section.SectionItemEvent.FetchEnded -> {
                // FetchEnded without a FetchStarted paginates in one pass: a non-refresh fetch
                // first resets pages to just the top placeholder and flags ads for setup, then all
                // section items become the ungrouped items and pages are filled.
                if (!startedRef.element) {
                    if (!event.isRefresh()) {
                        presenter.pages = listOf(presenter.topPlaceholder)
                        presenter.adsNeedInit = true
                    }
                    presenter.ungroupedItems = presenter.section.items
                    val logger = paginator
                    if (logger.isEnabled) {
                        val tag = if (logger === FlipLogger.MAIN) FlipLogger.logTag else FlipLogger.logTag + ": " + logger.name
                        Log.d(tag, "Paginating at the end, because we missed the fetch_started")
                    }
                    presenter.fillPages()
                }
                // The first page is replaced only when favorite covers are enabled, none exists
                // yet and no rebuild is pending; the argument tells whether any ungrouped items
                // exist.
                if (presenter.isFavoriteCoverEnabled && !presenter.hasFavoriteCover() && !presenter.isNeedsRebuild) {
                    presenter.replaceFirstPage(presenter.ungroupedItems.isNotEmpty())
                }
                // Local-only sections fill one page and drop the top placeholder; any other
                // section fetches more from the current page index.
                if (presenter.section.isLocalOnly) {
                    presenter.fillPages(1)
                    if (presenter.pages.contains(presenter.topPlaceholder)) {
                        presenter.pages = presenter.pages.minus(presenter.topPlaceholder)
                    }
                } else presenter.fetchMoreItems(presenter.pageIndex)
                // The first item is opened only if an activity exists, the item converts to a
                // valid item, it is marked preselected and isAdLoaded is still false. Setting
                // isAdLoaded before posting keeps a later FetchEnded from opening it again.
                val activity = presenter.activityProvider.invoke()
                val firstItem = presenter.section.items.firstOrNull()
                val item = firstItem?.toValidItem()
                if (activity != null && item != null && firstItem?.preselected == true && !presenter.isAdLoaded) {
                    presenter.section.apply {
                        presenter.isAdLoaded = true
                        ActivityUtils.postOnMainThread(ItemOpenRunnable(this@SectionItemEventHandler, item, this, activity))
                    }
                }
            }
        }
    }
}
