/*
 * Runs a search screen: it inflates a layout and fills a ViewFlipper with four pages (suggestions,
 * typeahead, loading and tabbed results), then turns typing and submits into searches. Typed text
 * is debounced and handed to a typeahead function. A submit goes through performSearch, which
 * shows the loading page, calls flapClient.searchSections and passes responses to consumer objects
 * that are given this instance. onSearchResults rebuilds every tab, and for story results it
 * records a section id that loadSectionStories and loadMoreStories later use to stream feed items.
 * State such as searchSubscription, section, sectionId, shouldSearch and autoLoadSection is shared
 * across these calls, and resetResults puts it back before each new result set.
 */
package flipboard.gui.search

import android.support.design.widget.TabLayout
import android.support.v4.content.ContextCompat
import android.support.v4.view.ViewPager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.ViewFlipper
import app.json.JsonSerializationWrapper
import app.json.TypeDescriptor
import flipboard.app.R
import app.ui.ActivityUtils
import app.util.colorFilterForResource
import app.util.events.IgnoreErrorObserver
import app.util.events.IgnoreErrorSingleObserver
import app.util.getPrefString
import app.ui.observeOnMainThread
import com.google.firebase.perf.FirebasePerformance
import com.google.firebase.perf.metrics.Trace
import com.jakewharton.rxbinding2.widget.RxTextView
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLBusyView
import flipboard.gui.FLSearchEditText
import flipboard.gui.section.SectionNavigator
import flipboard.model.FeedItem
import flipboard.model.PostItem
import flipboard.model.SearchResultCategory
import flipboard.model.SearchResultItem
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.service.getGlobalSharedPrefs2
import flipboard.util.bindTo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

internal class SearchView(
        internal val activity: FlipboardActivity,
        initialQuery: String?,
        showSearchIcon: Boolean,
        private val onSectionSelected: ((Section) -> Unit)?
) {

    /**
     * Inflated with a null parent, so the root element's layout params from XML are not applied
     * until the caller attaches contentView somewhere.
     */
    val contentView: View = LayoutInflater.from(activity).inflate(R.layout.search_view_new, null)
    internal val searchInput: FLSearchEditText = contentView.findViewById(R.id.search_view_input)
    internal val spinner: ProgressBar = contentView.findViewById(R.id.search_view_spinner)
    private val backButton: ImageButton = contentView.findViewById(R.id.search_view_back_button)
    internal val viewFlipper: ViewFlipper = contentView.findViewById(R.id.search_view_result_view_flipper)

    /**
     * The suggestion panel and the typeahead list each get a callback object holding this view, so
     * their events come back through its internal members.
     */
    private val suggestedSearchPanel = SuggestedSearchPanel(activity, TypeaheadCallback(this))
    private val typeaheadTermsView = SuggestionsView(activity, SuggestionCallback(this))

    /**
     * Holds the subscription to a section's item events made by loadSectionStories; resetResults
     * disposes it so events from an earlier search's section stop touching the tabs.
     */
    private var searchSubscription: Disposable? = null
    /**
     * Set to true just before performSearch writes a query into the input programmatically.
     */
    internal var ignoreTextChange = false
    private var sectionId: String? = null
    private var section: Section? = null
    /**
     * Largest item count of any single category seen by onSearchResults; loadMoreIfNeeded only
     * pages a tab while its last index is at most this. resetResults does not reset it.
     */
    private var maxItemCount = 0
    internal var lastLoadTime: Long = 0L
    internal var loadTrace: Trace? = null
    internal var currentQuery: String = ""
    private var lastQuery: String = ""
    internal var submittedQuery: String = ""
    /**
     * Start of the latest submitted search; openResultItem subtracts it to report how long the
     * user took to tap a result.
     */
    private var searchStartTime: Long = System.currentTimeMillis()
    /**
     * Gate for searchCategory; resetResults sets it back to true for every new result set.
     */
    internal var shouldSearch: Boolean = true

    /**
     * Gate for loadSectionStories, also set back to true by resetResults.
     */
    internal var autoLoadSection: Boolean = true

    /**
     * Cache of extra items per category; showPendingCategory takes an entry out when it shows it.
     */
    internal val moreItemsByCategory: MutableMap<String, List<ListItem>> = mutableMapOf()


    /**
     * Starts GONE; performSearch makes it visible while a request is in flight.
     */
    internal val loadingView = LayoutInflater.from(activity)
            .inflate(R.layout.search_result_loading_view, null)
            .apply {
                val spinnerView = this.findViewById<FLBusyView>(R.id.search_result_loading_spinner)
                spinnerView.indeterminateDrawable.colorFilter = colorFilterForResource(activity, R.color.brand_red)
                visibility = View.GONE
            }

    /**
     * One adapter for all result tabs; each callback object receives this view so tab, category,
     * "more", load, item and error events come back here.
     */
    internal val resultsAdapter = SearchPagerAdapter(
            activity,
            TabSelectCallback(this),
            TabCategoryCallback(this),
            MoreClickCallback(this),
            CategoryLoadCallback(this),
            ItemSelectCallback(this),
            ErrorCallback(this)

    )

    private val resultTabView: View = LayoutInflater
            .from(activity)
            .inflate(R.layout.search_result_tab_view, null)

    private val searchResultViewPager = resultTabView.findViewById<ViewPager>(R.id.search_result_tab_view_pager)
            .apply {
                adapter = resultsAdapter
            }

    /**
     * The indexes must match the order in which init adds the children to viewFlipper, or
     * showContentPage would show the wrong page.
     */
    internal enum class ViewFlipperContentPage(val index: Int) {
        SUGGESTIONS(0),
        TYPEAHEAD(1),
        LOADING(2),
        SEARCH_RESULTS(3)
    }

    /**
     * The tabs are bound to the pager before resetResults, which walks resultsAdapter.count pages
     * and puts an empty placeholder on each.
     */
    init {
        resultTabView.findViewById<TabLayout>(R.id.search_result_tab_title_tabs).setupWithViewPager(searchResultViewPager)
        resetResults()

        searchResultViewPager.addOnPageChangeListener(SearchPageChangeListener(this))

        spinner.indeterminateDrawable.setColorFilter(colorFilterForResource(activity, R.color.brand_red))
        backButton.setColorFilter(colorFilterForResource(activity, R.color.nav_gray))

        // With the search icon the button is decorative and gets no click listener; otherwise it
        // acts as back.
        if (showSearchIcon) {
            backButton.setImageDrawable(ContextCompat.getDrawable(activity, R.drawable.ic_search_black_24px))
        } else {
            backButton.setOnClickListener(BackClickListener(this))
        }

        searchInput.requestFocus()
        ActivityUtils.showKeyboard(activity, searchInput, 0)


        // Added in the same order as ViewFlipperContentPage: suggestions 0, typeahead 1, loading
        // 2, result tabs 3.
        viewFlipper.addView(suggestedSearchPanel.getRecyclerView())
        viewFlipper.addView(typeaheadTermsView.view)
        viewFlipper.addView(loadingView)
        viewFlipper.addView(resultTabView)
        showContentPage(ViewFlipperContentPage.SUGGESTIONS)

        // Each text change waits 250 ms of quiet, and switchMap drops the pending typeahead work
        // of an older text when newer text arrives.
        RxTextView.textChanges(searchInput)
                .debounce(250, TimeUnit.MILLISECONDS)
                .observeOnMainThread()
                .switchMap(TypeaheadQueryFunction(this))
                .subscribe(IgnoreErrorObserver())

        searchInput.setOnKeyListener(SearchKeyListener(this))

        SearchEvents.trackOpened()

        // A non-empty initial query is searched at once, so the screen opens on the loading page
        // rather than on suggestions.
        if (initialQuery != null && initialQuery.isNotEmpty()) {
            submittedQuery = initialQuery
            performSearch(initialQuery.trim(), "main_search")
        }
    }


    /**
     * Starts a new Firebase Performance trace on every call; callers hand it to the consumer for
     * their own request.
     */
    private fun startSearchTrace(): Trace {
        return FirebasePerformance.startTrace("Time to search")
    }


    /**
     * Disposes any section subscription, clears the section state, re-opens both gates and puts a
     * single EmptySearchResult on every page. It updates both pageItems and the page's adapter
     * when that adapter exists.
     */
    private fun resetResults() {
        if (searchSubscription != null) {
            searchSubscription?.dispose()
        }
        searchSubscription = null
        sectionId = null
        section = null
        shouldSearch = true
        autoLoadSection = true

        for (i in 0 until resultsAdapter.count) {
            val emptyItems = listOf(EmptySearchResult())
            resultsAdapter.pageItems[i] = emptyItems
            resultsAdapter.getAdapterAt(i)?.setItems(emptyItems)
        }
    }

    internal fun showSearchError() {
        activity.toaster.toast(activity.resources.getString(R.string.something_wrong_error_message))
    }


    /**
     * Stores the query in lower case, as a JSON list in the global prefs; a blank or unparsable
     * value starts a new empty list.
     */
    private fun saveRecentSearch(query: String) {
        val lowerCaseQuery = query.toLowerCase()
        val recentSearchJson = getPrefString(getGlobalSharedPrefs2(), "recent_search_suggestions")
        val typeDescriptor = TypeDescriptor<MutableList<String>>()
        val recentSearches: MutableList<String> = when {
            recentSearchJson.isNullOrBlank() -> mutableListOf()
            else -> JsonSerializationWrapper.fromJson(recentSearchJson, typeDescriptor) ?: mutableListOf()
        }

        // Keep at most five recent searches, newest first and without duplicates
        if (recentSearches.isNotEmpty()) {
            // With [a,b,c,d,e] saved, searching "c" gives [c,a,b,d,e], and searching "f" drops "e"
            // and gives [f,a,b,c,d].
            if (recentSearches.contains(lowerCaseQuery)) {
                recentSearches.remove(lowerCaseQuery)
            } else if (recentSearches.size == 5) {
                recentSearches.removeAt(4)
            }

        }

        recentSearches.add(0, lowerCaseQuery)

        getGlobalSharedPrefs2().edit()
                .putString("recent_search_suggestions", JsonSerializationWrapper.toJson(recentSearches))
                .apply()

        // Notifies listeners on the search bus so recent-search lists can refresh.
        SearchEvents.bus.emit(SearchEvents.SearchEvent.RecentSearchUpdatedEvent())
    }

    internal fun readSearchText(): String {
        return searchInput.text.toString()
    }

    /**
     * A category with no tab (-1) leaves the current tab as it is.
     */
    internal fun selectTab(category: String) {
        val index = resultsAdapter.positionForCategory(category)
        if (index != -1) {
            searchResultViewPager.currentItem = index
        }
    }

    /**
     * The keyboard is hidden and currentQuery recorded before the empty check, so an empty query
     * still clears currentQuery but sends no request.
     */
    internal fun performSearch(query: String, navFrom: String) {
        ActivityUtils.hideKeyboard(activity)
        currentQuery = query
        if (query.isEmpty()) {
            return
        }
        searchStartTime = System.currentTimeMillis()
        val requestTime = searchStartTime
        val trace = startSearchTrace()
        submittedQuery = searchInput.text.toString().trim()
        // Show the searched query in the input without triggering typeahead
        if (query.toLowerCase() != searchInput.text.toString().trim().toLowerCase()) {
            ignoreTextChange = true
            searchInput.setText(query)
        }
        showContentPage(ViewFlipperContentPage.LOADING)
        loadingView.visibility = View.VISIBLE

        // The consumers get the start time, query, origin and trace of this request;
        // LoadingHideAction runs whether the request succeeds or fails.
        FlipboardManager.instance.flapClient
                .searchSections(query)
                .observeOnMainThread()
                .doOnNext(SearchResultsConsumer(this, requestTime, query, navFrom, trace))
                .doOnError(SearchFailureConsumer(this, requestTime, query, navFrom, trace))
                .doFinally(LoadingHideAction(this))
                .subscribe(IgnoreErrorObserver())
        // Saved as soon as the request is sent, before any response, and whether or not it later
        // succeeds.
        saveRecentSearch(query)
    }

    /**
     * Reads the query from the input box rather than currentQuery, and shows a placeholder in the
     * tab until the full-section results arrive.
     */
    internal fun searchCategory(tabIndex: Int) {
        val query = searchInput.text?.trim()?.toString() ?: return

        if (shouldSearch) {
            setTabItems(tabIndex, listOf(SearchPlaceholderItem()))
            val requestTime = System.currentTimeMillis()
            val trace = startSearchTrace()

            FlipboardManager.instance.flapClient
                    .searchFullSections(query)
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnSuccess(ThirdPartyResultsConsumer(this, tabIndex, requestTime, trace))
                    .doOnError(SearchErrorConsumer(this, tabIndex, requestTime, trace))
                    .doFinally(FullSearchFinishedAction.instance)
                    .subscribe(IgnoreErrorSingleObserver())
        }
    }

    /**
     * Copies sectionId locally for a null-safe check; it is only set when onSearchResults saw a
     * story category and no onSectionSelected callback was given.
     */
    internal fun loadSectionStories(tabIndex: Int) {
        val sectionId = sectionId
        if (autoLoadSection && sectionId != null) {
            val section: Section = FlipboardManager.instance.user.findOrCreateSection(sectionId)
            this.section = section
            setTabItems(tabIndex, listOf(SearchPlaceholderItem()))
            val loadedItems = mutableListOf<PostItem<FeedItem>>()
            val trace = startSearchTrace()
            // The subscription is made before refreshSection is called, so events emitted by that
            // refresh can reach the handler, which collects items into loadedItems.
            searchSubscription = section.itemEventBus
                    .events()
                    .bindTo(searchResultViewPager)
                    .filter(FetchEventFilter.instance)
                    .observeOnMainThread()
                    .subscribe(SectionItemEventHandler(this, loadedItems, tabIndex, section, trace))
            FeedUpdater.refreshSection(section, false)
            lastLoadTime = System.currentTimeMillis()
        }
    }

    /**
     * Pages the story section further by appending a LoadingMoreItem row to the story tab, then
     * asking FeedUpdater for more items.
     */
    internal fun loadMoreStories() {
        val section = section
        if (section != null) {
            val storyTab = resultsAdapter.positionForCategory("story")
            // Only page further while the story tab is shown and the feed has more items
            if (searchResultViewPager.currentItem == storyTab && !section.isEOF) {
                val adapter = resultsAdapter.getAdapterAt(storyTab)
                if (adapter != null) {
                    resultsAdapter.pageItems[storyTab] = adapter.appendItems(listOf(LoadingMoreItem()))
                }
                FeedUpdater.loadMoreItems(section)
                lastLoadTime = System.currentTimeMillis()
                loadTrace = startSearchTrace()
            }
        }
    }

    /**
     * A query starting with "@" opens the profile tab, "#" opens the topic tab, and anything else
     * opens tab 0.
     */
    internal fun onSearchResults(query: String, navFrom: String, startTime: Long, searchId: String?,
                                categories: List<SearchResultCategory>?, trace: Trace) {
        when {
            query.startsWith("@") -> searchResultViewPager.setCurrentItem(resultsAdapter.positionForCategory("profile"), true)
            query.startsWith("#") -> searchResultViewPager.setCurrentItem(resultsAdapter.positionForCategory("topic"), true)
            else -> searchResultViewPager.setCurrentItem(0, true)
        }

        // Scroll every result page back to the top
        for (index in 0 until searchResultViewPager.childCount) {
            (searchResultViewPager.getChildAt(index) as RecyclerView).scrollToPosition(0)
        }

        // Reset comes after the tab switch and scroll, so every tab is emptied before the new
        // categories are filled in.
        resetResults()

        var resultCount = 0
        // An int flag (0 or 1) passed to trackSearch to say whether a top_result category was
        // present.
        var hasTopResult = 0
        if (categories != null && categories.isNotEmpty()) {
            val allResults = mutableListOf<ListItem>()
            var topResult: SearchResultItem? = null
            for (category in categories) {
                if (category.category == "top_result") {
                    topResult = category.searchResultItems.firstOrNull()
                    hasTopResult = 1
                }
                // When feedTypeToCategory maps the top result's feedType to this category's name,
                // the top result is put first in that category and then cleared so it is used
                // once.
                val categoryItems = buildCategoryItems(category)
                // The top result is shown first in the category it belongs to
                if (topResult != null && SearchEvents.feedTypeToCategory[topResult.feedType] == category.category) {
                    categoryItems.add(0, topResult.toListItem())
                    topResult = null
                }
                if (categoryItems.isNotEmpty()) {
                    maxItemCount = Math.max(maxItemCount, categoryItems.size)
                    val tabIndex = resultsAdapter.positionForCategory(category.category)
                    val hasTab = tabIndex != -1

                    allResults.add(CategoryHeaderItem(category.categoryTitle, false))
                    allResults.addAll(categoryItems)
                    // resultCount counts items plus one per "more" row, not headers: 3 items with
                    // a moreResult add 4.
                    resultCount += categoryItems.size
                    if (category.moreResult != null) {
                        val moreItem: ListItem = if (hasTab) {
                            SeeMoreTabItem(category.category, category.categoryTitle)
                        } else {
                            MoreResultsItem(category.category, category.categoryTitle, category.moreResult, false)
                        }
                        allResults.add(moreItem)
                        resultCount++
                    }

                    // For the story category without a selection callback, its tab is not filled
                    // here; the first result's remoteid becomes sectionId for loadSectionStories.
                    if (hasTab) {
                        if (onSectionSelected == null && category.category == SearchResultItem.FEED_TYPE_STORY) {
                            sectionId = category.searchResultItems[0].remoteid.toString()
                        } else {
                            if (category.moreResult != null) {
                                // Added after addAll has already copied the items into allResults,
                                // so only the category's own tab gets this paging row.
                                categoryItems.add(MoreResultsItem(category.category, category.categoryTitle, category.moreResult, false))
                            }
                            setTabItems(tabIndex, categoryItems)
                        }
                    }
                }
            }

            // A top result without a matching category still gets its own tab
            if (topResult != null) {
                // Only a top result whose category has a tab is placed; otherwise it is dropped.
                val tabCategory = SearchEvents.feedTypeToCategory[topResult.feedType]
                if (tabCategory != null) {
                    val tabIndex = resultsAdapter.positionForCategory(tabCategory)
                    if (tabIndex != -1) {
                        setTabItems(tabIndex, listOf(topResult.toListItem()))
                    }
                }
            }
            // Tab 0 gets every category as header, items and "more" row; with null or empty
            // categories all tabs keep their empty placeholders.
            setTabItems(0, allResults)
        }
        resultsAdapter.notifyDataSetChanged()
        SearchEvents.trackSearch(query, navFrom, resultCount, "initial_search", hasTopResult, searchId, startTime, 1, trace)
    }

    /**
     * With lastIndex 10, maxItemCount 12 and a MoreResultsItem last, it requests the next page
     * from that item's key and passes 10 as the first index for new items.
     */
    internal fun loadMoreIfNeeded(tabIndex: Int) {
        val lastItem = resultsAdapter.pageItems[tabIndex].lastOrNull()
        val lastIndex = resultsAdapter.pageItems[tabIndex].lastIndex
        val belowMaxCount = lastIndex <= maxItemCount
        if (lastItem is MoreResultsItem && belowMaxCount) {
            loadSearchPage(lastItem.category, lastItem.moreResult, lastIndex)
        }
    }

    /**
     * A category without a tab falls back to tab 0. The query is the trimmed, lower-cased input
     * text.
     */
    internal fun loadSearchPage(category: String, pageKey: String, firstNewIndex: Int) {
        val tabIndex = resultsAdapter.positionForCategory(category).let {
            if (it == -1) 0 else it
        }
        val requestTime = System.currentTimeMillis()
        val trace = startSearchTrace()
        FlipboardManager.instance.flapClient.searchSectionsMore(searchInput.text.toString().trim().toLowerCase(), pageKey)
                .observeOnMainThread()
                .doOnNext(CategoryResultsConsumer(this, tabIndex, firstNewIndex, requestTime, trace))
                .doOnError(SearchErrorHandler(this, requestTime, trace))
                .subscribe(IgnoreErrorObserver())
    }



    /**
     * Removes the cache entry whatever happens and shows only the items past the first three: 5
     * cached items show the last 2, and 3 or fewer show nothing. The target tab is always
     * "social", whatever category is passed.
     */
    internal fun showPendingCategory(category: String, firstNewIndex: Int) {
        val cachedItems = moreItemsByCategory.remove(category) ?: return
        val toSubtract = cachedItems.size - 3
        if (toSubtract > 0) {
            val itemsToShow = cachedItems.takeLast(toSubtract)
            updateCategoryItems(itemsToShow, resultsAdapter.positionForCategory("social"), firstNewIndex)
        }
    }

    /**
     * Drops results whose title is missing or empty; the list is mutable so onSearchResults can
     * insert the top result and a "more" row.
     */
    internal fun buildCategoryItems(category: SearchResultCategory): MutableList<ListItem> {
        val listItems = mutableListOf<ListItem>()
        val resultItems = category.searchResultItems.filter {
            !it?.title.isNullOrEmpty()
        }


        listItems.addAll(resultItems.map {
            it.toListItem()
        })

        return listItems
    }

    /**
     * Topic and magazine results get their own row types; every other feed type uses
     * GeneralResultItem.
     */
    private fun SearchResultItem.toListItem(): ListItem {
        return when {
            this.feedType == SearchResultItem.FEED_TYPE_TOPIC -> TopicItem(this)
            this.feedType == SearchResultItem.FEED_TYPE_MAGAZINE -> MagazineItem(this)
            else -> {
                GeneralResultItem(this)
            }
        }
    }

    /**
     * Without a selection callback, a keyword-search result switches to the story tab instead of
     * opening a section; the tap is then not tracked.
     */
    internal fun openResultItem(index: Int, sectionResult: SearchResultItem) {
        if (onSectionSelected == null
                && sectionResult.feedType == SearchResultItem.FEED_TYPE_KEYWORD_SEARCH) {
            searchResultViewPager.setCurrentItem(resultsAdapter.positionForCategory("story"), true)
        } else {
            // With a callback (picker mode), the result becomes a Section that is passed back
            // instead of navigated to.
            if (onSectionSelected != null) {
                val section = FlipboardManager.instance.user.findOrCreateSection(sectionResult.remoteid.toString(),
                        sectionResult.feedType,
                        sectionResult.title,
                        sectionResult.service,
                        sectionResult.imageURL,
                        false)

                onSectionSelected.invoke(section)
            } else {

                SectionNavigator.forSearchResult(sectionResult).openSection(
                        activity,
                        "main_search"
                )
            }

            val categoryItem = searchResultViewPager.currentItem
            val category = resultsAdapter.getPageTitle(categoryItem).toString()
            val elapsedTime = System.currentTimeMillis() - searchStartTime

            // Index 1 on tab 0 is the first item after the header that onSearchResults puts first
            // there, and is reported as a top tap. The tab label is the lower-cased page title
            // plus "_tab", such as "topics_tab".
            SearchEvents.trackResultTap(
                    readSearchText(),
                    submittedQuery,
                    index,
                    sectionResult,
                    if (categoryItem == 0 && index == 1) 1 else 0,
                    category.toLowerCase() + "_tab",
                    elapsedTime
            )
        }
    }

    /**
     * A "topic" category is tracked as the action "more_topic".
     */
    internal fun trackMoreTapped(category: String) {
        SearchEvents.trackSearchAction(readSearchText(), submittedQuery, "more_$category")
    }

    /**
     * Skips the assignment when the requested page is already shown.
     */
    internal fun showContentPage(page: ViewFlipperContentPage) {
        if (viewFlipper.displayedChild != page.index) {
            viewFlipper.displayedChild = page.index
        }

    }

    /**
     * Does nothing if the tab has no adapter yet; otherwise pageItems takes the list returned by
     * replaceMoreItems.
     */
    internal fun updateCategoryItems(moreItems: List<ListItem>, tabIndex: Int, firstNewIndex: Int) {
        val adapter = resultsAdapter.getAdapterAt(tabIndex)
        if (adapter != null) {
            resultsAdapter.pageItems[tabIndex] = adapter.replaceMoreItems(moreItems, firstNewIndex)
            return
        }
    }

    /**
     * pageItems is updated even when the tab has no adapter yet; an existing adapter gets the same
     * list.
     */
    internal fun setTabItems(tabIndex: Int, tabItems: List<ListItem>) {
        resultsAdapter.pageItems[tabIndex] = tabItems
        resultsAdapter.getAdapterAt(tabIndex)?.setItems(tabItems)
    }
}
