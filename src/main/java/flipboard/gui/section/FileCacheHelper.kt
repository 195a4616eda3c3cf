package flipboard.gui.section

import flipboard.activities.SettingsFragment
import flipboard.model.FeedItem
import flipboard.model.SectionPageTemplate
import flipboard.service.AdManager2
import flipboard.service.FlipboardManager
import flipboard.service.Section

/**
 * Builds the pages ([Group]s) of a flipping section from its items and the layout templates:
 * placeholders, ad pages, franchise pages, and the best-fitting page for the next items.
 */
object FileCacheHelper {

    private val templates: List<SectionPageTemplate>
        get() = FlipboardManager.instance.pageTemplates

    private fun templateNamed(vararg names: String): SectionPageTemplate? =
        names.asSequence().mapNotNull { FlipboardManager.instance.findTemplate(it) }.firstOrNull()

    /**
     * The template of a page with a single item.
     */
    @JvmStatic
    fun defaultTemplate(): SectionPageTemplate =
        templateNamed("single", "Single", "default")
            ?: templates.firstOrNull { it.numberOfItems == 1 }
            ?: templates.first()

    /**
     * The template of a page that gives one item the whole page.
     */
    @JvmStatic
    fun fullPageTemplate(): SectionPageTemplate = templateNamed("full_page", "fullPage", "FullPage") ?: defaultTemplate()

    /**
     * The template of numbered sections (ranked lists).
     */
    @JvmStatic
    fun numberedPageTemplate(): SectionPageTemplate =
        templateNamed("numbered", "Numbered")
            ?: templates.filter { !it.tweetList }.maxByOrNull { it.numberOfItems }
            ?: defaultTemplate()

    /** The page shown while the first items load. */
    @JvmStatic
    fun createLoadingGroup(): Group = Group(Group.Type.LOADING)

    /** The page at the end of the feed. */
    @JvmStatic
    fun createEndGroup(): Group = Group(Group.Type.NO_CONTENT)

    /**
     * A full page showing the ad of [holder].
     */
    @JvmStatic
    fun createAdGroup(section: Section, holder: AdManager2.AdHolder): Group =
        Group(section, fullPageTemplate(), holder.ad.item ?: FeedItem("ad"), holder)

    /**
     * A full page recommending profiles to follow.
     */
    @JvmStatic
    fun createFollowDiscoveryGroup(section: Section): Group {
        val item = FeedItem("follow_discovery")
        item.id = "follow_discovery_" + section.remoteId
        return Group(section, fullPageTemplate(), item, Group.Type.REGULAR)
    }

    /**
     * The pages of a franchise (group) item: its own items laid out page by page, each page
     * marked with the franchise.
     */
    @JvmStatic
    fun createGroupsForGroupItem(section: Section, groupItem: FeedItem, previousGroups: List<Group>, width: Int, height: Int): List<Group> {
        val pages = mutableListOf<Group>()
        var remaining = groupItem.items.orEmpty().filterNot { it.isGroup }
        val usedTemplates = ArrayList<SectionPageTemplate>()
        while (remaining.isNotEmpty()) {
            val (group, usedItems) = createNextGroup(section, remaining, previousGroups + pages, usedTemplates, width, height, false)
            if (group == null || usedItems.isEmpty()) {
                break
            }
            pages.add(group)
            remaining = remaining - usedItems
        }
        pages.forEachIndexed { index, page -> page.franchiseMeta = FranchiseMeta(groupItem, index, pages.size) }
        return pages
    }

    /**
     * The best page for the next [items]: every template that fits is tried and the one with the
     * highest score wins; templates just used ([usedTemplates], the last pages) score lower, so
     * pages vary. Returns the page and the items it took, or no page when nothing fits.
     */
    @JvmStatic
    fun createNextGroup(
        section: Section,
        items: List<FeedItem>,
        previousGroups: List<Group>,
        usedTemplates: MutableList<SectionPageTemplate>,
        width: Int,
        height: Int,
        waterfall: Boolean
    ): Pair<Group?, List<FeedItem>> {
        if (items.isEmpty() || width <= 0 || height <= 0) {
            return Pair(null, emptyList())
        }
        val tablet = FlipboardManager.instance.isTablet
        val recentTemplates = previousGroups.takeLast(2).map { it.template } + usedTemplates
        // A template forced in the developer tools lays out every page.
        val forced = SettingsFragment.forcedSectionTemplate
        val candidates = if (forced != null) listOf(forced) else if (section.meta2.numbered) listOf(numberedPageTemplate()) else templates
        var best: Group? = null
        var bestScore = Int.MIN_VALUE
        for (template in candidates) {
            if (template.numberOfItems > items.size && section.isLoaded()) {
                continue
            }
            val group = Group(section, template, items, null, tablet, width, height, waterfall)
            if (group.items.isEmpty()) {
                continue
            }
            var score = group.score
            if (recentTemplates.contains(template)) {
                score -= 500
            }
            if (best == null || score > bestScore) {
                best = group
                bestScore = score
            }
        }
        val page = best ?: Group(section, defaultTemplate(), items.first(), Group.Type.REGULAR)
        usedTemplates.add(page.template)
        return Pair(page, page.items)
    }
}
