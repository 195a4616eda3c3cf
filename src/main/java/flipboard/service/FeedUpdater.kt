/*
 * Fetches feed content from the server and streams it into sections, either as a full refresh of
 * one or more sections or as the next page of a single section. refreshSections sends the IDs of
 * items already shown and parses the line-by-line response into FeedItems. Each item passes
 * through shared filter stages and is then routed by remote ID to a per-section subscription,
 * which hands it to processFeedItem. A section is marked in progress before its request, and
 * processFeedItem clears that mark on the section's end-of-stream item. canUpdateSection decides
 * which sections may start a request, and the synchronized counter gives every request an ID that
 * tags its log lines.
 */
package flipboard.service

import android.util.Log

import app.experiments.ExperimentManager
import app.json.GsonHelper
import app.json.JsonIterator
import app.util.ChangeObserver
import app.util.UrlEncoding
import app.util.containsCharSequence
import flipboard.toolbox.rx.ObserverAdapter
import app.util.isNotNullOrEmpty
import app.ui.subscribeOnComputation
import app.ui.subscribeOnIo
import flipboard.gui.section.GalleryGrouping
import flipboard.io.ItemCache
import flipboard.model.FeedItem
import flipboard.model.FeedSection
import flipboard.model.Invite
import flipboard.model.TocSection
import flipboard.model.UserServices
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FlipLogger
import flipboard.util.NativeAdHelper
import io.reactivex.Observable
import kotlin.jvm.internal.Ref
import okhttp3.MediaType
import okhttp3.RequestBody
import okhttp3.ResponseBody
import retrofit2.HttpException

import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException

import javax.net.ssl.SSLException

/**
 * Singleton holding the fetch logic; its helper stage classes call back into it through the
 * internal and instance members.
 */
object FeedUpdater {
    /**
     * All debug output from both fetch paths goes through this logger and is printed only while it
     * is enabled.
     */
    private val logger: FlipLogger = FlipLogger.getLogger("updateFeed")
    internal val updateFeedLogger: FlipLogger get() = logger
    /** Helper classes of the update chains reach this object through this name. */
    val instance: FeedUpdater get() = this

    /**
     * Content type of the body that refreshSections builds from the item references.
     */
    private val formMediaType: MediaType? = MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8")

    /**
     * Each call to nextRequestId returns the current value and then increments it, so consecutive
     * requests get consecutive IDs starting from this value.
     */
    private var requestCounter: Long = 1337L

    /**
     * Locks the object so two threads starting requests at once can never receive the same ID.
     */
    @Synchronized
    private fun nextRequestId(): Long = requestCounter++

    private val initialItemCount: Int
        get() = AppConfig.instance.feedFetchInitialItemCount

    /**
     * Page size of a load-more request, read from AppConfig at each use, so a config change
     * applies to the next request.
     */
    private val loadMoreItemCount: Int
        get() = AppConfig.instance.feedFetchLoadMoreItemCount

    /**
     * Writes [message] to the debug log when the update logger is enabled.
     */
    private inline fun debug(message: () -> String) {
        // A local copy keeps the enabled check and the tag choice on the same logger.
        val log: FlipLogger = logger
        // Since debug is inline and the message is a lambda, the string is only built when logging
        // is on.
        if (log.isEnabled) {
            // The main logger logs under the bare tag; any other logger appends ": " and its name,
            // as in "tag: updateFeed".
            Log.d(if (log === FlipLogger.main) FlipLogger.tag else FlipLogger.tag + ": " + log.name, message())
        }
    }

    /**
     * Refreshes one section through refreshSections. A limit of -1 means the configured initial
     * count, and the result is false when the refresh was skipped.
     */
    @JvmStatic
    @JvmOverloads
    fun refreshSection(section: Section, wasAutoRefresh: Boolean, limit: Int = -1, hiddenSections: List<Section>? = null, extraParams: Map<String, Any> = emptyMap(), canUseCache: Boolean = false): Boolean {
        return refreshSections(listOf(section), wasAutoRefresh, limit, hiddenSections, extraParams, null, canUseCache)
    }

    /** Fetches the section's feed; [force] makes it a refresh the user asked for. */
    @JvmStatic
    fun updateFeed(section: Section, force: Boolean): Boolean = refreshSection(section, !force)

    /**
     * The widget's refresh of its section. It counts as a request in flight while it runs, like a
     * refresh that may use the cache (see CacheLoadHandler).
     */
    fun refreshSection(section: Section, wasAutoRefresh: Boolean, fromWidget: Boolean): Boolean {
        // The widget flag becomes canUseCache, which is handed to CacheLoadHandler and
        // RefreshEndRunnable.
        return refreshSection(section, wasAutoRefresh, canUseCache = fromWidget)
    }

    /**
     * Starts one shared request for every eligible section. Returns true once the request is
     * started, not when it succeeds, and false when an auto refresh is blocked by on-demand mobile
     * data or when no section passes canUpdateSection.
     */
    @JvmStatic
    @JvmOverloads
    fun refreshSections(sectionsToUpdate: Collection<Section>, wasAutoRefresh: Boolean, limit: Int = -1, hiddenSections: List<Section>? = null, extraParams: Map<String, Any> = emptyMap(), observer: ChangeObserver<Section, Section.Message, Any>? = null, canUseCache: Boolean = false): Boolean {
        val requestId: Long = nextRequestId()
        debug { "[$requestId] >> REFRESH BEGIN" }

        // Only automatic refreshes are blocked here; a refresh the user asked for still goes out
        // on mobile data.
        if (wasAutoRefresh && FlipboardManager.instance.networkManager2.isMobileDataOnDemand()) {
            debug { "[$requestId] << REFRESH END (aborted, mobile data usage set to 'on-demand')" }
            return false
        }

        val sections: MutableList<Section> = ArrayList()
        for (section: Section in sectionsToUpdate) {
            // loadingMore is false here, so the end-of-feed check in canUpdateSection does not
            // apply to a refresh.
            if (canUpdateSection(requestId, section, false)) {
                sections.add(section)
            }
        }

        if (sections.isEmpty()) {
            debug { "[$requestId] << REFRESH END (no sections to refresh)" }
            return false
        }

        // Keyed by override remote ID. Two sections with the same ID keep only the later one, so
        // only that section is marked in progress and refreshed. Insertion order is kept for the
        // ID list.
        val remoteIds: LinkedHashMap<String?, Section> = LinkedHashMap()
        for (section: Section in sections) {
            remoteIds[section.overrideRemoteId] = section
        }

        // Comma-joined remote IDs in map order, for example "a,b" for two sections.
        val hiddenSectionIds: String = remoteIds.keys.joinToString(",")
        // Any negative limit falls back to the configured count. For example, limit -1 with a
        // config value of 10 gives 10, while a limit of 0 stays 0.
        val initialItems: Int = if (limit < 0) initialItemCount else limit
        // Null when there are no hidden sections, so no suggested topic IDs are sent.
        val suggestedTopicIds: String? = hiddenSections?.joinToString(",", transform = RemoteIdMapper)

        // Collects, for each section, its first initialItems items that have an ID. With
        // initialItems 3 and items [A, no-ID, B, C, D], it takes A, B and C. An ID shared across
        // sections appears only once.
        val abbreviatedMap: LinkedHashMap<String, FeedItem> = LinkedHashMap()
        for (section: Section in remoteIds.values) {
            debug { "[$requestId]     [${section.displayTitle}] refreshing section, wasAutoRefresh: $wasAutoRefresh, limit: $initialItems, remote ID: ${section.overrideRemoteId}" }
            // The observer is attached before the in-progress flag is set, so it also receives the
            // messages of this refresh.
            if (observer != null) {
                section.addObserver(observer)
            }
            section.synthetic = false
            // While this flag is set, canUpdateSection rejects any other request for the section.
            section.setInProgress(true)
            val items: MutableList<FeedItem> = ArrayList()
            for (item: FeedItem in section.items) {
                if (item.id != null) {
                    items.add(item)
                }
            }
            for (item: FeedItem in items.take(initialItems)) {
                abbreviatedMap[item.id!!] = item
            }
        }

        // Builds "item=<a>&item=<b>". The empty check matters because joinToString would still
        // emit its "item=" prefix for an empty list, whereas this sends an empty body.
        val itemReference: ByteArray = if (!abbreviatedMap.isEmpty()) {
            abbreviatedMap.values.joinToString("&item=", "item=", transform = ItemParamEncoder).toByteArray(Charsets.UTF_8)
        } else {
            ByteArray(0)
        }
        val mediaBody: RequestBody = RequestBody.create(formMediaType, itemReference)

        val options = SectionFetchOptions()

        val responseBody: Observable<ResponseBody> = FlipboardManager.instance.flapClient.api.refreshFeeds(hiddenSectionIds, wasAutoRefresh, initialItems, suggestedTopicIds, extraParams, mediaBody)
        // The single response is parsed once and run through the shared stages, which receive the
        // abbreviated-item map and the request options. publish() turns the chain into a
        // connectable stream, so the whole chain, including SectionUpdateTask and
        // RefreshEndRunnable, runs once for all sections, and nothing happens until connect().
        val feedItems = responseBody.subscribeOnIo().flatMap(ResponseBodyToFeedItems)
                .map(AbbreviatedItemResolver(abbreviatedMap, requestId))
                .filter(SectionItemIdFilter<FeedItem>(requestId))
                .doOnSubscribe(CacheLoadHandler(canUseCache))
                .takeUntil(SectionItemFilter<FeedItem>(requestId))
                .filter(ExcludedItemFilter<FeedItem>(requestId, options))
                .doOnComplete(SectionUpdateTask(requestId, options))
                .doFinally(RefreshEndRunnable(requestId, canUseCache))
                .publish()
        // One subscription per section. SectionRemoteIdFilter passes only the items whose key
        // matches this section.
        for ((key: String?, section: Section) in remoteIds) {
            // Captured before the end-of-stream item swaps section.items for the newly collected
            // list.
            val abbreviatedItems = section.items
            // Starts empty with room for initialItems and is marked as a refresh, so the section's
            // items end up being only what this response delivers.
            val likeFailureMessages = LikeFailureMessages(ArrayList(initialItems), true)
            feedItems.filter(SectionRemoteIdFilter(key))
                    .doOnSubscribe(FetchTriggerConsumer<FeedItem>(requestId, section))
                    .doOnNext(FetchStartedConsumer<FeedItem>(Ref.BooleanRef().apply { element = true }, requestId, section))
                    .doOnNext(FeedItemSectionConsumer(requestId, section, likeFailureMessages))
                    .doOnComplete(SectionRefreshRunnable(initialItems, section, wasAutoRefresh, abbreviatedItems))
                    .doOnError(RefreshErrorHandler(requestId, section, wasAutoRefresh, initialItems, key, hiddenSectionIds, likeFailureMessages))
                    .doFinally(SectionRefreshFinisher(section, likeFailureMessages))
                    .subscribe(ObserverAdapter())
        }

        // Connecting only after every section has subscribed keeps early items from being emitted
        // before their section's subscriber is attached, since a published stream does not replay
        // them.
        feedItems.connect()
        return true
    }

    /** Loads the page after [pageKey], for a partner app whose request sends [extraParams]. */
    @JvmStatic
    fun fetchNextPage(section: Section, pageKey: String?, extraParams: Map<String, String>) = loadMoreItems(section, pageKey, extraParams)

    /**
     * Fetches the next page of one section, by default from its stored nextPageKey. It returns
     * nothing and stops early, with only a log line, when it cannot proceed.
     */
    @JvmStatic
    @JvmOverloads
    fun loadMoreItems(section: Section, pageKey: String? = section.nextPageKey, extraParams: Map<String, Any> = emptyMap()) {
        val requestId: Long = nextRequestId()
        debug { "[$requestId] >> LOAD-MORE BEGIN" }

        // A null or blank key means there is no next page to request.
        if (pageKey == null || pageKey.isBlank()) {
            debug { "[$requestId] << LOAD-MORE END (aborted, pageKey is null or blank)" }
            return
        }

        // The server has asked for a full refresh, so paging on stale content is refused.
        if (section.isRefreshRequired) {
            debug { "[$requestId] << LOAD-MORE END (aborted, section refresh is required by server)" }
            return
        }

        if (canUpdateSection(requestId, section, true)) {
            debug { "[$requestId]     [${section.displayTitle}] loading more for section, pageKey: $pageKey, remote ID: ${section.overrideRemoteId}" }
            section.synthetic = false
            section.setInProgress(true)
            val count: Int = loadMoreItemCount
            // The encoded key is sent in the request and also passed to FeedLoadErrorHandler.
            val loadMorePageKey: String = UrlEncoding.encode(pageKey)
            val options = SectionFetchOptions()
            // Seeded with a copy of the current items and marked as not a refresh. On
            // end-of-stream, section.items becomes the old items followed by the new ones, and
            // hasNewItems is left untouched.
            val litems = LikeFailureMessages(section.items.toMutableList(), false)

            val response: Observable<ResponseBody> = FlipboardManager.instance.flapClient.api.loadMoreForFeed(section.overrideRemoteId, count, loadMorePageKey, extraParams)
            // Unlike a refresh, this stream has a single subscriber, so it starts at subscribe()
            // without publish or connect.
            response.subscribeOnIo()
                .flatMap(FeedItemResponseMapper)
                .filter(FeedItemIdFilter(requestId))
                .takeUntil(FeedItemIdMatcher(requestId))
                .filter(ExcludeFeedItemFilter(requestId, options))
                .doOnSubscribe(FetchTriggeredConsumer(requestId, section))
                .doOnNext(FetchStartedListener<FeedItem>(Ref.BooleanRef().apply { element = true }, requestId, section))
                .doOnNext(FeedItemSaver(requestId, section, litems))
                .doOnComplete(SectionUpdateTask(requestId, options))
                .doOnError(FeedLoadErrorHandler(requestId, section, count, loadMorePageKey, litems))
                .doFinally(LoadMoreCompleteAction(section, requestId, litems))
                .subscribe(ObserverAdapter())

            // Returning here skips the "no sections" log below, which is reached only when
            // canUpdateSection refused.
            return
        }

        debug { "[$requestId] << LOAD-MORE END (no sections to load more)" }
    }

    /**
     * Wraps GsonHelper's iterator over the body stream in an Observable, so items are decoded one
     * at a time as they are consumed, on the computation scheduler.
     */
    internal fun parseFeedItems(responseBody: ResponseBody): Observable<FeedItem> {
        val feedItems: JsonIterator<FeedItem> = GsonHelper.readLinesAs(responseBody.byteStream(), FeedItem::class.java)
        return Observable.create(IteratorItemSource(feedItems)).subscribeOnComputation()
    }

    /**
     * Checks run in order and the first match decides and is logged: synthetic sections, sections
     * already in progress, end of feed (load-more only), then a service account the user is not
     * logged in to. The account check applies only when the app has an account for the section's
     * service.
     */
    private fun canUpdateSection(requestId: Long, section: Section, loadingMore: Boolean): Boolean {
        val result: Boolean
        if (section.isSynthetic) {
            debug { "[$requestId]     [${section.displayTitle}] skipping section (section is synthetically created on the client; it should never be updated)" }
            result = false
        } else if (section.isInProgress()) {
            debug { "[$requestId]     [${section.displayTitle}] skipping section (another update request for this section is already in progress)" }
            result = false
        } else if (loadingMore && section.isLocalOnlyItem()) {
            debug { "[$requestId]     [${section.displayTitle}] skipping section (trying to load more items, but already reached end of feed)" }
            section.synthetic = false
            result = false
        } else if (FlipboardManager.instance.hasAccountForService(section.remoteId) && !FlipboardManager.instance.user.isLoggedInTo(section.remoteId)) {
            debug { "[$requestId]     [${section.displayTitle}] skipping section (not logged in to section's service account)" }
            result = false
        } else {
            result = true
        }
        return result
    }

    /**
     * HttpException counts too, so an HTTP error status is classed with failures to connect, time
     * out or negotiate SSL.
     */
    internal fun isNetworkError(e: Throwable) : Boolean {
        return e is HttpException || e is UnknownHostException || e is SocketException || e is SocketTimeoutException || e is SSLException
    }

    /**
     * Returns whether the item was a user-reset command; when it is, the whole manager is reset
     * before returning.
     */
    internal fun handleResetUser(requestId: Long, item: FeedItem): Boolean {
        val isReset: Boolean = item.type.containsCharSequence("meta") && item.action == "resetUser"
        if (isReset) {
            debug { "[$requestId]     resetting user" }
            FlipboardManager.instance.reset()
        }
        return isReset
    }

    /**
     * Reads what handleUserMetadata stored in options. A nonzero state revision takes precedence,
     * and only when it is 0 is a new user ID applied, and then only if the user reports one.
     */
    internal fun checkUserStateRevision(requestId: Long, options: SectionFetchOptions) {
        if (options.stateRevision != 0) {
            debug { "[$requestId]     checking for new user state revision" }
            FlipboardManager.instance.user.checkStateRevision(options.stateRevision.toLong())
        } else if (options.newUserId) {
            if (FlipboardManager.instance.user.hasNewUserId()) {
                debug { "[$requestId]     updating to new user ID in user state" }
                FlipboardManager.instance.user.applyStateChange(null)
            }
        }
    }

    /**
     * Returns whether the item was user metadata. If the user already has state revisions, it
     * records the revision and updates the services; otherwise it adopts a positive server user
     * ID. Experiments are saved in either case whenever user data is present.
     */
    internal fun handleUserMetadata(requestId: Long, item: FeedItem, options: SectionFetchOptions): Boolean {
        val isUserMetadata = item.isType("userMetadata")
        if (isUserMetadata) {
            debug { "[$requestId]     processing user meta data" }
            val user: UserServices? = item.user
            if (user != null) {
                if (FlipboardManager.instance.user.hasStateRevisions()) {
                    val stateRevisions = user.stateRevisions
                    if (stateRevisions != null) {
                        val userRevision: String? = stateRevisions.user
                        if (userRevision != null) {
                            // toInt throws NumberFormatException for a revision string that is not
                            // a plain integer.
                            options.stateRevision = userRevision.toInt()
                            debug { "[$requestId]     processing user meta data - discovered new user state revision" }
                        }
                    }
                    FlipboardManager.instance.user.updateServices(user.myServices, user.myReadLaterServices)
                } else if (user.userid > 0L) {
                    debug { "[$requestId]     processing user meta data - found new user ID: ${user.userid}" }
                    FlipboardManager.instance.user.setUserId(user.userid.toString())
                    options.newUserId = true
                }
                ExperimentManager.saveServerExperiments(user.experiments)
            }
        }
        return isUserMetadata
    }

    /**
     * Sorts each item into one of three kinds: meta items (invite, end-of-stream or section
     * metadata), sidebar items, and regular items collected into litems.
     */
    internal fun processFeedItem(requestId: Long, item: FeedItem, section: Section, loadingMore: Boolean, litems: LikeFailureMessages) {
        if (item.type.containsCharSequence("meta")) {
            val invite: Invite? = item.invite
            // Both the token and the target magazine are needed before the invite is reported and
            // posted.
            if (invite != null && invite.inviteToken != null && invite.magazineTarget != null) {
                debug { "[$requestId]     [${section.displayTitle}] processing magazine contributor invite" }
                UsageEvent.create(UsageEvent.EventAction.receive_contributor_invite, UsageEvent.EventCategory.general)
                    .set(UsageEvent.CommonEventData.section_id, section.remoteId)
                    .set(UsageEvent.CommonEventData.magazine_id, invite.magazineTarget)
                    .submit()
                section.postMessage(Section.Message.ACCEPT_INVITE, invite)
                section.publishChange(Section.SectionChanged.InviteToContribute(invite))
            }

            // The end-of-stream item closes this section's fetch.
            if (item.eos) {
                if (!loadingMore) {
                    section.readOnly = false
                }
                if (item.action != null) {
                    // With a relogin or refresh action, the items, page key and persist steps
                    // below are skipped; only the end-of-update steps further down still run.
                    if (item.action == "relogin") {
                        section.reset()
                        section.postMessage(Section.Message.RELOGIN, item.service)
                        section.isPartial = true
                    } else if (item.action == "refresh") {
                        section.readOnly = true
                    }
                } else {
                    section.meta.noItemsText = item.noItemsText
                    // On a refresh this keeps only the newly delivered items; on load-more it
                    // keeps the old items plus the new ones.
                    section.items = litems.items
                    // The end-of-stream item carries the key of the next page (none at the end).
                    section.setNextPageKey(item.nextPageKey)
                    // Any noItemStatus other than -1, or the never-load-more flag, marks the
                    // section as local-only.
                    if (item.neverLoadMore || item.noItemStatus != -1) {
                        section.localOnly = true
                        if (!section.hasItems()) {
                            section.tocItem = null
                        }
                    }
                    if (!loadingMore) {
                        section.loadedState = true
                    }
                    section.persist()
                }

                // Merges the item's key-values into the DFP ad unit's, with item values winning on
                // shared keys. This happens only when both maps exist.
                section.meta.adHints?.let {
                    NativeAdHelper.findDfpAdUnit(it)?.let { adUnit ->
                        adUnit.kvs?.let { unitKvs ->
                            item.kvs?.let { itemKvs ->
                                adUnit.kvs = unitKvs + itemKvs
                            }
                        }
                    }
                }

                // These steps run for every end-of-stream item, whatever its action. They clear
                // the in-progress mark so the section can be fetched again, and the events carry
                // whether this was a refresh or a load-more.
                section.finishUpdate()
                section.setInProgress(false)
                debug { "[$requestId]     [${section.displayTitle}] FETCH_ENDED (EOF = ${section.isEndOfFeed})" }
                section.itemEvents.post(Section.SectionItemEvent.FetchEnded(loadingMore))
                section.postMessage(Section.Message.END_UPDATE, !loadingMore)
                litems.isComplete = true
            } else {
                val feedSection: FeedSection? = item.section
                if (feedSection != null) {
                    val tocSection: TocSection = section.tocSection
                    // When the server's section ID differs from the TOC entry's, the cached items
                    // of the section are dropped.
                    if (tocSection.remoteid != feedSection.remoteid) {
                        ItemCache.clearSection(section)
                    }

                    FlipboardManager.instance.user.applyStateChange(SectionStateChanger(feedSection, tocSection, section, requestId, loadingMore))

                    // Every field is overwritten, even with null, except magazineVisibility, which
                    // changes only when the server sends a value.
                    section.meta.apply {
                        mastheadLogoLight = feedSection.mastheadLogoLight
                        mastheadLogoDark = feedSection.mastheadLogoDark
                        numbered = feedSection.enumerated
                        topicImage = feedSection.brick
                        magazineContributorsCanInviteOthers = feedSection.magazineContributorsCanInviteOthers
                        contentService = feedSection.contentService
                        partnerId = feedSection.partnerId
                        ecommerceCheckoutURL = feedSection.ecommerceCheckoutURL
                        campaignTarget = feedSection.campaignTarget
                        authorDisplayName = feedSection.authorDisplayName
                        authorUsername = feedSection.authorUsername
                        authorImage = feedSection.authorImage
                        magazineTarget = feedSection.magazineTarget
                        feedSection.magazineVisibility?.let {
                            magazineVisibility = it
                        }
                        canAddToFlipboard = feedSection.canAddToFlipboard
                        isMember = feedSection.isMember
                        authorDescription = feedSection.authorDescription
                        joinTarget = feedSection.joinTarget
                        profileSectionLink = feedSection.profileSectionLink
                        reason = feedSection.reason
                        sponsoredAuthor = feedSection.sponsoredAuthor
                        adHints = feedSection.adhints
                    }

                    section.setStyleFilter(feedSection.noContentDisplayStyle)
                    section.persist()
                    debug { "[$requestId]     [${section.displayTitle}] SECTION_METADATA_PROCESSED" }
                    section.itemEvents.post(Section.SectionItemEvent.MetadataProcessed(loadingMore))
                }
            }
        } else if (item.isSidebar) {
            debug { "[$requestId]     [${section.displayTitle}] SIDEBAR_ITEM (type: ${item.sidebarType}, group ID: ${item.groupId})" }
            section.handleSidebarItem(item)
        } else {
            // A regular item is prepared, gets its offline image URLs, and is appended to the
            // collected list.
            FeedUpdater.prepareItem(item)
            val imageUrls = MinimalOfflineUrls.collect(item, false)
            item.urlsToPrepareForMinimalOffline = imageUrls

            litems.items.add(item)
            if (logger.isEnabled) {
                // The position is 1-based because it is read after the add, so the first item logs
                // as ITEM #1 and its sub-items as #1-1, #1-2.
                val itemPosition = litems.items.size
                // "(abbrev.)" marks an item already present in the section's current list.
                debug { "[$requestId]     [${section.displayTitle}] ITEM #$itemPosition: <${item.type}> ${item.id}${if (section.items.contains(item)) " (abbrev.)" else ""}" }
                if (item.items.isNotNullOrEmpty()) {
                    val subItems = item.items
                    if (subItems != null) {
                        var subItemIndex = 0
                        for (subItem: FeedItem in subItems) {
                            subItemIndex++
                            debug { "[$requestId]     [${section.displayTitle}] ITEM #$itemPosition-$subItemIndex: <${subItem.type}> ${subItem.id}" }
                        }
                    }
                }
            }

            section.itemEvents.post(Section.SectionItemEvent.NewItem(loadingMore, item))
            // Overwritten for every item on a refresh, so the last item's pickTocItem result
            // decides hasNewItems.
            if (litems.isRefresh) {
                litems.hasNewItems = !section.pickTocItem(item)
            }
        }
    }

    /**
     * Cleans up parent items (albums and groups) and forces the evaluation of certain lazy properties.
     *
     * @param item the feed item
     */
    fun prepareItem(item: FeedItem) {
        // Parent items (groups and albums with children) get a fresh copy of their child list,
        // story boards get their galleries grouped, and then each child is prepared recursively.
        // Every other item gets its text cleaned up.
        val subItems: List<FeedItem>? = item.items
        if (subItems != null && (item.isGroup || item.isAlbum)) {
            item.items = subItems.toList()
            if (item.isStoryBoard) {
                GalleryGrouping.groupGalleries(item)
            }
            val preparedItems = item.items
            if (preparedItems != null) {
                for (subItem: FeedItem in preparedItems) {
                    FeedUpdater.prepareItem(subItem)
                }
            }
        } else {
            // A blank excerpt becomes null, and the two lazy text properties are read so that they
            // are computed during the fetch rather than on first use.
            item.excerptText?.let {
                if (it.isBlank()) {
                    item.excerptText = null
                }
            }
            // Lazy load.
            item.plainText
            // Lazy load.
            item.strippedExcerptText
        }
    }

    /**
     * Rejects items with no type and sidebar groups with no child list; every other item is valid.
     */
    internal fun isItemValid(requestId: Long, item: FeedItem): Boolean {
        var valid: Boolean

        if (item.type == null) {
            debug { "[$requestId]     skipping item (item has no type, may be the end-of-stream item)" }
            valid = false
        } else if (item.isSidebar && item.sidebarType == "group" && item.items == null) { // a sidebar "group" must contain children
            debug { "[$requestId]     skipping item (item is a sidebar group, but has no child items)" }
            valid = false
        } else {
            valid = true
        }

        return valid
    }

    /** Marks the section's items as stale (fetched again when next shown) or as just fetched. */
    @JvmStatic
    fun setStale(section: Section, stale: Boolean) {
        // A time of 0 marks the section as stale; otherwise the current time in milliseconds marks
        // it as just fetched.
        section.lastUpdateTime = if (stale) 0 else System.currentTimeMillis()
    }
}
