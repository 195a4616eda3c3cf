/*
 * Runs the first-launch topic picker: a RecyclerView lists editorial topics, the user taps rows to
 * pick them, and the continue button unlocks once enough are picked. Picks, bound ids and seen ids
 * live in a ViewModel, and the adapter's show methods set the shared mode field that the scroll,
 * focus and back handlers read. Topics arrive through fetchRecommendedTopics into the adapter,
 * while search text is debounced and passed through two switchMap steps. Continue, or a successful
 * login, calls navigateToLaunch, which runs finishOnboarding and then starts LaunchActivity on a
 * cleared task.
 */
package flipboard.activities

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.experiments.groups.ClientTestGroupExperiment
import app.abtesting.experiments.ExperimentsHolder
import app.abtesting.experiments.OnboardingExperiment
import flipboard.app.R
import app.settings.OnboardingFlags
import app.ui.ActivityUtils
import app.ui.observeOnIo
import app.ui.observeOnMainThread
import flipboard.toolbox.rx.ObserverAdapter
import com.jakewharton.rxbinding2.widget.textChanges
import flipboard.gui.FLSearchEditText
import flipboard.gui.IconButton
import flipboard.gui.TopicTagView
import flipboard.gui.bindColor
import flipboard.gui.bindView
import flipboard.gui.section.bind
import flipboard.io.FavoriteSections
import flipboard.model.TopicInfo
import flipboard.service.FeedUpdater
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import flipboard.util.LoginManager
import flipboard.util.OnboardingSession
import flipboard.util.setOnboardingState
import io.reactivex.Observable
import io.reactivex.functions.Consumer
import io.reactivex.functions.Function
import java.util.HashMap
import java.util.HashSet
import java.util.concurrent.TimeUnit

/**
 * Lets the user pick the topics to follow during first launch.
 */
open class TopicPickerActivity: FlipboardActivity() {
    companion object {
        fun launch(context: Context) {
            context.startActivity(Intent(context, TopicPickerActivity::class.java))
        }

        /** The same as [launch]. */
        fun start(context: Context) = launch(context)
    }

    private val loginButton by bindView<View>(R.id.topic_picker_login_button)
    private val continueContainer by bindView<ViewGroup>(R.id.topic_picker_continue_container)
    private val continueButton by bindView<IconButton>(R.id.topic_picker_continue_button)
    private val legalInfoTextView by bindView<TextView>(R.id.topic_picker_tos_and_privacy_policy)
    private val retryButton by bindView<View>(R.id.topic_picker_retry_button)
    private val searchContainer by bindView<View>(R.id.topic_picker_search_container)
    internal val searchBar by bindView<FLSearchEditText>(R.id.topic_picker_search_bar)
    private val searchIconView by bindView<View>(R.id.topic_picker_search_icon)
    private val navBackButton by bindView<View>(R.id.topic_picker_nav_back_button)
    /**
     * Tints for the disabled and enabled continue button states.
     */
    private val colorGray by bindColor(R.color.gray_medium)
    private val colorRed by bindColor(R.color.brand_red)

    /**
     * Says what the list shows. Only the adapter's show methods change it, and it starts as EMPTY
     * until loadTopics switches it to LOADING.
     */
    private var mode = Mode.EMPTY
    /**
     * Fetched lazily through ViewModelProviders, so the picks and counters are kept across
     * configuration changes.
     */
    protected val model by lazy { ViewModelProviders.of(this).get(TopicPickerViewModel::class.java) }
    /**
     * Used as nav_from in events and passed to login, legal text, onboarding and LaunchActivity.
     * Subclasses can override it.
     */
    protected open val launchSource = "firstlaunch"

    /**
     * Holds the state that the click handler, scroll listener and exit event share.
     */
    protected class TopicPickerViewModel : FlipboardViewModel() {
        /** Topics the user has picked, keyed by remote id.  */
        val topicsById = HashMap<String, TopicInfo>()
        /** The topics currently showing in the list  */
        val visibleTopicIds = mutableSetOf<String>()
        /** Remote ids of every topic that has been bound to a row.  */
        val selectedTopicIds = HashSet<String>()
    }

    private enum class Mode {
        MAIN_LIST, SEARCH_RESULTS, EMPTY, LOADING
    }

    /** View type 0 is a topic row, 1 is the loading row.  */
    private sealed class TopicPickerRow(val viewType: Int) {
        /**
         * Each row carries its view type, so getItemViewType reads it straight from the rows list.
         */
        class TopicRow(val topicInfo: TopicInfo): TopicPickerRow(0)

        class LoadingRow(): TopicPickerRow(1)
    }

    /** The adapter for our topic list  */
    inner class TopicPickerAdapter: RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        /**
         * The full editorial list, kept apart from rows so the main list can be rebuilt after
         * search or loading has replaced the rows.
         */
        private var topicRows = emptyList<TopicPickerRow.TopicRow>()
        /**
         * A single loading row instance, reused by every showLoading call.
         */
        private val loadingRow = TopicPickerRow.LoadingRow()
        /**
         * What the RecyclerView shows now. Each show method clears and refills it, then calls
         * notifyDataSetChanged.
         */
        private val rows = mutableListOf<TopicPickerRow>()

        override fun getItemViewType(position: Int): Int {
            return rows[position].viewType
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Unknown view types fall back to a topic row holder.
            return when (viewType) {
                0 -> TopicRowViewHolder(parent)
                1 -> LoadingRowViewHolder(parent)
                else -> TopicRowViewHolder(parent)
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, i: Int) {
            // Only topic rows need binding. The loading row's layout has nothing to fill in.
            when (holder) {
                is TopicRowViewHolder -> holder.bindTopic((rows[i] as TopicPickerRow.TopicRow).topicInfo)
            }
        }

        override fun getItemCount() = rows.size

        /**
         * Picked topics come first, then editorial topics not yet picked, so no topic appears
         * twice. For example, picked {b} with main list [a, b, c] gives rows b, a, c. Topics
         * picked from search results also show here.
         */
        fun showMainList() {
            mode = Mode.MAIN_LIST
            rows.clear()
            rows.addAll(model.topicsById.values.map(TopicPickerRow::TopicRow))
            for (topicRow in topicRows) {
                if (!model.topicsById.containsKey(topicRow.topicInfo.remoteid)) {
                    rows.add(topicRow)
                }
            }
            notifyDataSetChanged()
        }

        /**
         * Only stores the list. Call showMainList to display it.
         */
        fun setMainListTopics(mainListTopics: List<TopicInfo>) {
            topicRows = mainListTopics.map(TopicPickerRow::TopicRow)
        }

        /**
         * Replaces all rows with the single loading row.
         */
        fun showLoading() {
            mode = Mode.LOADING
            rows.clear()
            rows += loadingRow
            notifyDataSetChanged()
        }

        fun showEmpty() {
            mode = Mode.EMPTY
            rows.clear()
            notifyDataSetChanged()
        }

        /**
         * Search results replace the rows exactly as given, without merging in picked topics.
         */
        fun showSearchResults(searchResults: List<TopicInfo>) {
            mode = Mode.SEARCH_RESULTS
            rows.clear()
            rows.addAll(searchResults.map(TopicPickerRow::TopicRow))
            notifyDataSetChanged()
        }
    }

    /**
     * Default view holder that shows our topic tag. The most recently bound topic is stored, and the click listener
     * toggles that topic in/out of the selected.
     *
     * @see TopicPickerActivity.TopicPickerViewModel.topicsById
     */
    private inner class TopicRowViewHolder(container: ViewGroup):
            RecyclerView.ViewHolder(LayoutInflater.from(container.context)
                    .inflate(R.layout.topic_picker_topic_row, container, false)) {
        /**
         * Set by bindTopic. Because holders are recycled, the click listener always acts on the
         * topic most recently bound to this row.
         */
        var topicInfo: TopicInfo? = null
            private set

        val topicTagView: TopicTagView = itemView.findViewById(R.id.topic_picker_topic_row_topic_tag)

        init {
            // Toggles the topic in topicsById: it is added if absent and removed if present. The
            // tag's selected look and the continue button are then brought in line.
            val onClickListener = View.OnClickListener {
                topicInfo?.let {
                    if (model.topicsById[it.remoteid] == null) {
                        model.topicsById[it.remoteid] = it
                    } else {
                        model.topicsById -= it.remoteid
                    }
                    topicTagView.isSelected = model.topicsById.containsKey(it.remoteid)

                    updateContinueButton()
                }
            }

            // Taps on the tag and taps on the whole row go to the same listener.
            topicTagView.setOnClickListener(onClickListener)
            itemView.setOnClickListener(onClickListener)
        }

        fun bindTopic(topicInfo: TopicInfo) {
            this.topicInfo = topicInfo
            topicTagView.setTopicText(topicInfo.title)
            topicTagView.isSelected = model.topicsById.containsKey(topicInfo.remoteid)
            // Records every topic bound to a row, whether picked or not. The size of this set is
            // reported as number_items on exit.
            model.selectedTopicIds += topicInfo.remoteid
        }
    }

    private class LoadingRowViewHolder(container: ViewGroup): RecyclerView.ViewHolder(
            LayoutInflater.from(container.context).inflate(R.layout.user_list_row_loading, container, false))

    /** Records the topics of the main list that have been shown while scrolling.  */
    private inner class TopicPickerScrollListener(private val adapter: TopicPickerAdapter): RecyclerView.OnScrollListener() {
        override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
            // Only main-list scrolling counts toward view_count. Search results, loading and an
            // empty list are ignored.
            if (mode != Mode.MAIN_LIST || adapter.itemCount == 0) {
                return
            }
            // Walks only the children attached at this moment, so a topic counts once it has been
            // on screen during a scroll. The set ignores repeats.
            for (i in 0 until recyclerView.childCount) {
                val holder = recyclerView.getChildViewHolder(recyclerView.getChildAt(i))
                if (holder is TopicRowViewHolder) {
                    holder.topicInfo?.let { model.visibleTopicIds.add(it.remoteid) }
                }
            }
        }
    }

    /** Clears the search and returns to the main topic list.  */
    private inner class ClearSearchListener(private val adapter: TopicPickerAdapter, private val listView: RecyclerView): View.OnClickListener {
        override fun onClick(v: View) {
            // Clearing the text emits an empty query, which SearchTextFunction turns into no
            // emission, so no search runs.
            searchBar.setText("")
            searchContainer.visibility = View.GONE
            updateSearchViews(false)
            // Moves the list back to its resting vertical offset.
            listView.animate().translationY(0f)

            adapter.showMainList()
        }
    }

    private inner class TopicPickerFocusListener(private val adapter: TopicPickerAdapter): View.OnFocusChangeListener {
        override fun onFocusChange(v: View, hasFocus: Boolean) {
            // Gaining focus hides the magnifier. An empty query, or a main or empty list, clears
            // the rows so that results can take their place. Loading or results already on screen
            // are kept.
            if (hasFocus) {
                searchIconView.visibility = View.GONE

                if (TextUtils.isEmpty(searchBar.text)) {
                    adapter.showEmpty()
                } else if (mode == Mode.MAIN_LIST || mode == Mode.EMPTY) {
                    adapter.showEmpty()
                }
            } else {
                // Losing focus with text typed abandons the search: the text is cleared and the
                // main list returns. With no text, nothing changes.
                if (!TextUtils.isEmpty(searchBar.text)) {
                    searchContainer.visibility = View.GONE
                    searchIconView.visibility = View.VISIBLE
                    searchBar.setText("")

                    adapter.showMainList()
                }
            }
        }
    }

    /** When tapping the magnifying glass, request focus for the search field so the keyboard pops up.  */
    private inner class TopicPickerSearchFocusListener(val searchBar: FLSearchEditText): View.OnClickListener {
        override fun onClick(v: View) {
            // Shows the search bar and hides the continue area before focus is requested.
            searchContainer.visibility = View.VISIBLE
            updateSearchViews(true)
            searchBar.requestFocus()
        }
    }

    /**
     * Reacts to text typed into the search box by scrolling to the top and showing the loading row.
     */
    private inner class SearchTextFunction(private val adapter: TopicPickerAdapter, private val listView: RecyclerView):
            Function<CharSequence, Observable<CharSequence>> {
        override fun apply(query: CharSequence): Observable<CharSequence> {
            val queryString = query.toString()

            // Empty text yields no emission, so the list keeps what it shows. switchMap also drops
            // any work still pending from the previous query.
            if (queryString.isEmpty()) {
                return Observable.empty()
            }

            // Each non-empty query scrolls to the top and shows the loading row before the query
            // moves on to the next switchMap step.
            listView.scrollToPosition(0)
            adapter.showLoading()

            return Observable.just(query)
        }
    }

    private inner class TopicLoadErrorConsumer(private val adapter: TopicPickerAdapter, private val existingUser: Boolean):
            Consumer<Throwable> {
        override fun accept(throwable: Throwable) {
            // On a load failure the list is cleared and a retry button appears. Retrying runs
            // loadTopics again with the same existingUser flag.
            adapter.showEmpty()
            retryButton.visibility = View.VISIBLE
            retryButton.setOnClickListener {
                loadTopics(adapter, existingUser)
            }
        }
    }

    /**
     * Hands freshly loaded main-list topics to the adapter and shows them.
     */
    private class TopicsLoadedConsumer(private val adapter: TopicPickerAdapter): Consumer<List<TopicInfo>> {
        override fun accept(topicInfos: List<TopicInfo>) {
            // Stores the list first, because showMainList builds its rows from it.
            adapter.setMainListTopics(topicInfos)
            adapter.showMainList()
        }
    }

    private inner class TopicPickerLoginListener(val topicPickerActivity: TopicPickerActivity): View.OnClickListener {
        override fun onClick(v: View) {
            // Uses the same request code, 24242, as loginOrContinue. The result arrives in
            // LoginResultHandler.
            AccountLoginActivity.startForResult(topicPickerActivity, false, false,
                    launchSource, 24242, false, LoginResultHandler(this))
        }
    }

    /**
     * Implements the (Int, Intent?) -> Unit callback type that startForResult takes. invoke only
     * forwards to onLoginResult.
     */
    private inner class LoginResultHandler(private val host: TopicPickerLoginListener): (Int, Intent?) -> Unit {
        fun onLoginResult(resultCode: Int, data: Intent?) {
            // Only a successful login moves on, and it treats the user as existing, which skips
            // the topic setup in finishOnboarding.
            if (resultCode == Activity.RESULT_OK) {
                host.topicPickerActivity.navigateToLaunch(true)
            }
        }

        override fun invoke(p1: Int, p2: Intent?) {
            onLoginResult(p1, p2)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        usesDefaultWindowStyle = false

        setContentView(R.layout.topic_picker)
        findViewById<TextView>(R.id.topic_picker_header).text = headerTitle()

        val adapter = TopicPickerAdapter()

        val listView = findViewById<RecyclerView>(R.id.topic_picker_list)
        listView.layoutManager = LinearLayoutManager(this)
        listView.adapter = adapter
        listView.addOnScrollListener(TopicPickerScrollListener(adapter))

        // Sets the button's label and state from the picks in the ViewModel, which may already
        // hold topics after the activity is recreated.
        updateContinueButton()

        // Continuing logs the exit event with existingUser false, then finishes onboarding and
        // launches.
        continueButton.setOnClickListener {
            submitExitEvent(false)
            navigateToLaunch(false)
        }

        loginButton.setOnClickListener(TopicPickerLoginListener(this))

        legalInfoTextView.bind(launchSource)

        // The first load sets mode to LOADING and shows the spinner row.
        loadTopics(adapter, false)

        searchContainer.visibility = View.GONE
        searchIconView.setOnClickListener(TopicPickerSearchFocusListener(searchBar))

        searchBar.onFocusChangeListener = TopicPickerFocusListener(adapter)
        // Typing is debounced by 250 ms and moved to the main thread, because SearchTextFunction
        // touches views. It then passes through two switchMap steps, so a newer query cancels the
        // older one's work.
        searchBar.textChanges()
                .debounce(250, TimeUnit.MILLISECONDS)
                .observeOnMainThread()
                .switchMap(SearchTextFunction(adapter, listView))
                .switchMap(flipboard.activities.SearchTextFunction(this, listView, adapter))
                .subscribe(ObserverAdapter())
        navBackButton.setOnClickListener(ClearSearchListener(adapter, listView))

        // Logs entry into the picker, with the launch source as nav_from.
        val event = UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.firstlaunch)
        event.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.category_selector)
        event.set(UsageEvent.CommonEventData.nav_from, launchSource)
        event.submit()
    }

    /**
     * Our continue button provides real-time feedback on the set of topics
     * selected by the user.
     */
    private fun updateContinueButton() {
        // For example, with a minimum of 3 and 1 picked, the label asks for 2 more and the button
        // is disabled and gray. At 3 or more it reads continue and turns enabled and red.
        if (model.topicsById.size < ExperimentsHolder.minSelectedTopics()) {
            continueButton.text = getString(R.string.follow_n_to_continue, ExperimentsHolder.minSelectedTopics() - model.topicsById.size)
            continueButton.isEnabled = false
            continueButton.setBackgroundTintColor(colorGray)
        } else {
            continueButton.setText(R.string.continue_button)
            continueButton.isEnabled = true
            continueButton.setBackgroundTintColor(colorRed)
        }
    }

    /** Switches between the search controls and the normal controls; the continue area comes back with a delay.  */
    private fun updateSearchViews(searching: Boolean) {
        navBackButton.visibility = if (searching) View.VISIBLE else View.GONE
        searchIconView.visibility = if (searching) View.GONE else View.VISIBLE
        // The continue area hides at once when searching starts, but returns only 300 ms after
        // searching ends.
        if (searching) {
            continueContainer.visibility = View.GONE
        } else {
            FlipboardManager.instance.postDelayed(Runnable {
                continueContainer.visibility = View.VISIBLE
            }, 300L)
        }
    }

    override fun onBackPressed() {
        // Back closes the search when results are showing. It also does so when the list is empty
        // with no retry button, which means search is open rather than a load having failed. In
        // all other cases back works normally.
        if (mode == Mode.SEARCH_RESULTS || (mode == Mode.EMPTY && retryButton.visibility != View.VISIBLE)) {
            navBackButton.performClick()
        } else {
            super.onBackPressed()
        }
    }

    /**
     * Load the editorial topic list into our view, and show a spinner in the mean time.
     */
    private fun loadTopics(adapter: TopicPickerAdapter, existingUser: Boolean) {
        // Hides the retry button again so a new attempt starts clean.
        retryButton.visibility = View.GONE
        adapter.showLoading()
        // doOnNext and doOnError run on the main thread and update the adapter. The subscriber
        // itself does nothing more.
        fetchRecommendedTopics()
                .observeOnMainThread()
                .doOnNext(TopicsLoadedConsumer(adapter))
                .doOnError(TopicLoadErrorConsumer(adapter, existingUser))
                .subscribe(ObserverAdapter())
    }

    /**
     * Unless the user already has an account, follows the picked topics, marks the first few as
     * favorites and refreshes the cover stories with them.
     */
    protected fun finishOnboarding(existingUser: Boolean) {
        // Existing users skip following topics and favorites. Every path ends with
        // onFirstRunComplete.
        if (!existingUser) {
            OnboardingExperiment.setCompleted(true)
            OnboardingExperiment.logCompletion()
            OnboardingSession.end()

            val featuredSections = mutableListOf<Section>()
            // Is -1 when nothing is picked, in which case the loop below does not run.
            val finalIndex = model.topicsById.size - 1
            // Sections follow topicsById's HashMap order, not the order in which topics were
            // picked.
            val sections = model.topicsById.values.map(::Section)
            var topicIndex = 0

            for (section in sections) {
                // The first five sections, indexes 0 to 4, become favorites. With 8 picked,
                // indexes 5 to 7 are only followed.
                if (topicIndex < 5) {
                    featuredSections.add(section)
                }

                // Every picked section is added, and only the last one gets true as the third
                // argument.
                FlipboardManager.instance.user.addFirstRunSection(section, true, topicIndex == finalIndex, launchSource, null)
                topicIndex++
            }

            OnboardingFlags.setEligible(true)

            // Logged-in users get onboarding state 0. Other users complete onboarding through
            // LoginManager and get the favorites, when there are any.
            if (FlipboardManager.instance.user.isLoggedIn) {
                setOnboardingState(0)
            } else {
                LoginManager.completeOnboarding(launchSource)

                if (featuredSections.isNotEmpty()) {
                    FavoriteSections.addFavorites(featuredSections, launchSource)
                            .subscribe(ObserverAdapter())
                }
            }

            val coverStories = FlipboardManager.instance.user.coverStories
            // Refreshes the cover stories with the picked sections right away.
            FeedUpdater.refreshSection(coverStories, true, 0, sections, emptyMap(), false)
        }

        FlipboardManager.instance.onFirstRunComplete()
    }

    private fun submitExitEvent(existingUser: Boolean) {
        val event = UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.firstlaunch)
        event.set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.category_selector)
        event.set(UsageEvent.CommonEventData.method, if (existingUser) UsageEvent.MethodEventData.existing_user else UsageEvent.MethodEventData.unknown)
        // number_items counts topics bound to rows, tap_count counts topics picked at exit, and
        // view_count counts those seen while scrolling the main list.
        event.set(UsageEvent.CommonEventData.number_items, model.selectedTopicIds.size)
        event.set(UsageEvent.CommonEventData.tap_count, model.topicsById.size)
        event.set(UsageEvent.CommonEventData.view_count, model.visibleTopicIds.size)
        event.set(UsageEvent.CommonEventData.nav_from, launchSource)
        event.set(UsageEvent.CommonEventData.success, 1)
        event.submit()
    }

    override fun getScreenName() = "topic_picker"

    override fun createViewModel(): TopicPickerViewModel = model

    /**
     * Loads the editorial topic list.
     */
    protected open fun fetchRecommendedTopics(): Observable<List<TopicInfo>> {
        // The group id comes from ExperimentsHolder, or from ClientTestGroupExperiment when that
        // is null. A null editorialResults becomes an empty list.
        return FlipboardManager.instance.flapClient.network
                .getRecommendedBoards(ExperimentsHolder.clientTestGroupId() ?: ClientTestGroupExperiment.getClientTestGroupNumber())
                .observeOnIo()
                .observeOnMainThread()
                .map { it.editorialResults ?: emptyList() }
    }

    protected open fun headerTitle(): String {
        return resources.getString(R.string.find_your_passion_title)
    }

    /** Opens the login screen when online; otherwise continues without an account.  */
    protected open fun loginOrContinue() {
        // Offline users skip login and continue as new users.
        if (ActivityUtils.isNetworkAvailable(this)) {
                AccountLoginActivity.startForResult(this, false, true, launchSource, 24242, false) { resultCode, _ ->
                    if (resultCode == Activity.RESULT_OK) {
                        navigateToLaunch(true)
                    }
                }
        } else {
            navigateToLaunch(false)
        }
    }

    protected open fun navigateToLaunch(existingUser: Boolean) {
        finishOnboarding(existingUser)
        val intent = LaunchActivity.createIntent(this, launchSource)
        // Starts LaunchActivity on a fresh task, clearing this activity and the rest of the back
        // stack.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
    }
}
