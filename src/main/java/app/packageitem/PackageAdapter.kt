/*
 * Builds the ordered row list behind a RecyclerView that shows a curated section feed. addItems
 * turns each feed item into PackageItem rows and appends them to one list whose index is the
 * adapter position; the first batch can bring header rows. placeAd later inserts a single ad row
 * between content rows, and removeItems drops rows by index. View types are ViewType ordinals,
 * which onCreateViewHolder maps back to holders. The inner DividerItemDecoration reads the same
 * list, so every change to items is paired with a notify call.
 */
package app.packageitem

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import flipboard.app.R
import app.ui.resolveAttrData
import flipboard.gui.board.destroyAd
import flipboard.model.ActivityItem
import flipboard.model.AlbumItem
import flipboard.model.AudioItem
import flipboard.model.AuthorCore
import flipboard.model.FeedItem
import flipboard.model.FranchiseItem
import flipboard.model.ImageItem
import flipboard.model.ItemCore
import flipboard.model.NglFeedConfig
import flipboard.model.PostItem
import flipboard.model.SectionCoverItem
import flipboard.model.SectionLinkItem
import flipboard.model.StatusItem
import flipboard.model.ValidImage
import flipboard.model.ValidItem
import flipboard.model.ValidSectionLink
import flipboard.model.VideoItem
import flipboard.model.toValidImage
import flipboard.service.AdManager
import flipboard.service.AdManager2
import flipboard.service.Section
import flipboard.util.CrashReporter
import flipboard.util.FlipLogger

/**
 * The layoutManager's positions are used directly as indexes into items. suppressHeaders keeps the
 * cover, profile, topic and actions rows out, but not the sponsor header.
 */
class PackageAdapter(
    private val context: Context,
    private val layoutManager: LinearLayoutManager,
    private val adManager: AdManager,
    private val section: Section,
    private val actionHandler: PackageSectionView.ActionHandler,
    private val adEventHandler: PackageSectionView.AdEventHandler,
    private val feedConfig: NglFeedConfig?,
    private val suppressHeaders: Boolean
) : RecyclerView.Adapter<PackageViewHolder>() {
    private val dividerDecoration = DividerItemDecoration()
    /**
     * Backing rows: the list index equals the adapter position.
     */
    private val items = mutableListOf<PackageItem>()
    /**
     * Position of the first appended row that is neither a cover nor part of a group, or -1 until
     * one exists. The numbering of the first ten rows counts from it, and clear resets it.
     */
    private var firstItemIndex = -1

    /**
     * Widens the completely visible range by extraItemWindow on each side and clamps it into the
     * list. Example: visible 3..5 with window 2 and eight rows gives 1..7. When no row is
     * completely visible, the -1 positions clamp to 0, so only the first row is returned. The
     * result is a subList view, not a copy.
     */
    fun getVisibleItems(extraItemWindow: Int = 0): List<PackageItem> {
        // Needed because coerceIn(0, -1) throws on an empty list.
        if (itemCount == 0) return emptyList()
        val visibleStart = (layoutManager.findFirstCompletelyVisibleItemPosition() - extraItemWindow).coerceIn(0, itemCount - 1)
        val visibleEnd = (layoutManager.findLastCompletelyVisibleItemPosition() + extraItemWindow).coerceIn(0, itemCount - 1)
        return items.subList(visibleStart, visibleEnd + 1)
    }

    /**
     * Also resets numbering, so the next addItems call sees position 0 and adds header rows again.
     */
    fun clear() {
        items.clear()
        firstItemIndex = -1
        notifyDataSetChanged()
    }

    /**
     * Returns the first content item among the (partly) visible rows, or null when the list is empty or holds
     * none there.
     */
    fun findVisibleContentItem() : ValidItemBase<*>? {
        if (itemCount > 0) {
            val visibleStart = layoutManager.findFirstVisibleItemPosition().coerceIn(0, itemCount - 1)
            val visibleEnd = layoutManager.findLastVisibleItemPosition().coerceIn(0, itemCount - 1)
            items.subList(visibleStart, visibleEnd + 1).forEach { item ->
                if (item is ValidItemBase<*>) {
                    return item
                }
            }
        }
        return null
    }

    fun getDividerItemDecoration() = dividerDecoration

    /**
     * The [count] rows that come after the last completely visible one (fewer at the end).
     */
    fun getItemsAhead(count: Int): List<PackageItem> {
        // Example: the last completely visible row is 4, count is 3 and there are six rows, so
        // start is 5, the end is min(8, 6) and one row is returned. Unlike getVisibleItems, this
        // result is copied.
        val start = (layoutManager.findLastCompletelyVisibleItemPosition() + 1).coerceIn(0, itemCount)
        return items.subList(start, (start + count).coerceAtMost(itemCount)).toList()
    }

    fun getItemsCopy() = items.toList()

    override fun getItemCount() = items.size

    /**
     * getItemViewType returns the ordinal, and onCreateViewHolder reads it back through
     * ViewType.values(), so both rely on the same enum order.
     */
    override fun getItemViewType(position: Int) = items[position].viewType.ordinal

    /**
     * Returns 1 and appends a header only when the sponsored author's display name is non-blank.
     * Otherwise it returns 0, and addItems adds this value to its insert count.
     */
    private fun addSponsorHeader(section: Section): Int {
        section.meta2.sponsoredAuthor?.let { author ->
            author.authorDisplayName?.takeIf { it.isNotBlank() }?.let { sponsorDisplayName ->
                logger.debug("[${section.displayTitle}] + ${items.size} (SponsorHeader)")
                items += SponsorHeaderItem(sponsorDisplayName, author.authorImage?.toValidImage())
                return 1
            }
        }
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PackageViewHolder {
        val viewTypeEnum = ViewType.values()[viewType]
        return when (viewTypeEnum) {
            ViewType.FEED_HEADER_MAGAZINE -> MagazineHeaderViewHolder(parent, actionHandler)
            ViewType.FEED_HEADER_PACKAGE -> PackageHeaderViewHolder(parent, actionHandler)
            ViewType.FEED_HEADER_PROFILE -> FeedProfileViewHolder(parent, actionHandler)
            ViewType.FEED_HEADER_TOPIC -> TopicHeaderViewHolder(parent)
            ViewType.FEED_ACTIONS -> PackageActionsViewHolder(parent, actionHandler)
            ViewType.GROUP_HEADER -> GroupHeaderViewHolder(parent, actionHandler)
            ViewType.SPONSOR_HEADER -> SponsorHeaderViewHolder(parent)
            ViewType.ITEM_INTRO -> PackageIntroViewHolder(parent, actionHandler)
            ViewType.ITEM_SECTION_SMALL,
            ViewType.ITEM_SECTION_MEDIUM,
            ViewType.ITEM_SECTION_LARGE -> PackageSectionViewHolder.create(viewTypeEnum, parent, actionHandler)
            ViewType.ITEM_POST_SMALL,
            ViewType.ITEM_POST_MEDIUM,
            ViewType.ITEM_POST_LARGE -> PackagePostViewHolder.create(viewTypeEnum, parent, actionHandler)
            ViewType.ITEM_STATUS -> PackageStatusViewHolder.create(parent, actionHandler)
            ViewType.ITEM_IMAGE -> ImageViewHolder(parent, actionHandler)
            ViewType.AD_SHADOW -> AdSpacerViewHolder(parent)
            ViewType.AD_MRAID -> AdContainerViewHolder.create(parent, adManager)
            ViewType.AD_VAST -> VideoAdPackageHolder.create(parent, adManager, section)
            ViewType.AD_CONSTRUCTED_NATIVE -> AdViewHolder.create(parent, adEventHandler, false)
            ViewType.AD_CONSTRUCTED_NATIVE_DFP -> AdViewHolder.create(parent, adEventHandler, true)
            // No-ad rows get a plain view set to GONE, so they keep an adapter position but take
            // no space.
            ViewType.AD_NO_AD -> EmptyPackageViewHolder(parent, View(parent.context).apply { visibility = View.GONE })
            else -> throw IllegalArgumentException("View type ($viewType) is not recognized!")
        }
    }

    /**
     * Linear search that compares the wrapped item's id. Rows that are not ValidItemBase are never
     * matched; returns the first match or -1.
     */
    fun indexOfItem(itemId: String): Int {
        items.forEachIndexed { index, item ->
            if (item is ValidItemBase<*>) {
                if (item.item.id == itemId) {
                    return index
                }
            }
        }
        return -1
    }

    /**
     * Appends the actions row after whatever rows exist at call time. With suppressHeaders,
     * nothing is added or notified.
     */
    fun addPackageActions() {
        val position = items.size
        if (!suppressHeaders) {
            items += FeedActionsItem()
            notifyItemInserted(position)
            logger.debug("[${section.displayTitle}] + $position (PackageActions)")
        }
    }

    /**
     * Appends the rows for one feed item and sends a single range insert that starts at the old
     * size. Header rows are added only when the list is empty: first the sponsor header, then
     * either a cover or a profile or topic header. Example: an empty list, a sponsor, feedConfig
     * set and a titled group of three children that all map to rows give sponsor, synthetic cover,
     * group header and three rows, which is an insert of six at 0.
     */
    fun addItems(item: ValidItem<FeedItem>, section: Section) {
        var itemsAdded = 0
        val position = items.size
        if (position == 0) {
            itemsAdded += addSponsorHeader(section)
        }
        // With feedConfig, a cover takes the place of the profile or topic header. Each non-null
        // feedConfig header field overrides the item's or section's value. A real cover item is
        // copied with these overrides, while any other first item gets a synthetic cover placed
        // before it.
        if (feedConfig != null && position == 0) {
            val headerImage = feedConfig.headerImageURL?.let { ValidImage.create(null, it) }
            val headerSectionLink = feedConfig.headerAuthorRemoteId?.let { ValidSectionLink(it) }
            val headerAuthorAvatar = feedConfig.headerAuthorAvatarURL?.let { ValidImage.create(it) }
            itemsAdded += if (item is SectionCoverItem) {
                val sectionCoverItem = item.copy(
                    image = headerImage ?: item.image,
                    description = feedConfig.headerDescription ?: item.description,
                    author = item.author.copy(
                        authorDisplayName = feedConfig.headerAuthorName ?: item.authorDisplayName,
                        authorSectionLink = headerSectionLink ?: item.authorSectionLink,
                        authorImage = headerAuthorAvatar ?: item.authorImage
                    )
                )
                items.addItemsToList(sectionCoverItem)
            } else {
                val attrAuthor = feedConfig.headerAuthorName ?: section.authorDisplayName
                val coverItem = ItemCore("synthetic-section-cover", FeedItem().apply {
                    type = "synthetic-section-cover"
                    authorDisplayName = attrAuthor
                }, null, null, "default", null, null, null)
                val sectionCoverItem = SectionCoverItem(
                    coverItem,
                    id = section.remoteId,
                    title = section.displayTitle ?: "",
                    image = headerImage,
                    description = feedConfig.headerDescription ?: section.tocSection.description,
                    author = AuthorCore(
                        authorDisplayName = attrAuthor,
                        authorImage = headerAuthorAvatar ?: section.meta2.authorImage?.toValidImage(),
                        authorUsername = section.meta2.authorUsername,
                        authorSectionLink = headerSectionLink ?: section.authorUserId?.let { ValidSectionLink("flipboard/user%2F$it") }
                    )
                )
                items.addItemsToList(sectionCoverItem) + items.addItemsToList(item)
            }
        } else {
            // Without feedConfig, the profile or topic header is added only on the first call and
            // only when headers are not suppressed.
            itemsAdded += (if (position == 0 && !suppressHeaders) addProfileOrTopicHeader(section) else 0) +
                items.addItemsToList(item)
        }

        // No notify is sent when every row was skipped, for example a suppressed cover or an
        // unsupported type.
        if (itemsAdded > 0) {
            notifyItemRangeInserted(position, itemsAdded)
        }
    }

    /**
     * When isPrivateVisible is true, the profile header is used even if the section is also a
     * topic. Returns the number of rows added.
     */
    private fun addProfileOrTopicHeader(section: Section) = when {
        section.isPrivateVisible -> {
            logger.debug("[${section.displayTitle}] + ${items.size} (ProfileFeedHeader)")
            items += SectionHeaderItem(section)
            1
        }
        section.isTopic -> {
            logger.debug("[${section.displayTitle}] + ${items.size} (TopicFeedHeader)")
            items += TopicHeaderItem(section)
            1
        }
        else -> 0
    }

    /**
     * Returns how many rows were appended to the receiver. A group yields an optional title header
     * plus one row per child that createItem accepts. Any other item yields at most one row, and
     * group children never set firstItemIndex.
     */
    private fun MutableList<PackageItem>.addItemsToList(item: ValidItem<FeedItem>): Int {
        return when (item) {
            is FranchiseItem -> {
                var groupItemsAdded = 0
                if (!item.title.isNullOrBlank()) {
                    val position = size
                    logger.debug("[${section.displayTitle}] + $position (GroupHeader: ${item.title})")
                    add(GroupHeaderItem(item))
                    groupItemsAdded++
                }
                // Advances only for children that produced a row, so skipped children leave no
                // gaps. The number is passed only for numbered groups.
                var itemNumber = 1
                item.items.forEachIndexed { childIndex, childItem ->
                    val displaySize = if (feedConfig?.firstItemOfGroupLarge == true) {
                        if (childIndex == 0) {
                            ValidItem.Size.Large
                        } else {
                            ValidItem.Size.Small
                        }
                    } else {
                        null
                    }
                        ?: childItem.displaySize
                        ?: item.displaySize
                        ?: defaultSize
                    val childPackageItem = createItem(displaySize, childItem, item, if (item.numbered) itemNumber else null)
                    childPackageItem?.let {
                        logger.debug("[${section.displayTitle}] + ${size} (${it::class.java.simpleName})")
                        add(it)
                        itemNumber++
                        groupItemsAdded++
                    }
                }
                groupItemsAdded
            }
            else -> {
                if (firstItemIndex == -1 && item !is SectionCoverItem) {
                    firstItemIndex = size
                }
                // With numberFirst10Items, the ten rows from firstItemIndex onward are numbered
                // and Large, and later rows are Small with no number. Example: with firstItemIndex
                // 2, size 2 gives number 1 and size 11 gives 10, while size 12 fails size < 12.
                val increaseSize = feedConfig?.numberFirst10Items == true
                val firstCurationState = firstItemIndex != -1 && size < firstItemIndex + 10
                val itemNumber = if (increaseSize && firstCurationState) {
                    size + 1 - firstItemIndex
                } else {
                    null
                }
                // This local shadows the list's size, which is why the log line below uses
                // this.size.
                val size = if (increaseSize) {
                    if (firstCurationState) ValidItem.Size.Large else ValidItem.Size.Small
                } else {
                    defaultSize
                }
                val packageItem = createItem(size, item, null, itemNumber)
                if (packageItem != null) {
                    logger.debug("[${section.displayTitle}] + ${this.size} (${packageItem::class.java.simpleName})")
                    add(packageItem)
                    return 1
                }
                return 0
            }
        }
    }

    /**
     * Returns the row for one feed item, or null to skip it. An activity item is replaced by the
     * item it refers to, and the checks then run in order, so a cover matches first. size, group
     * and itemNumber reach only the row types that take them.
     */
    private fun createItem(size: ValidItem.Size, item: ValidItem<FeedItem>, group: FranchiseItem<FeedItem>? = null, itemNumber: Int? = null): PackageItem? {
        // This is how the cover stays out in the feedConfig path too when headers are suppressed.
        if (suppressHeaders && item is SectionCoverItem) {
            return null
        }
        val item = if (item is ActivityItem) item.refersTo else item
        val inGroup = group != null
        return when {
            item is SectionCoverItem -> {
                // The section-specific cover is used only for non-bundle sections without
                // feedConfig. Otherwise the generic cover gets the bundle flag and the
                // hideHeaderBrackets setting.
                if (!section.isBundle && feedConfig == null) {
                    SectionCoverPackageItem(item, section)
                } else {
                    CoverPackageItem(item, section.isBundle, feedConfig?.hideHeaderBrackets == true)
                }
            }
            item is SectionLinkItem -> PackageSectionItem(item, size, inGroup)
            item is StatusItem -> {
                // The item's own style wins over its group's style; only "intro" selects the intro
                // row.
                val style = item.style ?: group?.style
                if (style == "intro")
                    IntroPackageItem(item)
                else
                    PackageStatusItem(item, itemNumber, inGroup)
            }
            item is ImageItem -> ImagePackageItem(item, inGroup)
            item is AudioItem -> AudioPackageItem(item, size, itemNumber, inGroup)
            item is VideoItem -> VideoPackageItem(item, size, itemNumber, inGroup)
            item is AlbumItem -> AlbumPackageItem(item, size, itemNumber, inGroup)
            item is PostItem -> PostPackageItem(item, size, itemNumber, inGroup)
            else -> {
                CrashReporter.reportCrash(IllegalArgumentException("Couldn't create package item for item of type ${item::class.java}"))
                null
            }
        }
    }

    /**
     * Inserts at most one ad row per call. Scanning from the last placed ad position, it counts
     * content rows. Once minItemsBeforeShown have been counted, it tries the slot right after each
     * further content row, skipping slots inside a group or at or before lastShownItemIndex.
     * Example: last ad at 4, minimum 3, rows 4 to 6 are content and lastShownItemIndex is 5; the
     * count reaches 3 at row 6, and slot 7 is past 5, so the ad goes at 7.
     */
    fun placeAd(ad: AdManager2.AdHolder, adIndex: Int, lastShownItemIndex: Int) {
        val lastPlacedAdIndex = adManager.getLastPlacedIndex()
        val minItemsBeforeShown = ad.ad.min_items_before_shown
        var completeItemCount = 0

        logger.debug("[${section.displayTitle}] trying to place ad (lastPlacedAdIndex = $lastPlacedAdIndex, lastShownItemIndex = $lastShownItemIndex, minItemsBeforeShown = $minItemsBeforeShown, size = ${items.size})")

        // Exits early when the list cannot hold minItemsBeforeShown rows after the last placed ad.
        if (lastPlacedAdIndex + minItemsBeforeShown <= items.size) {
            // index tracks the current row's position in items, and a negative last index starts
            // the scan at 0. Each pass advances it exactly once, which is why the counting branch
            // increments it before return@forEach.
            var index = lastPlacedAdIndex.coerceAtLeast(0)
            items.subList(index, items.size).forEach { item ->
                if (item is ValidItemBase<*>) {
                    completeItemCount++
                    if (completeItemCount < minItemsBeforeShown) {
                        logger.debug("[${section.displayTitle}] found content item at $index, current count: $completeItemCount")
                        index++
                        return@forEach
                    }
                    val nextIndex = index + 1
                    val nextItem = items.getOrNull(nextIndex)
                    // When both this row and the next are group members, the slot would split a
                    // group, so the scan moves on to the next content row.
                    if (item.isInGroup && nextItem is ValidItemBase<*> && nextItem.isInGroup) {
                        logger.debug("[${section.displayTitle}] cannot place ad at $nextIndex because it's inside a group")
                    }
                    else if (nextIndex > lastShownItemIndex) {
                        // nextIndex is the position where the ad promo is going to be inserted
                        logger.debug("[${section.displayTitle}] found content item at $index, current count: $completeItemCount (now eligible to place ad at $nextIndex)")
                        val lockedAd = ad.ad
                        val contentItem = lockedAd.item
                        val playerItem = ad.container
                        // Branches are tried in order: a missing, invalid or no-ad creative gives
                        // NoAdItem, then come persistent video, MRAID, DFP native, and plain
                        // native unless sub_type is magazine, then VAST.
                        val adItem = when {
                            contentItem == null || !lockedAd.isValid || lockedAd.isNoAd -> {
                                logger.debug("[${section.displayTitle}] ad is 'no-ad' or invalid")
                                NoAdItem(ad)
                            }

                            playerItem != null && ((contentItem.isVast && AdManager.isPersistentVideoAdEnabled) || (lockedAd.isDfpVideoAd && AdManager.isDfpPersistentVideoEnabled)) ->
                                AdPackageItem(ad, playerItem.view)

                            // Show container for 300x250 MRAID ads.
                            lockedAd.is300x250Mraid && ad.view != null -> MraidAdItem(ad)

                            // Show constructed views for DFP native ads
                            contentItem.isNativeAd && contentItem.getDfpUnifiedNativeAd() != null ->
                                AdConstructedNativeItem(ad)

                            // Show constructed native ads
                            contentItem.isNativeAd && lockedAd.sub_type != "magazine" ->
                                NativeAdPackageItem(ad)

                            // Show constructed views for VAST ads
                            contentItem.isVast ->
                                AdVastItem(ad)

                            // Anything else is not supported
                            else -> {
                                // Unsupported ads still take the slot as a NoAdItem, with ad_type
                                // rewritten to no-ad.
                                logger.debug("[${section.displayTitle}] unsupported ad (ad type: ${lockedAd.ad_type} / ${lockedAd.sub_type} | item type: ${contentItem.type} | content item type: ${contentItem.refersTo?.type})")
                                lockedAd.ad_type = "no-ad"
                                NoAdItem(ad)
                            }
                        }
                        // Called for every placement, including NoAdItem rows.
                        adManager.onAdShown()
                        items.add(nextIndex, adItem)
                        notifyItemInserted(nextIndex)
                        logger.debug("[${section.displayTitle}] + $nextIndex (${adItem::class.java.simpleName} - ad type: ${lockedAd.ad_type} / ${lockedAd.sub_type} | item type: ${contentItem?.type} | content item type: ${contentItem?.refersTo?.type})")
                        // The returned indices are used directly as positions in items, which now
                        // include the new row. destroyAd is called on each ad holder before
                        // removeItems drops those rows.
                        adManager.getWebViewAdIndicesBefore(adIndex).let { indices ->
                            // Destroy and remove the ads at the returned indices.
                            if (indices.isNotEmpty()) {
                                indices.map { items[it] }.forEach {
                                    if (it is AdHolderItem<*>) {
                                        (it.adHolder as AdManager2.AdHolder).destroyAd()
                                    }
                                }
                                removeItems(indices)
                            }
                        }
                        // Stops after one placement, which also skips the trailing index++.
                        return
                    } else {
                        logger.debug("[${section.displayTitle}] cannot place ad at $nextIndex because user has seen up to $lastShownItemIndex")
                    }
                }
                index++
            }
        } else {
            logger.debug("[${section.displayTitle}] not enough items in feed to place ad")
        }
    }

    /**
     * Removes the highest index first so earlier removals don't shift later ones; for example, {2,
     * 5} removes 5 and then 2. Indices past the end are ignored, and each removal is notified on
     * its own.
     */
    fun removeItems(indices: Set<Int>) {
        indices.sortedDescending().forEach { index ->
            if (index < items.size) {
                val item = items.removeAt(index)
                logger.debug("[${section.displayTitle}] - $index (removing ${item::class.java.simpleName})")
                notifyItemRemoved(index)
            }
        }
    }

    /**
     * Binding a row near the end requests more data. With 20 rows, positions 14 to 19 trigger it,
     * and it fires on each such bind.
     */
    override fun onBindViewHolder(holder: PackageViewHolder, position: Int) {
        holder.bind(items[position])

        if (position + 5 >= items.size - 1) {
            actionHandler.loadMore()
        }
    }

    companion object {
        /**
         * Used when neither feedConfig, the item nor its group chooses a size.
         */
        private val defaultSize = ValidItem.Size.Large
        private val logger = FlipLogger.getLogger("curated package")

        /**
         * View types.
         */
        enum class ViewType {
            // Order matters: the ordinals are the view type ids passed between getItemViewType and
            // onCreateViewHolder.
            FEED_HEADER_MAGAZINE,
            FEED_HEADER_PACKAGE,
            FEED_HEADER_PROFILE,
            FEED_HEADER_TOPIC,
            FEED_ACTIONS,
            GROUP_HEADER,
            ITEM_INTRO,
            ITEM_SECTION_SMALL,
            ITEM_SECTION_MEDIUM,
            ITEM_SECTION_LARGE,
            ITEM_POST_SMALL,
            ITEM_POST_MEDIUM,
            ITEM_POST_LARGE,
            ITEM_STATUS,
            ITEM_IMAGE,
            AD_MRAID,
            AD_VAST,
            AD_CONSTRUCTED_NATIVE,
            AD_CONSTRUCTED_NATIVE_DFP,
            AD_SHADOW,
            AD_NO_AD,
            SPONSOR_HEADER
        }
    }

    /**
     * getItemOffsets reserves a strip above each qualifying row, and onDraw paints into that
     * strip. Both use shouldDrawDivider and shouldShowShadow, so the gap and the paint agree.
     */
    inner class DividerItemDecoration : RecyclerView.ItemDecoration() {
        private val dividerHeight = context.resources.getDimensionPixelSize(R.dimen.package_divider_height)
        private val thickDividerHeight = context.resources.getDimensionPixelSize(R.dimen.package_divider_height_thick)
        private val sideMargin = context.resources.getDimensionPixelSize(R.dimen.package_divider_side_margin).toFloat()
        private val shadowHeight = context.resources.getDimensionPixelSize(R.dimen.package_divider_shadow_height)
        private val dividerPaint = Paint().apply { color = resolveAttrData(context, R.attr.dividerDefault) }
        private val shadowPaint = Paint().apply { color = resolveAttrData(context, R.attr.dividerShadow) }

        override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
            val itemPosition = parent.getChildAdapterPosition(view)
            // Views without an adapter position, such as ones being removed, get no offset.
            if (itemPosition == RecyclerView.NO_POSITION) {
                return
            }
            val item = items[itemPosition]
            if (shouldDrawDivider(item, itemPosition)) {
                outRect.set(0, if (shouldShowShadow(item)) thickDividerHeight else dividerHeight, 0, 0)
            } else {
                outRect.set(0, 0, 0, 0)
            }
        }

        override fun onDraw(canvas: Canvas, parent: RecyclerView, state: RecyclerView.State) {
            val childCount = parent.childCount
            for (i in 0 until childCount) {
                val child = parent.getChildAt(i)
                val childPosition = parent.getChildAdapterPosition(child)
                if (childPosition == RecyclerView.NO_POSITION) {
                    continue
                }
                val bottomItem = items[childPosition]
                if (shouldDrawDivider(bottomItem, childPosition)) {
                    val showShadow = shouldShowShadow(bottomItem)
                    // Shadowed dividers span the full width; plain dividers are inset by
                    // sideMargin on both sides.
                    val left = if (showShadow) 0f else sideMargin
                    val right = (parent.width - left)
                    // The bottom edge sits at the top of the child's top margin, so the strip
                    // drawn upward fills the offset set in getItemOffsets. RecyclerView child
                    // layout params extend MarginLayoutParams.
                    val bottom = child.top - (child.layoutParams as ViewGroup.MarginLayoutParams).topMargin
                    if (showShadow) {
                        // The thick strip is split into shadow and divider paint. If
                        // thickDividerHeight were 8 and shadowHeight 3, bottom-8 to bottom-5 would
                        // be shadow and bottom-5 to bottom would be divider.
                        val top = bottom - thickDividerHeight
                        canvas.drawRect(left, top.toFloat(), right, top + shadowHeight.toFloat(), shadowPaint)
                        canvas.drawRect(left, top + shadowHeight.toFloat(), right, bottom.toFloat(), dividerPaint)
                    } else {
                        canvas.drawRect(left, (bottom - dividerHeight).toFloat(), right, bottom.toFloat(), dividerPaint)
                    }
                }
            }
        }

        /**
         * Draws a divider above the item if it is pinned and the item before it is a content item or ad.
         */
        private fun shouldDrawDivider(item: PackageItem, position: Int): Boolean {
            // getOrNull gives null at position 0, so the first row never gets a divider.
            val previousItem = items.getOrNull(position - 1)
            return item.isPinned && previousItem != null && (previousItem is ValidItemBase<*> || previousItem is AdHolderItem<*>)
        }

        /**
         * Returns true unless the item is compact.
         */
        private fun shouldShowShadow(item: PackageItem) = item !is CompactPackageItem || !item.compact
    }
}
