/*
 * Builds a panel for picking a board: a search field above a list that by default shows
 * recommended and editorial boards, leaving out those whose titles match the loaded sections. The
 * constructor wires every listener and starts the first load. loadRecommendations fetches the data
 * and hands it to reloadBoards, which builds the default list and shows it through setBoards.
 * Typed text is debounced and passed, together with this creator, to TopicSearchFunction. The host
 * calls updateSlideOffset as the panel slides, which fades the mask, bottom line and search icon;
 * it can also read titleScale and titleTranslation to animate the title.
 */
package flipboard.gui.board

import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.InputFilter
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewStub
import flipboard.app.R
import app.ui.ActivityUtils
import app.ui.getColor
import app.ui.lerp
import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter
import com.jakewharton.rxbinding2.widget.RxTextView
import flipboard.activities.FlipboardActivity
import flipboard.gui.FLChameleonImageView
import flipboard.gui.FLSearchEditText
import flipboard.gui.bindViewResIdLazy
import flipboard.gui.bindViewStringLazy
import flipboard.io.UserDataCache
import flipboard.model.TopicInfo
import flipboard.model.flapresponse.RecommendedBoards
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.FirstLaunchHelper2
import flipboard.util.TextHelper
import flipboard.util.bindTo
import java.util.concurrent.TimeUnit

/**
 * Board creation view that displays recommended and editorially picked boards as well as search results.
 */
class BoardCreator(private val activity: FlipboardActivity, onBoardClick: (TopicInfo) -> Unit) {

    /**
     * Inflated without a parent, so the host must add it to a view hierarchy; attaching and
     * detaching it also registers and removes the back-press listener below.
     */
    val contentView: View = LayoutInflater.from(activity).inflate(R.layout.board_creator, null)

    private val maskView = contentView.findViewById<View>(R.id.board_creator_mask)
    private val searchIconView = contentView.findViewById<FLChameleonImageView>(R.id.board_creator_search_icon)
    private val searchInput = contentView.findViewById<FLSearchEditText>(R.id.board_creator_input)
    private val bottomLine = contentView.findViewById<View>(R.id.board_creator_bottom_line)
    private val boardsList = contentView.findViewById<BoardsRecyclerView>(R.id.board_creator_boards_list)
    private val loadingIndicator = contentView.findViewById<View>(R.id.board_creator_loading_indicator)
    private val loadingFailedStub = contentView.findViewById<ViewStub>(R.id.board_creator_loading_failed_viewstub)
    private val recommendationsHeaderTitle by contentView.bindViewStringLazy(R.string.vertical_group_for_you)
    private val defaultListHeaderTitle by contentView.bindViewStringLazy(R.string.vertical_group_popular)
    internal val relatedHeaderTitle by contentView.bindViewStringLazy(R.string.related_title)
    private val findMoreTitle by contentView.bindViewStringLazy(R.string.find_more_verticals_placeholder)
    private val createCustomTitle by contentView.bindViewStringLazy(R.string.vertical_create_placeholder_title)
    private val searchIconColor by contentView.bindViewResIdLazy(R.color.brand_red)
    private val clearIconColor by contentView.bindViewResIdLazy(R.color.gray_medium)

    /**
     * Holds the default list last built by reloadBoards; setBoards compares against this exact
     * instance to tell whether the default list is showing.
     */
    private var boards: List<TopicInfo> = emptyList()
    /**
     * Chooses the nav_from value that is logged when a board is clicked.
     */
    private var isDefaultList = true
    private var loading = false
    /**
     * Created only after a load fails, and hidden again when a new load starts.
     */
    private var errorViewHolder: BoardErrorViewHolder? = null
    /**
     * Holds the latest response, which reloadBoards reads to build the default list.
     */
    private var recommendedBoards: RecommendedBoards? = null
    /**
     * Keeps the offset from the previous updateSlideOffset call, so the keyboard is hidden only
     * when the panel leaves the fully open state.
     */
    private var lastSlideOffset = 0f

    /**
     * Read once at construction. When the topic locale does not match, search is disabled, the
     * search icon stays hidden and the recommended group is left out.
     */
    private val isIntl = !FlipboardManager.instance.isTopicLocaleMatch
    /**
     * These are the slide thresholds: the mask fades out over 0 to 0.2, the bottom line fades in
     * over 0.75 to 1, and the search icon fades in over 0.9 to 1.
     */
    private val maskFadeEnd = 0.2f
    private val iconFadeStart = 0.9f
    private val bottomLineFadeStart = 0.75f


    /**
     * Ratio of the shrunk input text size to its original size, set once in init; for example,
     * 30px over 40px gives 0.75.
     */
    var titleScale = 0f
        private set
    /**
     * Horizontal shift that keeps the scaled title aligned at the icon offset; for example, an
     * offset of 16px and a scale of 0.75 give 4px.
     */
    var titleTranslation = 0f
        private set

    /**
     * Logs the category enter event; the constructor does not call this, so the host decides when
     * it is sent.
     */
    fun trackEnter() {
        FirstLaunchHelper2.createCategoryEvent(UsageEvent.EventAction.enter).submit()
    }

    init {
        loadRecommendations()
        // Forwards the click first, then logs a detail event whose nav_from tells whether the
        // default list or search results were showing.
        boardsList.onBoardClick = { topicInfo ->
            onBoardClick(topicInfo)
            FirstLaunchHelper2.createCategoryEvent(UsageEvent.EventAction.detail)
                    .set(UsageEvent.CommonEventData.nav_from, if (isDefaultList) UsageEvent.NAV_FROM_SEARCH_PASSION_DEFAULT else UsageEvent.NAV_FROM_SEARCH_PASSION_RELATED)
                    .set(UsageEvent.CommonEventData.object_type, UsageEvent.ObjectType.topic)
                    .set(UsageEvent.CommonEventData.object_id, topicInfo.remoteid)
                    .submit()
        }

        // Dismisses the keyboard as soon as the user starts dragging the list.
        boardsList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    ActivityUtils.hideKeyboard(activity)
                }
            }
        })

        searchInput.isEnabled = !isIntl
        searchInput.setHintTextColor(getColor(activity, if (isIntl) R.color.text_black else R.color.gray_light))
        searchInput.hint = activity.getString(if (isIntl) R.string.find_your_passion_title_intl else R.string.find_your_passion_title).toUpperCase()
        // Uppercases all input to match the uppercased hint.
        searchInput.filters = arrayOf<InputFilter>(InputFilter.AllCaps())
        // rxbinding emits the current text on subscribe and then each change; only text that stays
        // unchanged for 250 ms reaches TopicSearchFunction, on the main thread.
        RxTextView.textChanges(searchInput)
                .debounce(250, TimeUnit.MILLISECONDS)
                .observeOnMainThread()
                .map(TopicSearchFunction(this))
                .subscribe(ObserverAdapter())

        searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            // With text present, the icon becomes a gray clear button; when the text is empty it
            // returns to the red search icon, or stays gone in the intl case.
            override fun afterTextChanged(s: Editable) {
                if (s.isNotEmpty()) {
                    searchIconView.setColorFilter(clearIconColor)
                    searchIconView.setNormalDrawableResId(R.drawable.icon_clear)
                    searchIconView.visibility = View.VISIBLE
                } else {
                    searchIconView.setColorFilter(searchIconColor)
                    searchIconView.setNormalDrawableResId(R.drawable.a_share_w_search)
                    searchIconView.visibility = if (isIntl) View.GONE else View.VISIBLE
                }
            }
        })


        // Measure the input line to scale in the target size.
        val resources = activity.resources
        // Captured before shrinkTextToFit changes the input's text size, so titleScale compares
        // the size before and after.
        val titleDefaultTextSize = searchInput.textSize
        val iconStartOffset = resources.getDimensionPixelSize(R.dimen.home_carousel_scrolling_item_border_inside)
        // Width left for the hint is the screen width minus the leading offset, minus the icon
        // width when the icon is shown.
        var inputWidth = ActivityUtils.getScreenWidth() - iconStartOffset
        if (isIntl) {
            searchIconView.visibility = View.GONE
        } else {
            // Clicking the icon clears the text; afterTextChanged then swaps the icon back to
            // search.
            searchIconView.setOnClickListener {
                searchInput.text?.clear()
            }
            inputWidth -= resources.getDimensionPixelSize(R.dimen.home_carousel_board_creation_page_search_icon_width)
        }
        // Fits the uppercased hint into inputWidth, given the minimum header text size; the
        // resulting textSize is then read back as the target.
        TextHelper.shrinkTextToFit(searchInput, searchInput.hint.toString(), inputWidth,
                resources.getDimensionPixelSize(R.dimen.home_carousel_board_creation_page_header_min_text_size),
                ActivityUtils.displayMetrics.density)
        val titleTargetTextSize = searchInput.textSize
        titleScale = titleTargetTextSize / titleDefaultTextSize


        // Translate and scale around the center, so the left alignment remains the same.
        titleTranslation =  iconStartOffset * (1 - titleScale)
        // Starts in the collapsed state: at 0 the mask is fully opaque, since (0.2 - 0) / 0.2 = 1,
        // and the input, bottom line and icon are hidden.
        updateSlideOffset(0f)


        // Each event on the user data cache bus triggers a full reload, which also clears any
        // search text.
        UserDataCache.eventBus
                .bindTo(contentView)
                .observeOnMainThread()
                .doOnNext {
                    loadRecommendations()
                }
                .subscribe(ObserverAdapter())


        // A back press first clears non-empty search text and consumes the event; when the text is
        // empty, it lets the event pass on.
        val backListener = object : flipboard.activities.FlipboardActivity.OnBackPressedListener {
            override fun handleBackPressed(): Boolean {
                if (!searchInput.text.isNullOrEmpty()) {
                    searchInput.text?.clear()
                    return true
                }

                return false
            }
        }

        // The back listener is registered only while the view is attached, so it is added and
        // removed in matching pairs.
        contentView.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
            override fun onViewAttachedToWindow(v: View) {
                activity.addOnBackPressedListener(backListener)
            }

            override fun onViewDetachedFromWindow(v: View) {
                activity.removeOnBackPressedListener(backListener)
            }
        })

    }

    /**
     * Shows the spinner, hides any earlier error, then loads sections and recommendations
     * together. On success the list is rebuilt on the main thread; doFinally hides the spinner on
     * any outcome; on failure an error holder is built whose retry calls this method again.
     */
    private fun loadRecommendations() {
        loadingIndicator.visibility = View.VISIBLE
        errorViewHolder?.hide()

        // Carries the sections past map, which passes only the response downstream; doOnNext reads
        // them for the same item.
        var currentSections: List<Section> = emptyList()
        FlipboardManager.instance.topicRepository.loadRecommendedBoards()
                .map { (sections, recommendedBoardsResponse) ->
                    currentSections = sections
                    recommendedBoardsResponse
                }
                .observeOnMainThread()
                .doOnNext { recommendedBoardsResponse ->
                    recommendedBoards = recommendedBoardsResponse
                    reloadBoards(currentSections)
                }
                .doFinally { loadingIndicator.visibility = View.INVISIBLE }
                .doOnError {
                    // A new holder around the failure stub is built each time a load fails.
                    errorViewHolder = BoardErrorViewHolder(loadingFailedStub) { loadRecommendations() }
                }
                .subscribe(ObserverAdapter())
    }

    /**
     * For example, recommended [A, B], editorial [C] and a section titled B give [For You header,
     * A, Popular header, C, placeholder]; if every recommended board is filtered out, C appears
     * with no header.
     */
    private fun reloadBoards(sections: List<Section>) {
        // Sections without a display title are skipped, so they never filter out a board.
        val preexistingSectionTitles = sections.mapNotNull { it.displayTitle }
        val defaultSections = mutableListOf<TopicInfo>()

        if (!isIntl && recommendedBoards?.recommendedResults != null) {
            val filteredSections = recommendedBoards!!.recommendedResults!!.filterTo(mutableListOf()) { !preexistingSectionTitles.contains(it.title) }
            if (!filteredSections.isEmpty()) {
                defaultSections += BoardsRecyclerView.HeaderInfo(recommendationsHeaderTitle)
                defaultSections += filteredSections
            }
        }

        if (recommendedBoards?.editorialResults != null) {
            val filteredSections = recommendedBoards!!.editorialResults!!.filterTo(mutableListOf()) { !preexistingSectionTitles.contains(it.title) }
            if (!filteredSections.isEmpty()) {
                // The Popular header is added only when something already precedes it in the list.
                if (defaultSections.isNotEmpty()) {
                    defaultSections += BoardsRecyclerView.HeaderInfo(defaultListHeaderTitle)
                }
                defaultSections += filteredSections
            }
        }

        // Reads the locale match afresh here, whereas isIntl was fixed at construction.
        val placeHolderText = if (FlipboardManager.instance.isTopicLocaleMatch) findMoreTitle else createCustomTitle
        // The custom-board placeholder always ends the list, even when both groups are empty.
        defaultSections += BoardsRecyclerView.CustomBoardInfo(placeHolderText)

        boards = defaultSections

        // Clears any search text, so the rebuilt default list is what shows.
        searchInput.setText(null)
        setBoards(boards)
    }

    /**
     * Shows the default list again, for example when the search text is cleared.
     */
    fun showDefaultBoards() {
        setBoards(boards)
    }

    fun setBoards(boardsList: List<TopicInfo>) {
        // Uses identity, not equality: only the exact list from reloadBoards counts as default, so
        // an equal search result still logs as related.
        isDefaultList = boardsList === boards
        this.boardsList.setBoards(boardsList)
        this.boardsList.scrollToPosition(0)
    }


    /**
     * Applies a slide position expected to run from 0 to 1. For example, at 0.1 the mask alpha is
     * 0.5, at 0.875 the bottom line alpha is 0.5, and at 0.95 the icon has alpha 0.5 and is
     * shifted by half its measured width.
     */
    fun updateSlideOffset(slideOffset: Float) {
        if (slideOffset <= maskFadeEnd) {
            maskView.alpha = (maskFadeEnd - slideOffset) / maskFadeEnd
            maskView.visibility = View.VISIBLE
        } else {
            maskView.visibility = View.INVISIBLE
        }

        // Shows the input only when the panel is essentially fully open.
        if (slideOffset >= 0.999f) {
            searchInput.visibility = View.VISIBLE
        } else {
            searchInput.visibility = View.INVISIBLE
            // Hides the keyboard only on the step that leaves the fully open state, not on every
            // later call.
            if (lastSlideOffset >= 0.999f) {
                ActivityUtils.hideKeyboard(activity)
            }
        }
        lastSlideOffset = slideOffset

        if (slideOffset >= bottomLineFadeStart) {
            bottomLine.alpha = (slideOffset - bottomLineFadeStart) / (1 - bottomLineFadeStart)
            bottomLine.visibility = View.VISIBLE
        } else {
            bottomLine.visibility = View.INVISIBLE
        }

        // Leaves a GONE icon (the intl case) untouched, so sliding never reveals it.
        if (searchIconView.visibility != View.GONE) {
            if (slideOffset >= iconFadeStart) {
                val searchIconAnimationProgress = (slideOffset - iconFadeStart) / (1 - iconFadeStart)
                searchIconView.translationX = lerp(searchIconAnimationProgress, searchIconView.measuredWidth.toFloat(), 0f)
                searchIconView.alpha = searchIconAnimationProgress
                searchIconView.visibility = View.VISIBLE
            } else {
                searchIconView.visibility = View.INVISIBLE
            }
        }
    }
}
