/*
 * Turns a section's feed items into the list of page groups a paginated reader shows, fetching
 * more items and placing ads as the user flips. Items arrive as ungrouped items from the section's
 * item events, from the cache or from saved state, and fillPages consumes them into groups through
 * FileCacheHelper until enough pages lie ahead of pageIndex. Every change to the page list goes
 * through setPages, which recomputes groupedItems, clamps pageIndex and posts onPagesChanged to
 * the main thread. Ads from AdManager2 wait in adHolder until placeAdInSequence puts them among
 * the items, while full page ads are inserted by placeFullPageAd after brand safety checks. Most
 * mutations lock on the paginator, because both UI calls and stream callbacks reach them.
 */
package flipboard.gui.section

import android.os.Bundle
import android.support.v4.util.ArrayMap
import android.util.Log
import com.crashlytics.android.Crashlytics
import flipboard.activities.FlipboardActivity
import flipboard.app.lifecycle.AppLifecycle
import flipboard.gui.ToastHelper
import flipboard.gui.board.WebAdCleaner
import flipboard.model.FeedItem
import flipboard.model.FeedItem as ItemFromServer
import flipboard.service.AdManager2
import flipboard.service.AppConfig
import flipboard.service.FeedItemFilter
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.BrandSafetyChecker
import flipboard.util.CrashReporter
import flipboard.util.FlipLogger
import flipboard.util.HappyUserTracker
import flipboard.util.LifecycleBinder
import flipboard.util.NativeAdHelper
import flipboard.util.SimilarArticleFetcher
import flipboard.util.paginate
import io.reactivex.Completable
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import flipboard.app.R
import toolkit.json.JsonSerializationWrapper
import app.usage.UsageEventTracker
import toolkit.util.UnitConversion
import app.ui.observeOnMain as observeMain
import flipboard.toolbox.rx.ObserverAdapter as SimpleObserver
import app.ui.subscribeOnIo as subscribeIo
import app.ui.subscribeIoObserveMain
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.reflect.KProperty

/**
 * onPagesChanged is only called through a post to the main thread. activityProvider may return
 * null; then restoreState does nothing, similar articles are not fetched and handleNewItem inserts
 * the item as an ordinary one.
 */
class SectionPaginator(
	val section: Section,
	val onPagesChanged: (List<Group>) -> Unit,
	private val skipSectionCover: Boolean,
	val activityProvider: () -> FlipboardActivity?,
	val favoriteCoverEnabled: Boolean,
	val similarArticleHandler: FeatureFlags,
	val usageTracker: PageCounter,
	val originalNavFrom: String
) {
	/**
	 * Set to "cache" in restoreState when the first cached item is emitted, and never set back.
	 */
	var source = "network"
		private set

	/** Where the shown items came from: "network", or "cache" once cached items were used. */
	fun contentSource() = source
	/**
	 * Created once in init for the section's id, with a PageDimensionProvider that reports the
	 * current viewWidth and viewHeight.
	 */
	val adManager: AdManager2

	/**
	 * Ungrouped items includes all items that were fetched from the server but not yet been grouped.
	 */
	internal var ungroupedItems: List<FeedItem> = emptyList()

	/**
	 * The set of all items that have been grouped already.
	 *
	 * Only valid if [needsRebuild] is false.
	 */
	internal var groupedItems: Set<FeedItem> = emptySet()

	/**
	 * Replaced as a whole rather than edited: callers copy it to a mutable list, change the copy
	 * and hand that to setPages.
	 */
	private var currentPages: List<Group> = emptyList()

	/**
	 * The JvmName keeps this setter's JVM signature from clashing with the fun setPages(List)
	 * declared below.
	 */
	var pages: List<Group> get() = currentPages
		@JvmName("assignPages") set(value) = setPages(value)

	/**
	 * Clamped by setPages into 0..size-1, and to 0 when there are no pages.
	 */
	internal var pageIndex = 0
	private var loadSubscription: Disposable? = null
	private var adSubscription: Disposable? = null
	/**
	 * Lets the follow discovery page be inserted at most once per paginator.
	 */
	private var followInjected = false

	private var adLoaded = false
	/**
	 * Lets the end_of_feed usage event be sent at most once.
	 */
	private var endOfFeedReported = false

	/**
	 * While true, fillPages starts from an empty page list instead of currentPages, and
	 * setUngroupedItems skips the check against groupedItems, whose contents are stale. fillPages
	 * clears it once it yields a non-empty list.
	 */
	private var needsRebuild: Boolean = false

	/**
	 * Both stay 0 until setViewSize; fillPages builds no pages while either is 0.
	 */
	internal var viewWidth = 0
	internal var viewHeight = 0

	/**
	 * Sponsored collections waiting to be placed; fillPages appends one and removes it from this
	 * list once enough pages follow the first ad.
	 */
	internal var sponsoredAds: List<SponsoredCompanionAd> = emptyList()
	/**
	 * Loading page: it is dropped as soon as a built group is added and reappears when
	 * rebuildPages or ensureFavoriteCover puts it back.
	 */
	internal val topPlaceholder: Group = FileCacheHelper.createLoadingGroup()
	/**
	 * End page, kept last once the section has no more items to load.
	 */
	private val bottomPlaceholder: Group = FileCacheHelper.createEndGroup()

	/**
	 * Page index of the first ad placed, or -1. Sponsored collections are only placed once it is
	 * above 0.
	 */
	private var firstAdPage = -1

	/**
	 * Setting either flag to true calls resetPlacedAd, which acts only when both are true and a
	 * regular page exists. It then clears adsNeedInit, so the ad manager is reset once per
	 * restore. Example: entered set to true before any page is built does nothing; the setPages
	 * that later adds the first regular page performs the reset.
	 */
	internal var adsNeedInit: Boolean by AdBoolean(true)
	var entered: Boolean by AdBoolean(false)

	private var adHolder: AdManager2.AdHolder? = null
	/**
	 * Highest page index known to hold an ad, or -1; placeAdInSequence only moves it forward.
	 */
	private var lastAdPosition = -1

	inner class AdBoolean(private var value: Boolean) {
		operator fun getValue(thisRef: Any, property: KProperty<*>) = value
		/**
		 * Setting false only stores the value; true also attempts the reset.
		 */
		operator fun setValue(thisRef: Any, property: KProperty<*>, newValue: Boolean) {
			value = newValue
			if (newValue) {
				resetPlacedAd()
			}
		}
	}

	private fun resetPlacedAd() {
		if (entered && adsNeedInit && hasRegularPage()) {
			adManager.reset(0, 0, 0, null)
			// The placement state is cleared together with the manager, so the next ad's
			// destination is computed from scratch.
			lastAdPosition = -1
			firstAdPage = -1
			adHolder = null
			adsNeedInit = false
		}
	}

	init {
		adManager = AdManager2.createForSection(section.sectionId,
			PageDimensionProvider(this), AdHolderConsumer(this))
	}

	/**
	 * Inline with a lambda, so the message string is only built when the logger is enabled. Lines
	 * go under FlipLogger.tag, with the logger's name appended unless it is the main logger.
	 */
	private inline fun logDebug(message: () -> String) {
		val logger = paginator
		if (logger.isEnabled) {
			Log.d(if (logger === FlipLogger.main) FlipLogger.tag else "${FlipLogger.tag}: ${logger.name}", message())
		}
	}

	/**
	 * The ungrouped items as paginate yields them given currentPages; an empty result is what ends
	 * fillPages' loop.
	 */
	private fun buildPageItems(): List<FeedItem> = ungroupedItems.asSequence().paginate(currentPages).toList()

	/**
	 * anchorItem is the item the collection follows; null lets it be placed after any item.
	 */
	data class SponsoredCompanionAd(val anchorItem: FeedItem?, val collectionGroups: List<Group>, val adGroup: Group)

	/**
	 * Debug preference that shows a toast whenever a sponsored collection is placed.
	 */
	internal val isCompanionToastEnabled get() =
		FlipboardManager.instance.sharedPreferences.getBoolean("enable_dfp_companion_toast", false)

	/**
	 * Places the next full page ad after the current page, once the brand safety checks of its neighbours are done.
	 */
	@Synchronized
	private fun placeFullPageAd() {
		if (!adManager.isEnabled()) return
		// With no pages the range is 0..-1 and empty, so nothing is placed.
		if (pageIndex in 0..(currentPages.size - 1)) {
			logDebug { "Placing full page ad" }
			val nextAd = adManager.getNextFullPageAd(pageIndex, currentPages[pageIndex].franchiseMeta, null)
			val asset = nextAd?.asset
			// The ad's page may equal currentPages.size, which appends it, but not exceed it,
			// because addAdGroup inserts at that index.
			if (nextAd != null && asset != null && nextAd.ad.page <= currentPages.size) {
				if (nextAd.brandSafetyKeys != null) {
					// The page at ad.page - 1 ends up before the ad, and the page now at ad.page
					// ends up after it.
					val previousGroup = currentPages.getOrNull(nextAd.ad.page - 1)?.items
					val nextGroup = currentPages.getOrNull(nextAd.ad.page)?.items

					// Only neighbours that exist are checked; with none, merging an empty list
					// completes at once and the ad is added.
					val brandSafetyChecks = listOfNotNull(
						nextGroup?.let {
							BrandSafetyChecker.check(it, nextAd.ad, nextAd.brandSafetyKeys)
								.doOnError(Consumer<Throwable> { logDebug { "Brand safety check failed on the page after ${nextAd.ad}" } })
						},
						previousGroup?.let {
							BrandSafetyChecker.check(it, nextAd.ad, nextAd.brandSafetyKeys)
								.doOnError(Consumer<Throwable> { logDebug { "Brand safety check failed on the page before ${nextAd.ad}" } })
						}
					)

					// The ad is added only when every check completes; any error skips it, and
					// going to the background cancels the wait. doFinally refills the pages on
					// each of these outcomes.
					Completable.merge(brandSafetyChecks).toObservable<Unit>()
						.subscribeIo()
						.doOnComplete(Action { addAdGroup(nextAd) })
						.doOnError(Consumer<Throwable> { logDebug { "Brand safety check failed for ${nextAd.ad}" } })
						.takeUntil(AppLifecycle.foregroundChanges().filter { isForeground: Boolean -> !isForeground })
						.doFinally(Action { fillPages(if (FlipboardManager.instance.isTablet) 5 else 3) })
						.subscribe(SimpleObserver())
				} else {
					// Without brand safety keys the ad is inserted right away.
					addAdGroup(nextAd)
				}
			} else logDebug { "Ad was invalid :(" }

		} else logDebug { "Index $pageIndex is outside 0..${currentPages.size - 1}" }
	}

	/**
	 * Reports (0, 0) until setViewSize has been called.
	 */
	inner class PageDimensionProvider(private val sectionPaginator: SectionPaginator) : AdManager2.PageDimensionRetriever {
		override fun getSize() = android.graphics.Point(sectionPaginator.viewWidth, sectionPaginator.viewHeight)
	}

	/**
	 * Inserts the pending ad either as a full page or into the ungrouped items.
	 */
	private fun placeAdInSequence() {
		synchronized(this) {
			val holder = adHolder ?: return
			val ad = holder.ad ?: return
			// One page past whichever is later, the current page or the ad manager's first ad
			// index. Example: pageIndex 2 and first ad index 4 give 5.
			val pageDestination = pageIndex.coerceAtLeast(adManager.getFirstAdIndex()) + 1

			// -1 when no page holds an ad yet
			val rightMostIndexOfAd = currentPages.withIndex()
				.reversed()
				.firstOrNull {
					it.value.items.any { feedItem -> feedItem.adHolder != null }
				}?.index ?: -1

			// Pages may be removed or rebuilt, but the last ad position is never moved back.
			if (lastAdPosition < rightMostIndexOfAd) {
				lastAdPosition = rightMostIndexOfAd
			}

			// Example: pageDestination 5, lastAdPosition 3 and min_items_before_shown 4 give
			// destination 7. The minimum is counted in pages here, not items.
			val destination = (pageDestination).coerceAtLeast(lastAdPosition + ad.min_items_before_shown)
			// Recorded on the first attempt, even when the ad cannot be placed yet.
			if (firstAdPage < 0) firstAdPage = destination

			logDebug {
				"Trying to place ad at ${ad.min_items_before_shown} items away from last ad. (insert index = $destination, grouped pages count = ${currentPages.size}, ungrouped items count = ${ungroupedItems.size})"
			}

			// A full-bleed MRAID ad becomes a page of its own, but only inside the pages already
			// built; otherwise adHolder is kept for a later call.
			if (ad.item.isMraidAdxFullBleed()) {
				if (destination < currentPages.size) {
					val group = Group(section, FileCacheHelper.fullPageTemplate(), ad.item, Group.Type.REGULAR)
					setPages(currentPages.toMutableList().apply { add(destination, group) })
					adHolder = null
					logDebug {
						"Full page banner ad is placed at page index $destination"
					}
				}
			} else {
				if (ungroupedItems.size >= destination - currentPages.size) {
					// The section registers the referenced item for a native ad and the children
					// for a group ad, but the ungrouped list receives ad.item itself.
					val itemsToInsert = when {
						ad.item.isNativeAd -> listOf(ad.item.refersTo)
						ad.item.isGroup -> ad.item.items ?: emptyList()
						else -> listOf(ad.item)
					}

					section.insertAdItems(itemsToInsert)
					adHolder = null

					val insertionIndex = (destination - currentPages.size).coerceAtLeast(0)
					logDebug {
						"Inserting ${ad.item.title} (${ad.item.id}) into ungrouped items at $insertionIndex."
					}

					// Keys are taken from the last built page plus the ungrouped items as they
					// were before the ad goes in.
					val oldGroup = currentPages.lastOrNull()?.items ?: emptyList()
					BrandSafetyChecker.updateKeys(oldGroup + ungroupedItems, holder)
					setUngroupedItems(ungroupedItems.toMutableList().apply { add(insertionIndex, ad.item) })
				} else {
					logDebug {
						"Couldn't insert because there weren't enough non-ads yet :("
					}
				}
			}
		}
	}

	/**
	 * Disposes the item subscription, any similar-article load and the ad manager.
	 */
	fun destroy() {
		logDebug { "Destroying paginator $this" }
		adManager.destroy()
		loadSubscription?.dispose()
		loadSubscription = null

		adSubscription?.dispose()
	}

	/**
	 * Section items are persisted off the calling thread. The bundle keeps only regular and
	 * favorite-cover pages, so placeholders, ad and follow pages are not saved, and ungrouped
	 * items are kept only as ids; restoreState reads both keys back.
	 */
	fun saveState(): Bundle {
		FlipboardManager.instance.runAsync { section.persistItems() }
		return Bundle().apply {
			val groups = currentPages
				.filter { it.pageType == Group.Type.REGULAR || it.pageType == Group.Type.FAVORITE_COVER }

			putParcelableArrayList("grouped_items", ArrayList(groups))
			putStringArrayList("ungrouped_item_ids", ArrayList(ungroupedItems.map { it.id }))
		}
	}

	fun hasFavoriteCover() = currentPages.isFavoriteCoverFirst()

	fun hasRegularPage() = currentPages.any { it.pageType == Group.Type.REGULAR }

	/** True once the view size is known and at least one regular page of items is built. */
	fun isReady() = viewWidth > 0 && viewHeight > 0 && hasRegularPage()


	/**
	 * Collects up to 3 eligible posts from the ungrouped items, looking inside group items at
	 * their eligible children. The first group item reached is remembered as favoritePost. Because
	 * the sequence is lazy, items after the third pick are never filtered, so a group item beyond
	 * them is not remembered.
	 */
	private fun buildFavoriteCover(replaceExisting: Boolean): Group? {
		synchronized(this) {
			var favoritePost: FeedItem? = null
			var favoriteItems = ungroupedItems
				.asSequence()
				.filter { item ->
					if (item.isGroup && favoritePost == null) {
						favoritePost = item
					}
					item.isGroup || isEligibleItem(item)
				}
				.flatMap { item ->
					if (item.isGroup) item.items.orEmpty().asSequence().filter { isEligibleItem(it) } else sequenceOf(item)
				}
				.take(3)
				.toList()
			// Example: 2 found items shrink to 1, so the cover uses either three items or one.
			if (favoriteItems.size < 3) favoriteItems = favoriteItems.take(1)

			// Unless an existing cover is being replaced, no cover is made until three items are
			// available.
			if (favoriteItems.size < 3 && !replaceExisting) {
				return null
			}

			return if (favoriteItems.isNotEmpty()) {
				val post = favoritePost
				if (post != null) {
					// The group item is deep-copied by a JSON round trip, so the section's own
					// object keeps its children. The copy, without the chosen children, takes the
					// original's place in the list.
					val feedItem: FeedItem = JsonSerializationWrapper.fromJson(JsonSerializationWrapper.toJson(post), FeedItem::class.java)!!
					(feedItem as ItemFromServer).items = feedItem.items?.filter { it !in favoriteItems }
					val newItems = ungroupedItems.toMutableList()
					val index = newItems.indexOf(post)
					newItems.remove(post)
					newItems.add(index, feedItem)
					setUngroupedItems(newItems - favoriteItems)
				} else {
					setUngroupedItems(ungroupedItems - favoriteItems)
				}
				// The template follows the count: three items or one.
				Group(section,
					if (favoriteItems.size == 3) CoverTemplates.threeItems else CoverTemplates.singleItem,
					favoriteItems.toMutableList(),
					Group.Type.FAVORITE_COVER)
			} else {
				// With nothing eligible, a replacement cover still appears, holding a synthetic
				// "post" item titled with the section's title.
				Group(section,
					CoverTemplates.singleItem,
					mutableListOf(FeedItem("post").also { it.title = section.title }),
					Group.Type.FAVORITE_COVER
				)
			}
		}
	}

	private fun List<Group>.isFavoriteCoverFirst() =
		firstOrNull()?.pageType == Group.Type.FAVORITE_COVER

	/**
	 * Order: fetch more, which may add the end page, place any pending ad, maybe add the rate-me
	 * item, then fill. Example: with 10 pages and index 8 only 2 remain ahead, so pages are
	 * filled.
	 */
	fun setPageIndex(i: Int) {
		pageIndex = i

		fetchMoreItems(i)
		placeAdInSequence()

		// The rate-me item goes to the front of the ungrouped items, so it lands on the next built
		// page. This happens only past the first page and when the tracker has one pending.
		if (i > 0 && HappyUserTracker.consumePending()) {
			val rateMeItem = FeedItem().apply {
				type = "synthetic-rate-me"
				id = "synthethic-rate-me-${System.currentTimeMillis()}"
			}
			synchronized(this) {
				setUngroupedItems(listOf(rateMeItem) + ungroupedItems)
			}

			// Records the launch count and time at which the prompt was queued.
			FlipboardManager.instance.sharedPreferences.edit()
				.putInt("rate_launch", FlipboardManager.instance.launchCount)
				.putLong("rate_time", System.currentTimeMillis())
				.apply()
		}

		if (currentPages.size - pageIndex <= 2) fillPages(if (FlipboardManager.instance.isTablet) 5 else 3)
	}

	/**
	 * AMP items match by AMP URL, others by source URL, among both grouped and ungrouped items.
	 */
	fun containsItem(feedItem: FeedItem) =
		if (feedItem.isAMP) feedItem.sourceAMPURL in groupedItems.map { it.sourceAMPURL } || feedItem.sourceAMPURL in ungroupedItems.map { it.sourceAMPURL }
		else feedItem.sourceURL in groupedItems.map { it.sourceURL } || feedItem.sourceURL in ungroupedItems.map { it.sourceURL }

	@Synchronized
	fun setPages(newPages: List<Group>) {
		groupedItems = newPages.flatMap { it.items }.toSet()
		currentPages = newPages
		// Example: with no pages, coerceAtMost(-1) then coerceAtLeast(0) gives 0.
		pageIndex = pageIndex.coerceAtMost(currentPages.size - 1).coerceAtLeast(0)

		// The lambda reads currentPages when it runs, so the callback receives the newest list,
		// not the one set here.
		FlipboardManager.instance.postToMainThread { onPagesChanged(currentPages) }
		// May now reset the ad manager if this list added the first regular page.
		resetPlacedAd()
	}

	@Synchronized
	private fun addAdGroup(holder: AdManager2.AdHolder) {
		// The group is inserted at holder.ad.page, which must be at most the current page count.
		logDebug { "Adding the group on ${holder.ad.page}, current page is $pageIndex" }
		val group = FileCacheHelper.createAdGroup(section, holder)
		if (firstAdPage < 0) {
			firstAdPage = holder.ad.page
		}
		setPages(currentPages.toMutableList().apply { add(holder.ad.page, group) })
	}

	@Synchronized
	internal fun fillPages(minCount: Int) {

		// A numbered section that is still loading waits until a whole numbered page of items is
		// available.
		if (!section.isLoaded() && section.meta.numbered &&
			ungroupedItems.size < FileCacheHelper.numberedPageTemplate().numberOfItems
		) return

		var groups = if (needsRebuild) emptyList() else currentPages
		// Enough when minCount pages lie at or after pageIndex, or nothing is left to group.
		// Example: pageIndex 4, minCount 3 and 7 groups are enough.
		fun hasSufficientTiles() = groups.size - pageIndex >= minCount || buildPageItems().isEmpty()
		// While the favorite cover is enabled but missing, this call only tries to build the
		// cover; the next call builds the pages.
		if (favoriteCoverEnabled && !groups.isFavoriteCoverFirst()) {
			if (viewWidth > 0 && viewHeight > 0) {
				val coverGroup = buildFavoriteCover(replaceExisting = false)
				if (coverGroup != null) {
					groups = groups.toMutableList().apply { add(0, coverGroup) }
				}
			}
		} else {
			while (!hasSufficientTiles() && viewWidth > 0 && viewHeight > 0) {
				// The first remaining item decides whether a companion ad page and a group page
				// are made.
				val item = buildPageItems().first()
				var companionGroup: Group? = null
				val flintAd = item.flintAd
				val topAd = flintAd?.companion_ads?.firstOrNull()
				// A companion ad shown outside the carousel becomes its own ad page. Index -2
				// places it before the item's pages; otherwise it follows them.
				if (flintAd != null && topAd?.companion_ad != null && topAd.isOutsideCarousel) {
					val adGroup = FileCacheHelper.createAdGroup(
						section,
						AdManager2.AdHolder(
							topAd.companion_ad,
							flintAd.getBestAssetToDisplay(
								viewWidth,
								viewHeight,
								false
							)
						)
					)
					if (topAd.index == -2) {
						groups = groups + adGroup
					} else {
						companionGroup = adGroup
					}
				}

				if (item.isGroup) {
					groups = when {
						// A storyboard group takes one full page; other group items are laid out
						// over as many pages as FileCacheHelper returns.
						item.isStoryBoard() -> (groups + Group(section, FileCacheHelper.fullPageTemplate(), item, Group.Type.REGULAR)) - topPlaceholder
						else -> (groups + FileCacheHelper.createGroupsForGroupItem(section, item, groups.filter { it.pageType == Group.Type.REGULAR }, viewWidth, viewHeight)) - topPlaceholder
					}
					setUngroupedItems(ungroupedItems.drop(1))
				} else {

					// The first content page of a profile or topic section is shorter by the
					// estimated header height.
					val isFirstItem = groups.filterNot { it == topPlaceholder || it == bottomPlaceholder }.isEmpty()
					val isProfileFirstPage = section.isProfile() && isFirstItem
					val isTopicFirstPage = section.isTopic() && isFirstItem

					val cumulativePageHeight = when {
						isProfileFirstPage -> viewHeight - FlipboardManager.instance.resources.getDimensionPixelSize(R.dimen.profile_header_estimated_height)
						isTopicFirstPage -> viewHeight - FlipboardManager.instance.resources.getDimensionPixelSize(R.dimen.topic_header_estimated_height)
						else -> viewHeight
					}

					val (composedGroup, usedItems) = FileCacheHelper.createNextGroup(
						section,
						buildPageItems(),
						groups.filter { it.pageType == Group.Type.REGULAR },
						ArrayList(),
						viewWidth,
						cumulativePageHeight,
						false
					)

					if (composedGroup != null) {
						groups = (groups + composedGroup) - topPlaceholder
					}

					// Used items are removed even when no group was composed.
					setUngroupedItems(ungroupedItems - usedItems)
				}

				if (companionGroup != null) {
					groups = groups + companionGroup
				}

				synchronized(this@SectionPaginator) {
					// Prefers a collection anchored to this item or to no item, then one whose
					// anchor already sits on a built page.
					val lastClusterAnchor = sponsoredAds.firstOrNull {
						it.anchorItem === item || it.anchorItem == null
					} ?: sponsoredAds.firstOrNull { ad ->
						currentPages.any { ad.anchorItem in it.items }
					}

					// Example: firstAdPage 3 and 4 minimum pages between ads need at least 7
					// groups before the collection is placed.
					if (lastClusterAnchor != null && firstAdPage > 0 &&
						groups.size >= firstAdPage + adManager.getMinPagesBetweenAds(section)
					) {
						groups = groups + lastClusterAnchor.collectionGroups + lastClusterAnchor.adGroup
						val companionHolder = lastClusterAnchor.adGroup.items.first().adHolder
						// The companion ad's page becomes its final index, the last group, before
						// it is reported to the ad manager.
						companionHolder?.ad?.page = groups.size - 1
						adManager.onAdPlaced(companionHolder)
						sponsoredAds = sponsoredAds - lastClusterAnchor
						if (isCompanionToastEnabled) activityProvider()?.let {
							ToastHelper.showToast(it, "Placing the sponsored collection with companion ad. Collection title ${item.title}")
						}
					}
				}
			}
		}


		if (section.isLoaded()) {
			// The end page is added once the section is loaded and at the end of its feed, or
			// holds nothing but section covers.
			if (section.isEndOfFeed() || section.items.none { !it.isSectionCover }) {
				if (groups.lastOrNull() != bottomPlaceholder) {
					val hasSectionCover = !favoriteCoverEnabled && section.items.any { it.isSectionCover }
					val hasRegularPage = hasSectionCover && groups.any { it.pageType == Group.Type.REGULAR }

					// with a section cover, the end page is only added once a regular page exists
					if (!hasSectionCover || hasRegularPage) groups = (groups - bottomPlaceholder) + bottomPlaceholder
				}
			}
		}

		// While rebuilding, an empty result keeps the old pages and the flag, so the next call
		// tries again.
		if (needsRebuild) {
			if (groups.isNotEmpty()) {
				setPages(groups)
				needsRebuild = false
			}
		} else if (currentPages !== groups) {
			setPages(groups)
		}
	}

	/**
	 * Inserts each new item. The first one, when the favorite cover is enabled, rebuilds the first
	 * page, replacing an existing cover only if there is one. The flag lives per returned stream.
	 */
	private fun Observable<Section.SectionItemEvent>.trackNewItems(): Observable<Section.SectionItemEvent> {
		var newItemReceived = false
		return doOnNext { event ->
			if (event is Section.SectionItemEvent.NewItem) {
				insertItem(event.item)
				if (favoriteCoverEnabled && !newItemReceived) {
					newItemReceived = true
					replaceFirstPage(hasFavoriteCover())
				}
			}
		}
	}

	/** Whether the item goes on the pages: section covers are dropped when skipSectionCover is set. */
	private fun isPageItem(item: FeedItem) = FeedItemFilter.isSupported(item) && (!skipSectionCover || !item.isSectionCover)

	@Synchronized
	internal fun insertItem(item: FeedItem) {
		// Items that are unsupported, or section covers when skipSectionCover is set, are ignored.
		if (isPageItem(item)) {
			setUngroupedItems(ungroupedItems + item)

			placeAdInSequence()
			fillPages(if (FlipboardManager.instance.isTablet) 5 else 3)

			placeFullPageAd()
		}
	}

	@Synchronized
	internal fun fetchMoreItems(pageIndex: Int) {
		// At the end of the feed the loading page gives way to the end page.
		if (section.isEndOfFeed()) {
			if (currentPages.contains(topPlaceholder)) setPages(currentPages - topPlaceholder)

			if (!currentPages.contains(bottomPlaceholder)) {
				setPages(currentPages + bottomPlaceholder)
			}
		} else if (ungroupedItems.size < 10 && currentPages.size - pageIndex < 5) {
			if (section.canFetchMore() && !section.isLoaded()) {
				logDebug { "Fetching more" }
				FeedUpdater.loadMoreItems(section)
				// When a fetch is running, the loading page is appended if it is missing.
				if (section.isFetching()) {
					ensureFavoriteCover()
				}
			}
		}
	}

	private fun maybeInsertFollowPage(pageIndex: Int) {
		synchronized(this) {
			// Only when landing on page index 6; the page goes in at index 7 if at least 4
			// recommended sections are not followed.
			if (!followInjected && pageIndex + 1 == 7) {
				val lacking = section.recommendations
					.filterNot {
						FlipboardManager.instance.user
							.getSection(it.sectionId)?.isFollowed() == true
					}

				if (lacking.size >= 4) {

					logDebug { "Placing follow page" }

					val group = FileCacheHelper.createFollowDiscoveryGroup(section)

					setPages(currentPages.toMutableList().apply { add(7, group) })

					followInjected = true
				}
			}
		}
	}

	/**
	 * Sets the ungroupedItems list, guaranteeing validity.
	 */
	private fun setUngroupedItems(newItems: List<FeedItem>) {
		synchronized(this) {
			// distinct() keeps the first occurrence of each equal item.
			val rebuiltList = newItems.distinct()

			// If there are any duplicates generated, we can find it out here by checking if the
			// distinct is not of the same size.
			val dupeCount = newItems.size - rebuiltList.size
			if (dupeCount > 0) {
				CrashReporter.reportCrash(
					IllegalStateException("Duplicate ungrouped items in paginator"),
					"There were $dupeCount duplicate items. Section is ${section.sectionId}"
				)
			}

			if (!needsRebuild) {
				// true: non-ad items that are already grouped
				val partitioned = rebuiltList.groupByTo(ArrayMap<Boolean, MutableList<FeedItem>>()) {
					it.flintAd == null && it in groupedItems
				}
				val validItems: List<FeedItem> = partitioned[false] ?: emptyList()
				val invalidItems: List<FeedItem> = partitioned[true] ?: emptyList()

				if (invalidItems.isNotEmpty()) {
					invalidItems.forEach {
						Crashlytics.log("Duplicate item: ${JsonSerializationWrapper.toJson(it)}"
						)
						it.flintAd?.let { ad ->
							Crashlytics.log("Ad for dupe: $ad")
						}
					}
					CrashReporter.reportCrash(
						IllegalStateException("Ungrouped items in paginator that were already grouped"),
						"There were ${invalidItems.size} duplicate items. Section is ${section.sectionId}"
					)
				}

				// Items that already sit on a page are dropped unless they carry a flintAd.
				ungroupedItems = validItems

			} else {
				ungroupedItems = rebuiltList
			}
		}
	}

	/**
	 * Returns true only when the loading page was appended.
	 */
	fun ensureFavoriteCover(): Boolean {
		if (!currentPages.contains(topPlaceholder)) {
			setPages(currentPages.plusElement(topPlaceholder))
			return true
		} else {
			return false
		}
	}

	fun onPageLanded(i: Int) {
		logDebug { "Landed on page $i" }

		currentPages.getOrNull(i)?.let { grp ->

			val ad = (grp.ad?.ad) ?: grp.items.firstOrNull { it.flintAd != null }?.flintAd ?: grp.franchiseMeta?.item?.flintAd
			logDebug { "Ad here: ${ad?.ad_id}" }

			// The callback places a full page ad only if the user is still on that page.
			adManager.onPageShown(i, ad, grp.items.size, null) { _ ->
				if (pageIndex == i) placeFullPageAd()
			}
		}

		placeFullPageAd()

		// The follow page is considered only after the configured interval, in seconds, since it
		// was last shown.
		if (System.currentTimeMillis() > section.meta.lastShownFollowDiscoveryTimeMillis + TimeUnit.SECONDS.toMillis(
				AppConfig.current().followDiscoveryInjectionMinimumRefreshInterval
			)) {
			maybeInsertFollowPage(i)
		}

		fillPages(if (FlipboardManager.instance.isTablet) 5 else 3)

		// Sent once, when landing on the last page with no ungrouped items left in a feed that is
		// not special.
		if (!endOfFeedReported && i == currentPages.size - 1) {
			if (ungroupedItems.isEmpty() && !section.isSpecialFeed()) {
				UsageEventTracker.create(UsageEvent.EventCategory.general, UsageEvent.EventAction.end_of_feed, section).apply {
					set(UsageEvent.CommonEventData.page_num, currentPages.size)
					if (section.feedType == "board" && section.meta.getRootTopic() != null) {
						set(UsageEvent.CommonEventData.section_id, section.meta.getRootTopic())
					}
					set(UsageEvent.CommonEventData.method, if (section.needsTapToReload()) "tap_to_reload" else "never_load_more")
					set(UsageEvent.CommonEventData.number_items, FlipboardManager.instance.user.sections.count {
						// number_items counts the user's sections that are not system sections.
						!it.isSystemSection()
					})
					set(UsageEvent.CommonEventData.tap_count, section.items.size)
				}.submit()
				endOfFeedReported = true
			}
		}
	}

	@Synchronized
	private fun onAdReceived(holder: AdManager2.AdHolder) {
		logDebug { "Got ad: $holder.ad" }
		// The holder is stored on the main thread later, and is placed at the next page change or
		// item insert.
		FlipboardManager.instance.postToMainThread { this.adHolder = holder }
	}

	@Synchronized
	internal fun replaceFirstPage(replaceExisting: Boolean) {
		val group = buildFavoriteCover(replaceExisting)
		if (group != null) {
			// Page 0 is replaced by the new group.
			setPages(currentPages.toMutableList().apply { set(0, group) })
		}
	}

	fun setViewSize(width: Int, height: Int) {
		if (viewWidth != width || viewHeight != height) {
			viewWidth = width
			viewHeight = height
			// An empty observable completes at once on the main thread, so the rebuild runs there
			// after this call returns.
			Observable.empty<Any>().observeMain().doOnComplete(Action { rebuildPages() }).subscribe()
		}
	}

	/**
	 * Lays out every item again: those on the pages of items, the section's (a cover's too), and
	 * those a fetch still going on has brought so far (the section's list is replaced at its end, so
	 * what such a fetch already put on pages stands only there).
	 */
	@Synchronized
	private fun rebuildPages() {
		needsRebuild = true
		val placed = currentPages.filter { it.pageType == Group.Type.REGULAR }.flatMap { it.items }
		// The new pages start from the first: the old ones no longer hide their items from it.
		if (placed.isNotEmpty()) currentPages = listOf(topPlaceholder)
		// Placed items come first, so the rebuilt pages keep their order; duplicates and items
		// that do not belong on pages are dropped.
		setUngroupedItems((placed + section.items + ungroupedItems).distinct().filter(::isPageItem))
		fillPages()
	}

	fun restoreState(bundle: Bundle?) {
		synchronized(this) {
			// Without an activity nothing is restored or subscribed.
			val activity = activityProvider() ?: return

			val pageGroups: List<Group>? = bundle?.getParcelableArrayList<Group>("grouped_items")?.let { groups ->
				section.prepareForRestore()
				// Groups whose item count no longer fills their template are dropped.
				groups.filter { it.items.size == it.template.numberOfItems }
			}

			if (pageGroups != null) {
				setPages(pageGroups)

				bundle?.getStringArrayList("ungrouped_item_ids")?.let { ids ->
					setUngroupedItems(
						ids.mapNotNull { section.findItemById(it) }
					)
				}
			} else {
				// On a fresh start the only page is the loading page.
				setPages(listOf(topPlaceholder))
			}

			adsNeedInit = true

			var itemsObservable = section.itemEventBus.events()
			// The cache is used on a fresh start when the section is not fetching and either it
			// was updated under 15 minutes ago (1000 * 60 * 15 = 900000 ms) or there is no
			// network.
			val canUseCache = bundle == null && !section.isFetching()
				&& (System.currentTimeMillis() - section.lastUpdateTime < 1000 * 60 * 15
				|| !FlipboardManager.instance.networkManager2.isConnected())

			// A forced update happens only on a fresh start. A restored state keeps its pages. It
			// starts once the items are listened to, so none of them arrives unheard.
			val forceUpdate = !canUseCache && !section.isLocal() && bundle == null
			if (!canUseCache && !section.isLocal()) {
				logDebug { "Not using cached items" }
			} else {
				logDebug { "Trying to use cached items" }
				val existingItems = section.existingItems
					.trackNewItems()
					.filter { it is Section.SectionItemEvent.NewItem }
				var isFirstItem = true
				val cachedItems = existingItems.doOnNext {
					if (isFirstItem) {
						isFirstItem = false
						source = "cache"
					}
				}
				// Cached items reach the pages only through trackNewItems' side effects;
				// ignoreElements passes on just their completion, so SectionItemEventHandler never
				// sees them.
				itemsObservable = itemsObservable.mergeWith(
					cachedItems.ignoreElements().toObservable<Section.SectionItemEvent>()
				)
			}

			// The subscription is tied to the activity's lifecycle and kept so destroy can dispose
			// it.
			loadSubscription = LifecycleBinder.bind(
				itemsObservable.doOnNext(SectionItemEventHandler(this, Ref.BooleanRef())),
				activity
			)
				.subscribe()
			if (forceUpdate) FeedUpdater.updateFeed(section, true)
		}
	}

	internal fun loadSimilarArticles(query: String, event: Section.SectionItemEvent.NewItem) {
		val activity = activityProvider() ?: return
		val observable = SimilarArticleFetcher.fetch(
			section,
			query,
			UnitConversion.pxToDp(viewWidth, activity),
			UnitConversion.pxToDp(viewHeight, activity)
		)
			.subscribeIoObserveMain()
			.doOnNext { result -> similarArticleHandler.onSimilarArticlesLoaded(event, result) }
			.doOnError(Consumer<Throwable> { error -> similarArticleHandler.onSimilarArticlesFailed(event, error) })
			.doFinally(Action { adSubscription = null })
		val observer = SimpleObserver<Any>()
		observable.subscribe(observer)
		// The observer is kept so destroy can dispose it; doFinally clears it when the load ends.
		adSubscription = observer
	}

	@Synchronized
	fun insertItemAfterCurrent(insertedItem: FeedItem) {
		// the page right after the current one is skipped when it holds an ad
		var index = pageIndex + 1

		if (index < currentPages.size) {
			if (currentPages[index].pageType != Group.Type.AD) {
				if (currentPages[index].items?.firstOrNull()?.flintAd != null) {
					index++
				}
			} else {
				index++
			}
		}

		val newGroup = Group(section, FileCacheHelper.fullPageTemplate(), insertedItem, Group.Type.REGULAR)
		setPages(currentPages.toMutableList().apply { add(index, newGroup) })
	}

	fun hideItem(id: String) {
		synchronized(this) {
			// Drops every page whose franchise item has this id, then refills.
			setPages(currentPages.filter { id != it.franchiseMeta?.item?.id })
			fillPages(if (FlipboardManager.instance.isTablet) 5 else 3)

			activityProvider()?.let {
				ToastHelper.showToast(it, it.getString(R.string.hidden_item_text_hidden))
			}
		}
	}


	fun removeAdGroup(group: Group) {
		synchronized(this) {
			val index = currentPages.indexOf(group)
			// Only pages before the current one are touched. Example: pageIndex 5 allows indices
			// 0..4.
			if (index < 0 || pageIndex - 1 < index) {
				return
			}
			if (group.items.any { it.isAdWithWebView }) {
				FlipboardManager.instance.crashInfo.breadcrumbs
					.add("Removing ad after flipping away. Group has ${group.items.size} items")

				// A page holding only the ad disappears; otherwise the other items are laid out
				// again on a template for their count.
				if (group.items.size == 1) {
					setPages(currentPages - group)
				} else {
					val normalItems = group.items.filterNot { it.isAdWithWebView }

					val template = FlipboardManager.instance.pageTemplates
						.find { it.numberOfItems == normalItems.size }
					if (template != null) {
						setPages(currentPages.map {
							if (it === group) Group(section, template, normalItems, group.pagebox, true, viewWidth, viewHeight, false)
							else it
						})
					} else {
						CrashReporter.reportCrash(IllegalStateException("Couldn't find template for group with ${normalItems.size} items"))
						setPages(currentPages - group)
					}
				}

				// Web view ads of the removed group are released whether the page was dropped or
				// rebuilt.
				group.items.filter { it.isAdWithWebView }
					.mapNotNull { it.adHolder }
					.forEach { WebAdCleaner.release(it) }
			}
		}
	}

	/** True while the pages are built again from the items of a new fetch. */
	internal var isNeedsRebuild: Boolean
		get() = needsRebuild
		set(value) {
			needsRebuild = value
		}

	internal val isFavoriteCoverEnabled get() = favoriteCoverEnabled

	/** Set once a preselected first item was opened, so it opens only once. */
	internal var isAdLoaded: Boolean
		get() = adLoaded
		set(value) {
			adLoaded = value
		}

	/**
	 * Looks 5 pages ahead on tablets and 3 on phones.
	 */
	internal fun fillPages() = fillPages(if (FlipboardManager.instance.isTablet) 5 else 3)

	/** The density the pages were laid out with. */
	private var laidOutProminence: String? = section.prominenceOverrideType

	/** Lays the section's items out again when its density changed since they were laid out. */
	@Synchronized
	internal fun relayoutIfDensityChanged() {
		// Nothing happens while the section's density is the one last laid out.
		if (section.prominenceOverrideType == laidOutProminence) return
		laidOutProminence = section.prominenceOverrideType
		rebuildPages()
	}

	/**
	 * A sponsored collection comes with a companion ad from its DFP unit: with the ad, the
	 * collection's pages and the ad's page are placed together ([SponsoredCollectionPlacer]);
	 * without it, the collection is left out ([DfpErrorHandler]).
	 */
	internal fun handleNewItem(dfpUnitId: String, event: Section.SectionItemEvent.NewItem) {
		// Without an activity the item is inserted as an ordinary one. take(1) uses only the first
		// ad result.
		val activity = activityProvider() ?: return insertItem(event.item)
		NativeAdHelper.createDfpRedirectAd(section, dfpUnitId, UnitConversion.pxToDp(viewWidth, activity), UnitConversion.pxToDp(viewHeight, activity))
			.take(1)
			.subscribe(SponsoredCollectionPlacer(this, event), DfpErrorHandler(this, event))
	}

	companion object {
		/** An ad arrived for the paginator (AdHolderConsumer). */
		internal fun onAdReceived(owner: SectionPaginator, holder: AdManager2.AdHolder) = owner.onAdReceived(holder)

		/**
		 * Eligible items are supported posts from sources the user has not muted.
		 */
		fun isEligibleItem(item: FeedItem) =
			item.isPost && FeedItemFilter.isSupported(item) && !FlipboardManager.instance.user.isMuted(item)
	}
}
