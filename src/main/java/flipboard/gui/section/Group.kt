package flipboard.gui.section

import android.os.Bundle
import android.os.Parcel
import android.os.Parcelable
import android.support.annotation.Keep
import app.json.GsonHelper
import app.media.VastParser
import flipboard.app.R
import app.util.asList
import flipboard.gui.section.item.PostItemView
import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate
import flipboard.model.SectionPageTemplate.Area
import flipboard.model.SidebarGroup
import flipboard.model.VendorVerification
import flipboard.service.AdManager2.AdHolder
import flipboard.service.FlipboardManager
import flipboard.service.PageboxTypes
import flipboard.service.Section
import flipboard.util.CrashReporter

/**
 * Represents a logical grouping of FeedItems, i.e. for feed section and cover stories.
 */
@Keep
class Group : Parcelable {
    /**
     * The layout whose areas the items fill. Parceling stores only its name and looks it up again
     * through FlipboardManager.findTemplate, so the name must resolve there when the group is read
     * back.
     */
    val template: SectionPageTemplate
    /**
     * In the layout constructor this list is in area order. It can hold FeedItems of type "list"
     * or "pagebox" that are built in this class rather than taken from the feed.
     */
    val items: List<FeedItem>
    /**
     * The backing field is marked transient, so Java serialization skips it. writeToParcel stores
     * only the section's remote id, and the parcel constructor finds or rebuilds the Section from
     * that id.
     */
    @Transient
    val section: Section?
    var score: Int = 0
    /** Track the associated pagebox data for this group.  */
    val pagebox: SidebarGroup?
    val ad: AdHolder?
    var franchiseMeta: FranchiseMeta? = null

    /**
     * This value is not written by writeToParcel, so it is back at 0 after a parcel round trip.
     */
    var firstItemDisplayNumber: Int = 0
    /**
     * This flag is not parceled, so a group read from a parcel always starts with it false.
     */
    var hideHeader: Boolean = false
    /**
     * This list is not parceled, so it is null on any group rebuilt from a parcel.
     */
    var openMeasurementVerification: List<VendorVerification>? = null

    /**
     * Each constructor fixes it once. It is parceled by enum name and restored with Type.valueOf,
     * which throws IllegalArgumentException for a name that matches no constant.
     */
    val pageType: Type
    /**
     * The flag is set whenever a pagebox FeedItem is placed in items. In the layout constructor it
     * also keeps the pagebox from winning more than one area. It is not parceled.
     */
    var isPageboxUsed: Boolean = false
        private set

    /**
     * Returning 0 declares that the parcel carries no file descriptors. writeToParcel writes only
     * a Bundle of strings, ints and nested bundles.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * AD comes only from the ad constructor, and REGULAR from the pagebox and layout constructors.
     * The other values reach a group only through the constructors that take a Type, or through a
     * parcel.
     */
    enum class Type {
        REGULAR,
        LOADING,
        NO_CONTENT,
        AD,
        FAVORITE_COVER
    }

    /**
     * Builds a one-item ad page. No scoring runs, so score stays 0, and the pagebox is null.
     */
    constructor(section: Section, template: SectionPageTemplate, item: FeedItem, ad: AdHolder) {
        this.section = section
        this.template = template
        this.ad = ad
        this.items = listOf(item)
        this.pagebox = null
        this.pageType = Type.AD
    }

    /**
     * Builds a placeholder page with no section, items, pagebox or ad. It uses the default
     * template, so toString and writeToParcel still have a template name to write.
     */
    constructor(type: Type) {
        this.pageType = type
        this.template = FileCacheHelper.defaultTemplate()
        this.section = null
        this.pagebox = null
        this.items = emptyList()
        this.ad = null
    }

    /**
     * Builds a page that shows only the pagebox. Its single synthetic item has the same fields the
     * layout constructor sets when the pagebox wins an area: type "pagebox", id and groupId equal
     * to the pagebox groupId, and sidebarType copied from the hints.
     */
    constructor(section: Section, pagebox: SidebarGroup) {
        this.template = FileCacheHelper.defaultTemplate()
        this.section = section
        this.pagebox = pagebox
        isPageboxUsed = true
        this.pageType = Type.REGULAR

        val item = FeedItem()
        item.type = "pagebox"
        item.id = pagebox.groupId
        item.groupId = pagebox.groupId
        item.sidebarType = pagebox.pageboxHints.type
        this.items = ArrayList<FeedItem>(asList(item))
        this.ad = null
    }

    /**
     * Wraps one item. The score grows by 10 for each nested sub-item, so an item with 3 sub-items
     * scores 30, and one with none stays at 0.
     */
    constructor(section: Section?, template: SectionPageTemplate, item: FeedItem, pageType: Type) {
        this.template = template
        this.items = listOf(item)
        val subItems = item.items
        if (subItems != null) {
            this.score += subItems.size * 10
        }
        this.section = section
        this.pagebox = null
        this.pageType = pageType
        this.franchiseMeta = null
        this.ad = null
    }

    /**
     * Takes the given list as is, without filtering. The score is 10 per item, so 4 items give 40
     * and an empty list leaves 0.
     */
    constructor(section: Section, template: SectionPageTemplate, item: List<FeedItem>, pageType: Type) {
        this.template = template
        this.items = item
        score += this.items.size * 10
        this.section = section
        this.pagebox = null
        this.pageType = pageType
        this.franchiseMeta = null
        this.ad = null
    }

    /**
     * Fills the template's areas one by one. Each area greedily takes the best-scoring unused
     * candidate, or the pagebox when the pagebox scores higher. The chosen scores add up into
     * score. If any area ends with nothing to place, the constructor stops early.
     */
    constructor(section: Section,
                template: SectionPageTemplate,
                availableItems: List<FeedItem>,
                groupBox: SidebarGroup?,
                tablet: Boolean,
                width: Int,
                height: Int,
                waterfall: Boolean) {
        this.template = template
        this.section = section
        this.ad = null
        // A pagebox is kept when it is null, when it has no hints, or when its hint type is in
        // PageboxTypes.supportedTypes. Any other pagebox is dropped, so it never competes for an
        // area.
        if (groupBox == null || groupBox.pageboxHints == null ||
                PageboxTypes.supportedTypes.contains(groupBox.pageboxHints.type)) {
            this.pagebox = groupBox
        } else {
            this.pagebox = null
        }
        this.pageType = Type.REGULAR
        this.franchiseMeta = null

        val groupItems = ArrayList<FeedItem>(20)
        // items and groupItems are the same ArrayList, so each add to groupItems below fills the
        // group's items.
        this.items = groupItems
        // This set holds the ids already placed, including the statuses folded into a tweet list.
        // The scoring loop skips them, so no feed item fills two areas.
        val referencedIds = HashSet<String>(this.items.size)
        val areas = ArrayList(template.getAreas(tablet))
        // areaIndex becomes the length of the candidate window taken from the front of
        // availableItems. It starts at one candidate per area.
        var areaIndex = areas.size
        var startIndex = 0

        if (template.tweetList) {
            val displayMetrics = FlipboardManager.instance.resources.getDisplayMetrics()
            // The tweet count shrinks as the user's font scale grows. With density 3.0 and
            // scaledDensity 3.0 it is 6. With scaledDensity 3.9 it is 18 / 3.9 = 4.6, truncated to
            // 4.
            val maxTweets = ((6.0f * displayMetrics.density) / displayMetrics.scaledDensity).toInt()
            val recentStatuses = ArrayList<FeedItem>(maxTweets)
            val size = availableItems.size
            var totalCandidates = 0
            // The scan stops once enough statuses are found, after 3 * maxTweets items, or at the
            // end of the list. For example, with maxTweets 6, at most 18 items are looked at.
            while (recentStatuses.size < maxTweets && totalCandidates < maxTweets * 3 && totalCandidates < size) {
                val item = availableItems.get(totalCandidates)
                if (item.isStatus) {
                    recentStatuses.add(item)
                }
                totalCandidates++
            }
            // The list is only built when a full set of statuses was found. Otherwise nothing
            // changes, and area 0 is filled by the normal scoring loop.
            if (recentStatuses.size >= maxTweets) {
                for (result in recentStatuses) {
                    val id = result.id
                    if (id != null) {
                        referencedIds.add(id)
                    }
                }
                // The list outweighs ordinary item scores: 6 statuses add 6000. The window grows
                // by the number of statuses minus the one area the list item uses. With 3 areas
                // and 6 statuses, areaIndex becomes 3 - 1 + 6 = 8.
                this.score += 1000 * recentStatuses.size
                areaIndex -= 1
                areaIndex += recentStatuses.size
                // This synthetic item carries the statuses in referredByItems. It goes into area
                // 0, and startIndex moves scoring on to area 1.
                val item = FeedItem()
                item.type = "list"
                item.referredByItems = recentStatuses
                groupItems.add(item)
                startIndex++
            }
        }

        // Only the window at the front of availableItems is considered. With 3 areas and no tweet
        // list, that is the first 3 items, or fewer when fewer are available.
        val candidates = availableItems.subList(0, Math.min(areaIndex, availableItems.size))
        for (a in startIndex..areas.size - 1) {
            val area = areas.get(a)
            var result: FeedItem? = null
            // Because resultScore starts at Integer.MIN_VALUE, the first candidate that is not
            // skipped is always taken, however low its score.
            var resultScore = Integer.MIN_VALUE

            // In waterfall mode, area a may only take the candidate at index a, and the range is
            // empty once a reaches candidates.size. Otherwise every candidate in the window
            // competes for every area.
            val range = if (waterfall) a until Math.min(a + 1, candidates.size) else 0 until candidates.size

            for ((position, ix) in range.withIndex()) {
                val item = candidates.get(ix)
                // Albums, groups and items already placed are never candidates. A null id is
                // looked up like any other value.
                if (item.isAlbum || item.isGroup || referencedIds.contains(item.id)) {
                    continue
                }
                var score = 0
                // In a one-area template, pinned notifications drop far behind other items, but
                // they can still be chosen when nothing else is left.
                if (areas.size == 1 && item.pinnedNotification) {
                    score -= 50000
                }

                // position counts the candidates looked at for this area, not the item index
                if (section.meta2.numbered || section.tag == "nytimes") {
                    // Outside waterfall mode the range starts at 0, so position equals ix there.
                    // Only the item whose index matches the area index avoids the 10000-point
                    // penalty.
                    if (a != position) {
                        score -= 10000
                    }
                }

                if (!section.meta2.numbered) {
                    score += calculateScore(width, height, area, section, item, tablet, null)
                }

                //tiles at top and bottom edges for phone
                if (areas.size > 1 && FlipboardManager.instance.isNotDesktop) {
                    var topOrBottomOfPhone = false
                    if (item.isImage || item.isVideo || item.isAudio) {
                        topOrBottomOfPhone = true
                    } else if (item.isPost) {
                        // The area's share of the page is turned into pixels so that
                        // PostItemView.calculateLayout can predict whether the post would render
                        // full bleed or with its image on top.
                        val targetWidth = (width * area.width).toInt()
                        val maxHeight = (height * area.height).toInt()
                        val atTop = area.getY(tablet) == 0f
                        val isWide = area.getWidth(tablet) == 1f
                        val atBottom = atTop && isWide && areas.size >= 3
                        val layout = PostItemView.calculateLayout(targetWidth, maxHeight, maxHeight, item, shouldFullBleedForPhone(item, area), atBottom, false)
                        topOrBottomOfPhone = layout == PostItemView.Layout.FULL_BLEED || layout == PostItemView.Layout.IMAGE_TOP
                    }
                    if (topOrBottomOfPhone) {
                        // For example, in a 3-area template an image tile in area 0 gains 100 and
                        // one in area 2 loses 10000. In a template with 4 or more areas, it loses
                        // 500 in any area.
                        if (areas.size >= 4) {
                            score -= 500
                        } else if (a == 1 && area.height < 0.33f) {
                            score -= 10000
                        } else if (a > 1) {
                            score -= 10000
                        }
                        if (areas.size < 4 && a == 0) {
                            score += 100
                        }
                    }
                }

                // The comparison is strict, so on a tie the candidate met earlier keeps the area.
                if (result == null || resultScore < score) {
                    result = item
                    resultScore = score
                }
            }

            // the pagebox takes this area when it scores better than the best item
            if (pagebox != null && !isPageboxUsed) {
                // The pagebox is pulled toward the right edge. An area starting at x = 0 begins at
                // -10000, and any other area at 20000. An area whose right edge is past 0.95 gets
                // another 20000.
                var candidateScore = if (area.x == 0.0f) -10000 else 20000
                if (area.x + area.width > 0.95) {
                    candidateScore += 20000
                }
                val dm = FlipboardManager.instance.resources.displayMetrics
                // Area sizes are converted to dp. On a 1080x1920 page at density 3, an area 0.5
                // wide and 0.5 high is 180 x 320 dp.
                val boxWidth = (area.width * width / dm.density).toInt()
                val boxHeight = (area.height * height / dm.density).toInt()
                // A "pageboxList" pagebox wants about 300 to 500 dp of width and 500 to 900 dp of
                // height. In the 180 x 320 example, the right-edge area starts at 40000, loses
                // 30000 for width and 60000 for height, and ends at -50000.
                if (pagebox.pageboxHints.type == "pageboxList") {
                    if (boxWidth < 300) {
                        candidateScore -= 30000
                    }
                    if (boxWidth > 500) {
                        candidateScore -= 30000
                    }
                    if (boxHeight < 500) {
                        candidateScore -= 60000
                    }
                    if (boxHeight > 900) {
                        candidateScore -= 10000
                    }
                } else {
                    // Other pagebox types are judged by dp area alone. 180 x 320 = 57600 is below
                    // 150000, so the right-edge example drops from 40000 to -10000.
                    val pixelCount = boxWidth * boxHeight
                    if (pixelCount < 150000) {
                        candidateScore -= 50000
                    } else if (pixelCount > 450000) {
                        candidateScore -= 50000
                    }
                }

                // The pagebox needs a strictly higher score than the best item. When it wins, it
                // replaces that item for this area, and the item stays free for later areas.
                if (candidateScore > resultScore) {
                    result = FeedItem()
                    result.type = "pagebox"
                    result.id = pagebox.groupId
                    result.groupId = pagebox.groupId
                    result.sidebarType = pagebox.pageboxHints.type
                    this.isPageboxUsed = true
                    resultScore = candidateScore
                }
            }

            // When an area has neither a candidate nor a winning pagebox, the score becomes
            // -100000 and the constructor returns. The areas filled so far stay in items.
            if (result == null) {
                this.score = -100000
                return
            }
            // Each area adds at least -100000, so one very bad placement cannot push the total
            // below that floor.
            val addScore = Math.max(-100000, resultScore)
            this.score += addScore
            groupItems.add(result)
            // Recording the winner's id keeps it out of later areas. For a pagebox, the id is its
            // groupId.
            val resultId = result.id
            if (resultId != null) {
                referencedIds.add(resultId)
            }
        }
    }

    /**
     * Full bleed is only considered when the area or the item asks for it. The item must also
     * report that its image can fill the area's fractional width and height.
     */
    private fun shouldFullBleedForPhone(result: FeedItem, area: Area): Boolean {
        return (area.fullBleedPortrait || result.wantsFullPage) &&
                result.canShowFullBleedImage(area.width, area.height)
    }

    /**
     * Holds a width and height window for scoreForSize. Every setter clamps its value to the page
     * limits given at construction.
     */
    class SizeConstraints(private val widthLimit: Int, private val heightLimit: Int) {
        /**
         * A bound that is never set stays 0.
         */
        private var minW: Int = 0
        private var maxW: Int = 0
        private var minH: Int = 0
        private var maxH: Int = 0

        fun maxHeight(): Int {
            return maxH
        }

        fun maxWidth(): Int {
            return maxW
        }

        fun minHeight(): Int {
            return minH
        }

        fun minWidth(): Int {
            return minW
        }

        fun setMaxHeight(i: Int) {
            // Values above the page limit are clamped. For example, with a page height of 500 dp,
            // setMaxHeight(600) stores 500.
            this.maxH = Math.min(i, heightLimit)
        }

        fun setMaxWidth(i: Int) {
            this.maxW = Math.min(i, widthLimit)
        }

        fun setMinHeight(i: Int) {
            this.minH = Math.min(i, heightLimit)
        }

        fun setMinWidth(i: Int) {
            this.minW = Math.min(i, widthLimit)
        }
    }

    /**
     * Rebuilds a group from the Bundle that writeToParcel writes. Template, item ids and page type
     * are required, and a missing one throws IllegalArgumentException.
     */
    constructor(parcel: Parcel) {
        val b = parcel.readBundle(javaClass.classLoader) ?: throw IllegalArgumentException("Missing bundle in parcel")
        val templateFileName = b.getString("template")
        val itemIds = b.getStringArray("itemIds")
        val sectionId = b.getString("sectionId")
        // The pageType check runs before the template check. Type.valueOf also throws for a name
        // that is not an enum constant.
        val pageType = b.getString("pageType") ?: throw IllegalArgumentException("Missing page type in parcel")
        this.pageType = Type.valueOf(pageType)

        val template: SectionPageTemplate?
        if (templateFileName == null || itemIds == null) {
            throw IllegalArgumentException("Not enough information to unparcel group")
        } else {
            template = FlipboardManager.instance.findTemplate(templateFileName)
            if (template == null) {
                val e = IllegalArgumentException("Couldn't find template")
                // A template name that findTemplate cannot resolve is sent to CrashReporter with
                // that name before the exception is rethrown.
                CrashReporter.reportCrash(e, "Template name was " + templateFileName)
                throw e
            } else {
                this.template = template
            }
        }
        val groupItems = ArrayList<FeedItem>(itemIds.size)
        items = groupItems

        // A section the user does not have is rebuilt from its id alone. When no sectionId was
        // written, the section stays null and items stays empty.
        var mySection = FlipboardManager.instance.user.getSection(sectionId)
        if (mySection == null && sectionId != null) {
            mySection = Section(sectionId, null, null, null, null, false)
        }

        this.section = mySection
        if (mySection != null) {
            for (i in 0..itemIds.size - 1) {
                // Items are found again through the section. The first id that cannot be found is
                // filled from the stored "pageboxItem" JSON, if there is any.
                var item: FeedItem? = mySection.findItemByRemoteId(itemIds.get(i))
                if (item == null) {
                    val temp = b.getString("pageboxItem")
                    if (temp != null) {
                        item = GsonHelper.fromJson(temp, FeedItem::class.java)
                    }
                    // The key is removed after its first use. At most one missing item is restored
                    // from the stored JSON, and later misses are dropped.
                    b.remove("pageboxItem")
                }
                if (item != null) {
                    groupItems.add(item)
                }
            }
        }
        // Bundle.getInt returns 0 when the key is missing.
        score = b.getInt("score")

        val pagebox = b.getString("pagebox")
        // The pagebox is read back with GsonHelper from the string that writeToParcel stored for
        // it.
        this.pagebox = if (pagebox != null) GsonHelper.fromJson(pagebox, SidebarGroup::class.java) else null

        val franchiseMeta = b.getBundle("franchiseMeta")
        if (franchiseMeta != null) {
            this.franchiseMeta = FranchiseMeta.fromBundle(franchiseMeta)
        }
        // The ad holder is not parceled, so a group read back has no ad even when its pageType is
        // AD.
        ad = null
    }

    /**
     * Writes a debug description: the template name, the franchise item id or "none", then one
     * tab-prefixed entry per item with its 1-based index, type, title and id.
     */
    override fun toString(): String {
        val sb = StringBuilder(template.getName())
        sb.append("franchise: ").append(franchiseMeta?.franchiseItem?.id ?: "none")
        var i = 0
        for (item in items) {
            sb.append("\tItem ").append(++i).append(": ").append(item.type).append(", ")
                    .append(AvatarLoader.getItemTitle(item)).append(", ").append(item.id)
        }
        return sb.toString()
    }

    /**
     * Packs the group into one Bundle: template name, item ids, score, section id, pagebox,
     * franchise metadata and page type. Fields not written here fall back to defaults when the
     * parcel constructor reads them.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        val bundle = Bundle()
        bundle.putString("template", template.getName())

        var i = 0
        // The array has one slot per item. Items with a null type are skipped, so their slots stay
        // null at the end of the array.
        val ids = arrayOfNulls<String>(items.size)
        for (item in items) {
            if (item.type != null) {
                ids[i++] = item.id
                if (item.isPagebox) {
                    // Only one pagebox item is kept. If several items are pageboxes, the last one
                    // overwrites the earlier ones under the same key.
                    bundle.putString("pageboxItem", item.toString())
                }
            }
        }
        bundle.putStringArray("itemIds", ids)
        bundle.putInt("score", this.score)

        if (section != null) {
            bundle.putString("sectionId", section.getRemoteId())
        }
        if (pagebox != null) {
            bundle.putString("pagebox", pagebox.toString())
        }
        if (franchiseMeta != null) {
            bundle.putBundle("franchiseMeta", franchiseMeta!!.toBundle())
        }

        // The page type is stored by name because the reader requires it and restores it with
        // Type.valueOf.
        bundle.putString("pageType", pageType.name)
        out.writeBundle(bundle)
    }

    companion object {
        /**
         * This factor estimates characters per line as width * 1.8 / text size. For example, 1000
         * px at a 40 px text size gives 45 characters.
         */
        const val HEURISTIC_FACTOR_CHARACTER_HEIGHT_TO_WIDTH_RATIO: Double = 1.8
        /**
         * While this is false, logReason writes nothing, so any reason builder passed in stays
         * empty.
         */
        private const val DEBUG_SCORING = false
        private const val MINIMUM_PROMINENCE_TO_CONSIDER_IMAGE = 0.25f
        private const val MINIMUM_PROMINENCE_TO_CONSIDER_CAPTION = 0.5f

        /**
         * Scores how well one item fits one area. It starts from the area's size scaled by the
         * item's prominence, then adds bonuses and penalties for the item's kind: statuses,
         * images, posts, and fixed size windows for videos, ads and other types.
         */
        fun calculateScore(pageWidth: Int, pageHeight: Int, area: Area, section: Section, item: FeedItem, tablet: Boolean, reason: StringBuilder?): Int {
            var prominence = item.prominence
            val override = section.prominenceOverrideType

            val prominenceFactor: Float
            // Native ads, videos, sections and audio items ignore prominence and the section
            // override, and always use a factor of 1.
            if (item.isNativeAd || item.isVideo || item.isSection || item.isAudio) {
                prominenceFactor = 1f
            } else {
                // A "highDensity" section override treats every such item as prominence 0.3, and
                // "lowDensity" as 0.6. Other override values change nothing.
                if (override != null) {
                    if (override == "highDensity") {
                        prominence = 0.3f
                    } else if (override == "lowDensity") {
                        prominence = 0.6f
                    }
                }

                // Prominence 0.8 gives a factor of 0.7, 0.3 gives 1.4, and 0 gives 2.0.
                if (prominence > 0.5f) {
                    prominenceFactor = 1.5f - prominence
                } else {
                    prominenceFactor = 2.0f - 2.0f * prominence
                }
            }

            val areaWidth = area.getWidth(tablet)
            val areaHeight = area.getHeight(tablet)
            val width = pageWidth.toFloat()
            val height = pageHeight.toFloat()
            val density = FlipboardManager.instance.resources.displayMetrics.density
            // the prominence factor is applied as a whole number
            val widthPx = (areaWidth * width).toInt() * prominenceFactor.toInt()
            var heightPx = (areaHeight * height).toInt() * prominenceFactor.toInt()
            // These two values are the whole page in dp, not the area. Both the "too narrow" check
            // and the SizeConstraints limits use them.
            val widthDp = (width / density).toInt()
            val heightDp = (height / density).toInt()
            val usableWidthDp = (widthPx.toFloat() / density).toInt()
            val usableHeightDp = (heightPx.toFloat() / density).toInt()

            var score = 0

            // When either usable dimension is 0 or less, scoring stops at -50000 before any check
            // that divides by the height.
            if (usableWidthDp <= 0 || usableHeightDp <= 0) {
                score -= 50000
                logReason(reason, -50000, "noRoom")
                return score
            }

            val aspectRatio = widthPx.toFloat() / heightPx

            // This penalty depends only on the page height. At 255 dp it adds -1000 - 20 * 10 =
            // -1200 to every area on the page.
            if (heightDp < 275) {
                val points = -1000 - (275 - heightDp) * 10
                score += points
                logReason(reason, points, "too narrow")
            }

            val full: Boolean
            // Tablets read the area's portrait full-bleed flag, and phones its landscape flag.
            if (tablet) {
                full = area.fullBleedPortrait
            } else {
                full = area.fullBleedLandscape
            }

            val resources = FlipboardManager.instance.resources
            val displayMetrics = resources.displayMetrics

            // Round-up items get a size score and then go on through the status or other-item
            // scoring below, so both add up.
            if (item.isRoundUp) {
                val sizeConstraints = SizeConstraints(widthDp, heightDp)
                sizeConstraints.setMinWidth(320)
                sizeConstraints.setMinHeight(480)
                score += scoreForSize(usableWidthDp, usableHeightDp, sizeConstraints, reason, item.type)
            }

            val captionItem = item.captionItem
            val caption = captionItem?.text
            // A caption only counts when it is not blank and the item's own prominence is at least
            // 0.5. The section override does not affect this test.
            val addCaption = caption != null && !caption.isBlank() && item.prominence >= MINIMUM_PROMINENCE_TO_CONSIDER_CAPTION

            if (item.isStatus) {

                // A status in a wide area gains 200 and in a tall one loses 200. Ratios from 0.8
                // to 1.2 are neutral.
                if (aspectRatio > 1.2f) {
                    score += 200
                    logReason(reason, 200, "wide")
                }
                if (aspectRatio < 0.8f) {
                    score -= 200
                    logReason(reason, -200, "tall")
                }
                // The text is measured on the original status. When that has no text, its first
                // URL is measured instead.
                val status = item.findOriginal()
                var body = status.plainText
                if (body == null || body.isEmpty()) {
                    val urls = status.getUrls()
                    body = urls?.firstOrNull()
                }
                if (body != null) {
                    // measureText returns the headline estimate as primaryValue and the body-text
                    // estimate as secondaryValue. Both are a width times a height.
                    val bodySize = measureText(body, usableWidthDp,
                            R.dimen.section_status_text_large, R.dimen.text_size_medium)
                    val bodyLength = bodySize.primaryValue()
                    val bodyHeight = bodySize.secondaryValue()

                    val avatarBufferEstimate = 50
                    val attributionBufferEstimate = 15
                    val attributionBufferUnconst = 60

                    // Fixed space for avatar and attribution is taken off the area's height. For
                    // example, 600 dp becomes 600 - 50 - 60 = 490, then 475 with a retweet
                    // attribution, then 385 with a double-chin attribution.
                    var usableHeightPixels = usableHeightDp - avatarBufferEstimate
                    if (status.hasRetweetAttribution()) {
                        usableHeightPixels -= attributionBufferEstimate
                    }
                    usableHeightPixels -= attributionBufferUnconst
                    if (item.hasDoubleChinAttribution()) {
                        usableHeightPixels -= 90
                    }

                    var captionLength = 0
                    var captionHeight = 0
                    val captionText = captionItem?.text
                    if (addCaption && captionText != null) {
                        val size = measureText(captionText, usableWidthDp,
                                R.dimen.section_status_text_small, R.dimen.text_size_medium)
                        captionLength = size.primaryValue()
                        captionHeight = size.secondaryValue()
                    }

                    // The item spacing is converted to dp and counted twice, once for each side.
                    val itemPadding = (resources.getDimensionPixelSize(R.dimen.item_space) / density * 2).toInt()

                    // Never less than 1, so availableHeight stays positive even when the buffers
                    // use up the whole height.
                    val paddedHeightPixels = Math.max(usableHeightPixels - itemPadding, 1)
                    // This is also a width times a height, so it can be divided by the measureText
                    // estimates.
                    val availableHeight = usableWidthDp * paddedHeightPixels

                    // The division is between ints, so the fraction is cut off before the
                    // conversion to float.
                    val lineCountLimit = (availableHeight / (bodyHeight + captionHeight)).toFloat()

                    if (lineCountLimit >= 4f) {
                        val maxScore = 100f
                        // Statuses that would leave room for many more lines are penalised. A
                        // limit of 4 gives about -45, and the cap at 100 holds the penalty near
                        // -1584.
                        val points = (-10.0 * Math.pow(Math.min(lineCountLimit, maxScore).toDouble(), 1.1)).toInt()
                        logReason(reason, points, "tooBig")
                        score += points
                    }

                    // Text that would overfill the area is penalised. For example, text needing
                    // exactly the available space gives 1.0 and adds -1500.
                    val targetLineCount = (bodyLength.toFloat() + captionLength) / availableHeight
                    if (targetLineCount > 0.8) {
                        val tooSmallScoreMultiplier = -1500
                        val points = (tooSmallScoreMultiplier * targetLineCount).toInt()
                        score += points
                        logReason(reason, points, "tooSmall")
                    }

                } else { //no text in status
                    score += -10000
                    logReason(reason, -10000, "noContent")
                }
            } else {
                // Non-status items are scored as images, as posts, or by a fixed size window for
                // their type.
                val titleText = item.strippedTitle
                val excerptText = item.primaryItem.plainText
                if (item.isImage) {
                    // The 90 dp double-chin buffer is converted to pixels because heightPx is in
                    // pixels.
                    val doubleChinBufferPixels = 90 * density
                    if (item.hasDoubleChinAttribution()) {
                        heightPx -= doubleChinBufferPixels.toInt()
                    }

                    if (titleText != null) {
                        val idx: Int
                        if (FlipboardManager.instance.isTablet) {
                            idx = R.dimen.section_item_text_normal
                        } else {
                            idx = R.dimen.section_status_text_small
                        }
                        val titlePxSize = FlipboardManager.instance.resources.getDimensionPixelSize(idx)
                        // The title's estimated lines are taken off the image height. With widthPx
                        // 1000 and a 40 px title, a 100-character title needs ceil(100 / 45) = 3
                        // lines, which removes 120 px.
                        val alphaWidth = (widthPx * HEURISTIC_FACTOR_CHARACTER_HEIGHT_TO_WIDTH_RATIO / titlePxSize).toInt()
                        val lineCount = Math.ceil((titleText.length.toFloat() / alphaWidth).toDouble()).toInt()
                        heightPx -= lineCount * titlePxSize
                    }
                    if (excerptText != null) {
                        val excerptTextSize = FlipboardManager.instance.resources.getDimensionPixelSize(R.dimen.attribution_status_body)
                        val alphaWidth = (widthPx * HEURISTIC_FACTOR_CHARACTER_HEIGHT_TO_WIDTH_RATIO / excerptTextSize).toInt()
                        val lineCount = Math.ceil((excerptText.length.toFloat() / alphaWidth).toDouble()).toInt()
                        heightPx -= lineCount * excerptTextSize
                    }

                    // A full-bleed image gains 250 and gets 54 dp of height back before its aspect
                    // and scale are scored.
                    if (full && item.canShowFullBleedImage(areaWidth, areaHeight)) {
                        val blockFullPoints = 250
                        logReason(reason, blockFullPoints, "full")
                        score += blockFullPoints
                        heightPx += (54 * density).toInt()
                    }
                    score += scoreForImage(item, widthPx, heightPx, reason)
                } else if (item.isPost) {
                    // Posts start from 150. Their title, excerpt, optional image and attribution
                    // are then estimated as areas and compared with the space the area provides.
                    val image = item.availableImage
                    val postScoreBasic = 150
                    logReason(reason, postScoreBasic, "post-base")
                    score += postScoreBasic
                    if (full && item.canShowFullBleedImage(areaWidth, areaHeight)) {
                        val fullMultiplier = 100
                        logReason(reason, fullMultiplier, "full")
                        score += fullMultiplier
                    }

                    var titleHeight = 0
                    var smallTitleHeight = 0
                    if (titleText != null) {
                        val largeTextSize = (FlipboardManager.instance.resources.getDimensionPixelSize(R.dimen.section_post_title_large) / density).toInt()
                        val smallTextSize = (FlipboardManager.instance.resources.getDimensionPixelSize(if (FlipboardManager.instance.isTablet) R.dimen.section_post_title_small_tablet else R.dimen.section_post_title_tiny) / density).toInt()
                        // Title and excerpt heights are line counts times width times text size.
                        // For example, 2 large lines over 300 dp at 20 dp text give 12000 when
                        // scaledDensity equals density.
                        val charWidth = usableWidthDp * HEURISTIC_FACTOR_CHARACTER_HEIGHT_TO_WIDTH_RATIO
                        val largeCount = Math.ceil((titleText.length.toFloat() / (charWidth / largeTextSize).toInt()).toDouble()).toInt()
                        titleHeight = (largeCount * usableWidthDp.toFloat() * largeTextSize * displayMetrics.scaledDensity / density).toInt()
                        val smallCount = Math.ceil((titleText.length.toFloat() / (charWidth / smallTextSize).toInt()).toDouble()).toInt()
                        smallTitleHeight = (usableWidthDp.toFloat() * smallCount * smallTextSize * displayMetrics.scaledDensity / density).toInt()
                    }

                    var excerpt = item.strippedExcerptText
                    if (excerpt == null) {
                        excerpt = excerptText
                    }
                    var excerptHeight = 0
                    var smallExcerptHeight = 0
                    if (excerpt != null) {
                        val largeTextSize = (FlipboardManager.instance.resources.getDimensionPixelSize(R.dimen.section_item_text_excerpt_large) / density).toInt()
                        val charWidth = usableWidthDp * HEURISTIC_FACTOR_CHARACTER_HEIGHT_TO_WIDTH_RATIO
                        val largeCount = Math.ceil((excerpt.length.toFloat() / (charWidth / largeTextSize).toInt()).toDouble()).toInt()
                        excerptHeight = (largeCount * usableWidthDp.toFloat() * largeTextSize * displayMetrics.scaledDensity / density).toInt()
                        val smallTextSize = (FlipboardManager.instance.resources.getDimensionPixelSize(R.dimen.section_item_text_excerpt) / density).toInt()
                        // On phones, a post with an image limits the small excerpt to 2 lines;
                        // otherwise the limit is 5.
                        val smallHeightTextBoxLimit = if (!FlipboardManager.instance.isTablet && image != null) 2 else 5
                        val smallCount = Math.min(smallHeightTextBoxLimit, Math.ceil((excerpt.length.toFloat() / (charWidth / smallTextSize).toInt()).toDouble()).toInt())
                        smallExcerptHeight = (smallCount.toFloat() * smallTextSize * usableWidthDp.toFloat() * displayMetrics.scaledDensity / density).toInt()
                    }

                    var requiredHeight = titleHeight + excerptHeight

                    // An image only adds space when it has valid dimensions and the prominence
                    // passes 0.25. It then adds at least 80 * 3000 to the required area.
                    if (image != null && image.hasValidDimensions() && prominence > MINIMUM_PROMINENCE_TO_CONSIDER_IMAGE) {
                        val reducedWidth = Math.min(widthPx, image.original_width * 2)
                        val imageHeightProportion = (reducedWidth / image.original_width * image.original_height).toDouble()
                        val imageHeight = (reducedWidth.toDouble() * imageHeightProportion / density / density).toInt()
                        requiredHeight += Math.max(imageHeight, 80 * 3000)
                    }

                    // Attribution space is reserved when the prominence reaches 0.5 and the
                    // primary item is a different object, by reference, from the item itself.
                    val attribution = prominence >= MINIMUM_PROMINENCE_TO_CONSIDER_CAPTION && item.primaryItem !== item
                    val hasAttribution = item.hasDoubleChinAttribution() || attribution

                    var reducedHeight: Int
                    var captionLength = 0
                    var captionHeight = 0

                    // Check if we have avatars and captions
                    if (FlipboardManager.instance.isNotDesktop && hasAttribution) {
                        val avatarHeight = 100
                        // Off desktop, an attributed post loses 100 dp for the avatar, 80 more for
                        // a double-chin attribution, and 140 more when it has a service item with
                        // a non-blank excerpt.
                        reducedHeight = usableHeightDp - avatarHeight
                        val doubleChinBufferEstimate = 80
                        if (item.hasDoubleChinAttribution()) {
                            reducedHeight -= doubleChinBufferEstimate
                        }
                        val carouselBuffer = 140
                        if (item.hasServiceItem() && excerptText != null && !excerptText.isBlank()) {
                            reducedHeight -= carouselBuffer
                        }

                        val captionText = captionItem?.text
                        if (addCaption && captionText != null) {
                            val size = measureText(captionText, usableWidthDp,
                                    R.dimen.section_status_text_small, R.dimen.text_size_medium)
                            captionLength = size.primaryValue()
                            captionHeight = size.secondaryValue()
                        }
                    } else {
                        reducedHeight = usableHeightDp
                    }
                    // This is the area available to the full-size layout, in the same
                    // width-times-height units as requiredHeight.
                    val availableArea = (usableWidthDp * reducedHeight).toFloat()
                    // A ratio of 1.0 or more means the area has at least as much room as the
                    // full-size content needs.
                    val targetLineCount = availableArea / (requiredHeight.toFloat() + captionHeight)

                    val badScoreCutoff = 1000
                    val multiplier = -100
                    // Areas wider or taller than 1000 dp lose 100 per extra dp. For example, a
                    // width of 1100 dp adds -10000.
                    val widthOverflow = usableWidthDp - badScoreCutoff
                    if (widthOverflow > 0) {
                        val points = widthOverflow * multiplier
                        score += points
                        logReason(reason, points, "tooWide($widthOverflow)")
                    }
                    val heightOverflow = usableHeightDp - badScoreCutoff
                    if (heightOverflow > 0) {
                        val points = heightOverflow * multiplier
                        score += points
                        logReason(reason, points, "tooTall($heightOverflow)")
                    }

                    // When attribution takes up all the height, the post gets -100000.
                    if (reducedHeight <= 0) {
                        val noRoomPoints = -100000
                        score += noRoomPoints
                        logReason(reason, noRoomPoints, "noHeight")
                    } else if (targetLineCount >= 1.0f) {
                        // Surplus room is penalised up to 18 units. A ratio of 3 gives -1000, and
                        // any ratio of 19 or more gives -9000.
                        val points = (-500 * Math.min(targetLineCount - 1.0f, 18.0f)).toInt()
                        logReason(reason, points, "tooBig($targetLineCount)")
                        score += points
                    } else {
                        // When the full-size content does not fit, the compact title and excerpt
                        // heights are checked instead. A fixed image allowance of 87500 on tablets
                        // or 55000 on phones is added when there is an image.
                        val smallHeight = (smallTitleHeight + smallExcerptHeight).toFloat()
                        val finalRequiredHeight =
                                if (item.imageUrl != null && prominence > MINIMUM_PROMINENCE_TO_CONSIDER_IMAGE) {
                                    smallHeight + if (FlipboardManager.instance.isTablet) 87500f else 55000f
                                } else {
                                    smallHeight
                                }
                        val targetPixel = (finalRequiredHeight + captionLength) / availableArea
                        if (targetPixel.toDouble() >= 0.5) {
                            // The penalty grows steeply as the compact layout fills the area. A
                            // ratio of 0.5 gives -111, 1.0 gives -333, and anything past about
                            // 1.24 hits the 0.01 floor and gives -10000.
                            val points = (-100 / Math.max(1.5 - (targetPixel.toDouble() * 1.20), 0.01)).toInt()
                            logReason(reason, points, "tooSmall($targetPixel)")
                            score += points
                        }
                    }
                } else {
                    when {
                        item.isVideo -> {
                            // Video, audio and section items are scored only on whether the usable
                            // size falls inside a fixed dp window.
                            val sizeConstraints = SizeConstraints(widthDp, heightDp)
                            sizeConstraints.setMinWidth(325)
                            sizeConstraints.setMinHeight(400)
                            sizeConstraints.setMaxWidth(450)
                            sizeConstraints.setMaxHeight(600)
                            score += scoreForSize(usableWidthDp, usableHeightDp, sizeConstraints, reason, item.type)
                        }
                        item.isAudio -> {
                            val sizeConstraints = SizeConstraints(widthDp, heightDp)
                            sizeConstraints.setMinWidth(300)
                            sizeConstraints.setMinHeight(450)
                            sizeConstraints.setMaxWidth(450)
                            sizeConstraints.setMaxHeight(600)
                            score += scoreForSize(usableWidthDp, usableHeightDp, sizeConstraints, reason, item.type)
                        }
                        item.isSection -> {
                            val sizeConstraints = SizeConstraints(widthDp, heightDp)
                            sizeConstraints.setMinWidth(300)
                            sizeConstraints.setMinHeight(if (FlipboardManager.instance.isTablet) 500 else 450)
                            sizeConstraints.setMaxWidth(450)
                            sizeConstraints.setMaxHeight(600)
                            score += scoreForSize(usableWidthDp, usableHeightDp, sizeConstraints, reason, item.type)
                        }
                        item.isNativeAd -> {
                            // Native ads other than the "magazine" subtype use a size window.
                            // Their referenced content item must exist, or an
                            // IllegalStateException is thrown.
                            val nativeAd = item.flintAd
                            if (nativeAd != null && "magazine" != nativeAd.sub_type) {
                                val sizeConstraints = SizeConstraints(widthDp, heightDp)
                                sizeConstraints.setMinWidth(300)
                                sizeConstraints.setMinHeight(305)
                                sizeConstraints.setMaxWidth(450)
                                sizeConstraints.setMaxHeight(450)
                                val ad = item.refersTo
                                        ?: throw IllegalStateException("Missing content item for native ad")

                                var titleHeight = 0

                                val image = ad.availableImage
                                var excerpt = ad.strippedExcerptText
                                if (excerpt == null) {
                                    excerpt = ad.subtitle
                                }

                                if (excerpt != null && excerpt.length > 0) {
                                    val excerptTextSize = (FlipboardManager.instance.resources.getDimensionPixelSize(R.dimen.section_item_text_excerpt) / density).toInt()
                                    // The excerpt or subtitle line count uses the same
                                    // characters-per-line estimate as titles. The result is stored
                                    // in titleHeight.
                                    val alphaExcerptWidth = (usableWidthDp * HEURISTIC_FACTOR_CHARACTER_HEIGHT_TO_WIDTH_RATIO / excerptTextSize).toInt()
                                    val excerptCount = Math.ceil((excerpt.length.toFloat() / alphaExcerptWidth).toDouble()).toInt()
                                    titleHeight = excerptTextSize * excerptCount
                                }

                                // When the ad image has a known aspect ratio, the height window
                                // becomes the image height at the usable width plus 150 to 300 dp
                                // plus the text.
                                if (image != null && image.aspectRatio() > 0.0f) {
                                    val imageHeight = (usableWidthDp / image.aspectRatio()).toInt()
                                    sizeConstraints.setMinHeight(imageHeight + 150 + titleHeight)
                                    sizeConstraints.setMaxHeight(imageHeight + 300 + titleHeight)
                                } else {
                                    // Without a usable image, a unified native ad with video
                                    // content sets the same window from the video's aspect ratio.
                                    // Otherwise the fixed 305 to 450 dp window stays.
                                    val uad = ad.dfpUnifiedNativeAd
                                    if (uad != null) {
                                        val vc = uad.videoController
                                        if (vc.hasVideoContent()) {
                                            if (vc.aspectRatio > 0.0f) {
                                                val videoHeight = (usableWidthDp / vc.aspectRatio).toInt()
                                                sizeConstraints.setMinHeight(videoHeight + 150 + titleHeight)
                                                sizeConstraints.setMaxHeight(videoHeight + 300 + titleHeight)
                                            }
                                        }
                                    }
                                }

                                score += scoreForSize(usableWidthDp, usableHeightDp, sizeConstraints, reason, item.type)
                            } else {
                                val ad = item.refersTo ?: throw IllegalStateException("Missing content item for native ad")
                                // Magazine native ads are scored as their referenced item plus
                                // 100. This assignment replaces the points already collected,
                                // including the page-height and round-up points.
                                score = calculateScore(pageWidth, pageHeight, area, section, ad, tablet, reason) + 100
                                logReason(reason, 100, "native ad")

                                // Below 290 dp of usable height, each missing dp costs 50. At 250
                                // dp this adds -2000.
                                if (usableHeightDp < 290) {
                                    val points = (usableHeightDp - 290) * 50
                                    logReason(reason, points, "tooSmall nativeAd")
                                    score += points
                                }
                            }
                        }
                        item.isRateMe -> {
                            val sizeConstraints = SizeConstraints(widthDp, heightDp)
                            sizeConstraints.setMinWidth(360)
                            sizeConstraints.setMinHeight(310)
                            sizeConstraints.setMaxWidth(600)
                            sizeConstraints.setMaxHeight(380)
                            score += scoreForSize(usableWidthDp, usableHeightDp, sizeConstraints, reason, item.type)
                        }
                        item.isVideoAd -> {
                            val sizeConstraints = SizeConstraints(widthDp, heightDp)
                            sizeConstraints.setMinWidth(300)
                            sizeConstraints.setMinHeight(450)
                            sizeConstraints.setMaxWidth(450)
                            sizeConstraints.setMaxHeight(600)
                            // When the VAST document names a file with known dimensions, the
                            // window follows it. Widths are capped at the usable width, and
                            // heights scale to it: a 640x360 file at 400 dp wide gives 225 to 375
                            // dp.
                            if (item.vast != null) {
                                val vast = VastParser.parse(item.vast)
                                val file = VastParser.selectFile(vast)
                                if (file != null) {
                                    val fileWidth = file.width
                                    val fileHeight = file.height
                                    if (fileWidth > 0 && fileHeight > 0) {
                                        sizeConstraints.setMinWidth(Math.min(usableWidthDp, 300))
                                        sizeConstraints.setMaxWidth(Math.min(usableWidthDp, 450))
                                        sizeConstraints.setMinHeight(fileHeight * usableWidthDp / fileWidth)
                                        sizeConstraints.setMaxHeight(fileHeight * usableWidthDp / fileWidth + 150)
                                    }
                                }
                            }
                            score += scoreForSize(usableWidthDp, usableHeightDp, sizeConstraints, reason, item.type)
                        }
                        item.isMraidAd -> {
                            val sizeConstraints = SizeConstraints(widthDp, heightDp)
                            sizeConstraints.setMinWidth(300)
                            sizeConstraints.setMinHeight(300)
                            sizeConstraints.setMaxWidth(360)
                            sizeConstraints.setMaxHeight(350)
                            // When the item carries a size, the height window becomes that height
                            // plus 50 to 100, replacing the 300 to 350 dp default.
                            if (item.size != null) {
                                sizeConstraints.setMinHeight(item.size!!.height + 50)
                                sizeConstraints.setMaxHeight(item.size!!.height + 100)
                            }
                            score += scoreForSize(usableWidthDp, usableHeightDp, sizeConstraints, reason, item.type)
                        }
                        item.isMraidAdx -> {
                            val sizeConstraints = SizeConstraints(widthDp, heightDp)
                            // The window comes from the item's DFP ad bounds, with 50 dp added to
                            // both height limits.
                            sizeConstraints.setMinWidth(item.minDfpAdWidth)
                            sizeConstraints.setMinHeight(item.minDfpAdHeight + 50)
                            sizeConstraints.setMaxWidth(item.maxDfpAdWidth)
                            sizeConstraints.setMaxHeight(item.maxDfpAdHeight + 50)
                            score += scoreForSize(usableWidthDp, usableHeightDp, sizeConstraints, reason, item.type)
                        }
                        else -> {
                            // Types matched by no branch get a flat -10000, so any known type that
                            // fits is preferred.
                            val w = -10000
                            score += w
                            logReason(reason, w, "unknown item type")
                        }
                    }
                }
            }
            return score
        }

        /**
         * Estimates how much space text takes, as a width times a height, at a body size and at a
         * headline size. Both sizes are converted from pixel dimensions to dp.
         */
        private fun measureText(body: CharSequence, width: Int, textSizeResId : Int, headlineSizeResId : Int) : TextSize {
            val resources = FlipboardManager.instance.resources
            val displayMetrics = resources.displayMetrics
            val density = displayMetrics.density
            val textPixelSize = (resources.getDimensionPixelSize(textSizeResId) / density).toInt()
            val headlinePixelSize = (resources.getDimensionPixelSize(headlineSizeResId) / density).toInt()
            val widthF = width.toFloat()

            // Characters per line are width / size / 0.8. At 300 dp and 15 dp text that is 25, so
            // 60 characters need ceil(2.4) = 3 lines, and the height is 3 * 300 * 15 = 13500 when
            // scaledDensity equals density.
            val textLineCount = Math.max(Math.ceil((body.length.toFloat() / (widthF / textPixelSize / 0.8f).toInt()).toDouble()).toInt(), 1)
            val textHeight = (textLineCount * widthF * textPixelSize * displayMetrics.scaledDensity / density).toInt()

            val headlineLineCount = Math.max(Math.ceil((body.length.toFloat() / (widthF / headlinePixelSize / 0.8f).toInt()).toDouble()).toInt(), 1)
            val headlineHeight = (widthF * headlineLineCount * headlinePixelSize * displayMetrics.scaledDensity / density).toInt()

            // The headline estimate goes first, so callers read it with primaryValue and the
            // body-text estimate with secondaryValue.
            return TextSize(headlineHeight, textHeight)
        }

        /**
         * A read-only pair of estimates, built only by measureText.
         */
        class TextSize(private val primary: Int,
                       private val secondary: Int) {
            fun primaryValue(): Int {
                return primary
            }

            fun secondaryValue(): Int {
                return secondary
            }
        }

        /**
         * Every item scored here starts at 150. Each dp below a minimum costs 500 and each dp
         * above a maximum costs 50. Width 280 against a 300 minimum gives -9850, and width 500
         * against a 450 maximum gives -2350.
         */
        private fun scoreForSize(widthPx: Int, heightPx: Int, sizeConstraints: SizeConstraints, reason: StringBuilder?, itemType: String?): Int {
            val base = 150
            var score = base
            logReason(reason, base, itemType + "-base")
            if (widthPx < sizeConstraints.minWidth()) {
                val points = (widthPx - sizeConstraints.minWidth()) * 500
                score += points
                logReason(reason, points, "tooNarrow")
            } else if (widthPx > sizeConstraints.maxWidth()) {
                val points = (sizeConstraints.maxWidth() - widthPx) * 50
                score += points
                logReason(reason, points, "tooWide")
            }
            if (heightPx < sizeConstraints.minHeight()) {
                val points = (heightPx - sizeConstraints.minHeight()) * 500
                score += points
                logReason(reason, points, "tooShort")
            } else if (heightPx > sizeConstraints.maxHeight()) {
                val points = (sizeConstraints.maxHeight() - heightPx) * 50
                score += points
                logReason(reason, points, "tooTall")
            }
            return score
        }

        /**
         * Compares the image's shape with the area's shape and penalises strong upscaling. Both
         * availableWidth and availableHeight are in pixels after the text deductions.
         */
        private fun scoreForImage(item: FeedItem, availableWidth: Int, availableHeight: Int, reason: StringBuilder?): Int {
            val image = item.availableImage
            val desiredAspectRatio = availableWidth.toFloat() / availableHeight
            var score = 0
            var maxWidth = (if (image == null) 0 else image.original_width).toFloat()
            var maxHeight = (if (image == null) 0 else image.original_height).toFloat()
            // An image with a zero dimension is scored as if it were 480 x 320. Only an item with
            // no image at all takes the "noImage" path.
            if (image != null && (image.original_width == 0 || image.original_height == 0)) {
                maxWidth = 480.0f
                maxHeight = 320.0f
            }
            if (maxWidth > 0.0f && maxHeight > 0.0f) {

                val aspectRatio = maxWidth / maxHeight
                // A positive difference means the image is wider in proportion than the area.
                val diffAspect = aspectRatio - desiredAspectRatio
                if (diffAspect > 0.20) {
                    val points = (-50.0 / Math.max(0.07, (1 - diffAspect).toDouble())).toInt()
                    score += points
                    logReason(reason, points, "wrongaspect-too-tall,diff=" + diffAspect)
                }
                if (diffAspect < -0.07) {
                    val points = (-600.0 / Math.max(0.01, (1 + diffAspect).toDouble())).toInt()
                    score += points
                    logReason(reason, points, "wrongaspect-too-short,diff=" + diffAspect)
                } else {
                    // Above 0.2 both the first penalty and this bonus apply. A 1000x500 image in a
                    // 600x400 area has a difference of 0.5: -100 plus 200 gives 100. A square
                    // image in an area twice as wide as high gives -60000.
                    val points = (100.0 / Math.max(0.07, diffAspect.toDouble())).toInt()
                    score += points
                    logReason(reason, points, "aspect,diff=" + diffAspect)
                }


                val scaleUnit = 3.0f
                val scaleSofar = availableWidth.toFloat() / maxWidth
                val scaleBarHeight = availableHeight.toFloat() / maxHeight

                // Scaling beyond three times costs 100 points per unit. A 100x100 image in a
                // 600x400 area scales 6 wide and 4 high, which gives -600.
                if (scaleSofar > scaleUnit && scaleSofar > scaleBarHeight) {
                    val points = (scaleSofar * -100).toInt()
                    score += points
                    logReason(reason, points, "lowQuality")
                } else if (scaleBarHeight > scaleUnit) {
                    val points = (scaleBarHeight * -100).toInt()
                    score += points
                    logReason(reason, points, "lowQuality")
                }
            } else {
                // With no image, the penalty is twice the larger available dimension. For example,
                // 800 x 600 gives -1600.
                val w = Math.max(availableWidth, availableHeight) * -2
                score += w
                logReason(reason, w, "noImage")
            }
            return score
        }

        /**
         * Appends "  points: reason" and a newline to the log, but only when DEBUG_SCORING is on
         * and a log is given.
         */
        fun logReason(log: StringBuilder?, points: Int, reason: String) {
            if (DEBUG_SCORING) {
                if (log != null) {
                    log.append("  ").append(points).append(": ").append(reason).append("\n")
                }
            }
        }

        @JvmField
        val CREATOR: Parcelable.Creator<Group> = object : Parcelable.Creator<Group> {
            override fun newArray(size: Int): Array<Group?> {
                return arrayOfNulls(size)
            }

            // Every Group read from a parcel goes through the Parcel constructor, so its
            // missing-data exceptions reach the caller here.
            override fun createFromParcel(source: Parcel): Group {
                return Group(source)
            }
        }
    }


}
