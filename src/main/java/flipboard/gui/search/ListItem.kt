package flipboard.gui.search

import flipboard.model.FeedItem
import flipboard.model.PostItem
import flipboard.model.SearchResultItem
import flipboard.service.Section

/**
 * A row of a search results list. viewType picks the row layout in SearchResultAdapter.
 */
abstract class ListItem(val viewType: Int)

/**
 * A topic result, shown as a topic tag.
 */
class TopicTagResultItem(val resultItem: SearchResultItem) : ListItem(0)

/**
 * A magazine result with its cover, author and metrics.
 */
class MagazineResultItem(val resultItem: SearchResultItem) : ListItem(1)

/**
 * Any other result: profiles, sources and keyword searches.
 */
class GeneralResultItem(val resultItem: SearchResultItem) : ListItem(2) {
    val item: SearchResultItem
        get() = resultItem
}

/**
 * A "see more" row. Without its own label, label is formatted into the "see all results" text.
 * moreResult is the page key of the next results page; social rows carry the key of the group
 * whose remaining results they show, and nextUrl names the source.
 */
class MoreResultItem(
        val category: String,
        val label: String,
        val moreResult: String,
        val isLabelSet: Boolean,
        val nextUrl: String? = null
) : ListItem(3) {
    val isSocial: Boolean
        get() = nextUrl != null

    val query: String
        get() = moreResult
}

/**
 * A "see all" row that switches to the category's own tab.
 */
class MoreNavigateResultItem(val category: String, val query: String) : ListItem(4)

/**
 * A category header, with a separator line above it when showSeparator is set.
 */
class HeaderResultItem(val title: String, val showSeparator: Boolean) : ListItem(5)

/**
 * The "no results" row.
 */
class EmptySearchResult : ListItem(6)

/**
 * A spinner filling a tab until its results arrive.
 */
class SearchPlaceholderItem : ListItem(8)

/**
 * A story of the search section.
 */
class StoryResultItem(val section: Section, val postItem: PostItem<FeedItem>) : ListItem(9)

/**
 * A spinner at the end of the list while more stories load.
 */
class LoadingMoreItem : ListItem(10)

typealias TopicItem = TopicTagResultItem

typealias MagazineItem = MagazineResultItem

typealias CategoryHeaderItem = HeaderResultItem

typealias SeeMoreTabItem = MoreNavigateResultItem

typealias MoreResultsItem = MoreResultItem
