/*
 * Drives a bottom-sheet flow for creating a board (BAG), a magazine or a group magazine. onCreate
 * reads the extras written by start, picks the initial Mode, and wires the title watcher, the
 * source picker and the create button. Assigning mode switches the ViewFlipper child by level and
 * swaps back-press listeners, so SELECT_SOURCES and SOURCES_SEARCH stack on a parent mode that
 * resetContent returns to. createBagBoard and createMagazine build Rx chains that run the network
 * call on the io scheduler, pass results through the helper classes in this package, and report
 * back on the main thread. finish slides the sheet away and only finishes the activity once that
 * animation ends.
 */
package flipboard.createMagazine

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.SwitchCompat
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.DecelerateInterpolator
import android.widget.TextView
import android.widget.ViewFlipper
import flipboard.app.R
import app.sources.SourcesBoard
import app.ui.ActivityUtils
import app.util.events.EventSubscriber
import app.util.getColorCompat
import app.util.nullIfBlank
import app.ui.observeOnMainThread
import app.ui.subscribeOnIo
import com.jakewharton.rxbinding2.widget.RxTextView
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardActivity.OnBackPressedListener
import flipboard.gui.FLEditText
import flipboard.gui.IconButton
import flipboard.gui.bindActivityView
import flipboard.gui.board.BoardSectionLauncher
import flipboard.gui.search.SearchLayout
import flipboard.service.FlipboardManager
import flipboard.service.MagazineVisibility

class CreateCustomMagazineActivity : FlipboardActivity() {
    private val contentSheetView by bindActivityView<View>(R.id.create_magazine_content)
    private val spaceView by bindActivityView<View>(R.id.create_magazine_space)
    val titleView by bindActivityView<FLEditText>(R.id.create_magazine_title)
    internal val descriptionView by bindActivityView<FLEditText>(R.id.create_magazine_description)
    internal val createButton by bindActivityView<IconButton>(R.id.create_magazine_button)
    /**
     * Getters that let helper classes in this package reach the button and the private content
     * sheet.
     */
    internal val createButtonOf get() = createButton
    internal val contentSheetViewOf get() = contentSheetView
    private val privacyTextView by bindActivityView<TextView>(R.id.create_magazine_privacy_text)
    private val privacyToggle by bindActivityView<SwitchCompat>(R.id.create_magazine_privacy_toggle)
    private val modeTextView by bindActivityView<TextView>(R.id.create_magazine_mode_text)

    /**
     * displayedChild is set from Mode.level, so the views that showSelectSources and
     * showSourcesSearch add are expected at indices 1 and 2, with the content sheet at 0.
     */
    internal val viewFlipper by bindActivityView<ViewFlipper>(R.id.create_magazine_view_flipper)

    /**
     * level picks the flipper child and orders modes, parentMode is where resetContent returns to,
     * and backPressedListener is registered while the mode is current. BAG, MAGAZINE and
     * GROUP_MAGAZINE are top-level, with level 0 and no parent.
     */
    sealed class Mode(
        val level: Int,
        val parentMode: Mode?,
        val backPressedListener: OnBackPressedListener?
    ) {
        class BAG : Mode(0, null, null)
        class MAGAZINE : Mode(0, null, null)
        class GROUP_MAGAZINE : Mode(0, null, null)
        // Stacked on the mode it was opened from, for example MAGAZINE (0) → SELECT_SOURCES (1) →
        // SOURCES_SEARCH (2).
        class SELECT_SOURCES(lastMode: Mode, onBackPressedListener: OnBackPressedListener) :
            Mode(1, lastMode, onBackPressedListener)

        class SOURCES_SEARCH(lastMode: Mode, onBackPressedListener: OnBackPressedListener) :
            Mode(2, lastMode, onBackPressedListener)
    }

    /**
     * Set only in onCreate. BagBoardCreatedMapper and MagazineCreatedMapper read it to decide
     * whether the new item is also added to favorites.
     */
    internal var addToHome = false
        private set
    internal var navFrom: String? = null
        private set
    private var rootTopicId: String? = null
    private var title: String? = null
    private var sectionId: String? = null
    /**
     * The search view added by showSourcesSearch, which resetContent removes and clears. The
     * sources board view is not stored here.
     */
    private var addedView: View? = null
    var mode: Mode = Mode.BAG()
        set(value) {
            // The outgoing listener is removed only when moving to the same or a lower level.
            // Going 1 → 2 keeps the sources board handler registered under the search one, while
            // going 2 → 1 removes the search handler.
            if (field.level >= value.level) {
                field.backPressedListener?.let { removeOnBackPressedListener(it) }
            }

            val isBoard = value is Mode.BAG
            if (isBoard) {
                privacyTextView.setText(R.string.magazine_private)
            } else {
                privacyTextView.setText(R.string.make_magazine_private_label)
            }

            field = value
            viewFlipper.displayedChild = value.level
            value.backPressedListener?.let { addOnBackPressedListener(it) }

            // The privacy toggle is hidden for boards.
            privacyToggle.visibility = if (isBoard) View.INVISIBLE else View.VISIBLE
            // Sub-modes are neither BAG nor GROUP_MAGAZINE, so entering them shows the collecting
            // title, the make-private label and the toggle, even when the flow started as a board.
            modeTextView.setText(
                if (isBoard) R.string.make_a_magazine_for_specific_sources_title
                else if (value is Mode.GROUP_MAGAZINE) R.string.make_a_magazine_for_sharing_in_group_title
                else R.string.make_a_magazine_for_collecting_title
            )
        }
    /**
     * Selected source ids; resetContent enables the create button only when this list is
     * non-empty.
     */
    internal var sourceIds = emptyList<String>()

    /**
     * key is the int stored in the magazine_type extra.
     */
    enum class Type(val key: Int) {
        Board(0),
        Magazine(1),
        GroupMagazine(2)
    }

    override fun getScreenName(): String {
        return "create_custom_magazine"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.create_magazine_flow)

        // The Intent itself is read through its extra getters.
        val extras = intent

        addToHome = extras.getBooleanExtra("add_to_home", false)
        navFrom = extras.getStringExtra("extra_nav_from")
        rootTopicId = extras.getStringExtra("rootTopicId")
        title = extras.getStringExtra("title")
        sectionId = extras.getStringExtra("extra_section_id")
        val initialTitle = extras.getStringExtra("extra_prefill_title")
        val initialDescription = extras.getStringExtra("extra_prefill_description")
        // Null when the extra is absent, so the type-based default below applies; otherwise true
        // only for the private visibility key.
        val initialPrivate =
            extras.getStringExtra("extra_prefill_magazine_visibility")?.let { it == MagazineVisibility.privateMagazine.key }

        // For example, key 2 gives GROUP_MAGAZINE, while a missing extra reads as 0 and any
        // unknown key falls to BAG.
        val type = when (extras.getIntExtra("magazine_type", 0)) {
            Type.Magazine.key -> Mode.MAGAZINE()
            Type.GroupMagazine.key -> Mode.GROUP_MAGAZINE()
            else -> Mode.BAG()
        }
        // Goes through the setter, which also sets the flipper child, the privacy text, the toggle
        // visibility and the mode text.
        mode = type

        // GroupMagazines default to private.
        privacyToggle.isChecked = initialPrivate ?: (type is Mode.GROUP_MAGAZINE)

        spaceView.setOnClickListener { showSelectSources() }
        // textChanges emits the current text on subscribe, so an empty title disables the button
        // right away. distinctUntilChanged then calls updateCreateButton only when blankness
        // flips.
        RxTextView.textChanges(titleView).map { it.isNotBlank() }.distinctUntilChanged().doOnNext { updateCreateButton(it) }.subscribe()

        // The prefill is set after the watcher subscribes, so a non-blank prefilled title enables
        // the button.
        if (initialTitle != null) {
            titleView.setText(initialTitle)
            titleView.requestFocus()
        }
        initialDescription?.let { descriptionView.setText(it) }

        createButton.setOnClickListener(ButtonClickHandler(this))

        // Posted to the view's queue so the sheet is shown and animated in after onCreate has
        // returned.
        contentSheetView.post {
            contentSheetView.visibility = View.VISIBLE
            AnimateInRunnable(this).run()
        }
        BoardSectionLauncher.logCreateFlowOpened(sectionId, rootTopicId, navFrom)
    }

    /**
     * A blank description is sent as null. BagBoardCreatedMapper runs on the io thread before the
     * switch to main. BagBoardFinishHandler, placed above doOnError and doOnNext, runs after the
     * terminal event has passed through them, for both success and failure.
     */
    internal fun createBagBoard(title: String, description: String, sources: List<String>) {
        createButton.showProgress(getString(R.string.create_magazine_progress_text))
        FlipboardManager.instance.flapClient.network.createBagBoard(
            title,
            if (description.isBlank()) null else description,
            sources
        )
            .subscribeOnIo()
            .flatMap(BagBoardCreatedMapper(this))
            .observeOnMainThread()
            .doFinally(BagBoardFinishHandler(this))
            .doOnError(BagBoardErrorHandler(this))
            .doOnNext(BagBoardSuccessHandler(this))
            .subscribe(EventSubscriber())
    }

    /**
     * Visibility comes from the privacy toggle, and a blank description is sent as null.
     * MagazineExtractor unwraps the response, MagazineCreatedMapper records the magazine and may
     * favorite it, and SmartMagazineLinker gets rootTopicId only in GROUP_MAGAZINE mode, otherwise
     * null.
     */
    internal fun createMagazine() {
        val magazineVisibility =
            if (privacyToggle.isChecked) MagazineVisibility.privateMagazine
            else MagazineVisibility.publicMagazine
        createButton.showProgress(getString(R.string.create_magazine_progress_text))
        FlipboardManager.instance.flapClient.network.createMagazine(
            titleView.text.toString(),
            descriptionView.text?.nullIfBlank()?.toString(),
            magazineVisibility.key
        ).subscribeOnIo().map(MagazineExtractor).flatMap(MagazineCreatedMapper(this))
            .flatMap(SmartMagazineLinker(rootTopicId.takeIf { mode is Mode.GROUP_MAGAZINE }))
            .observeOnMainThread().doFinally(MagazineCreateStartHandler(this))
            .doOnError(MagazineErrorHandler(this, magazineVisibility))
            .doOnNext(MagazineCreatedHandler(this, magazineVisibility))
            .subscribe(EventSubscriber())
    }

    /**
     * true gives white text and an enabled button; false uses the white_50 color and disables it.
     */
    internal fun updateCreateButton(included: Boolean) {
        createButton.setTextColor(getColorCompat(if (included) R.color.white else R.color.white_50))
        createButton.isEnabled = included
    }

    /**
     * Adds a new sources board to the flipper and enters SELECT_SOURCES on top of the current mode
     * with a FlipperBackHandler. The create button becomes a Done button that starts disabled.
     */
    internal fun showSelectSources() {
        val sourcesBoard = SourcesBoard(this, SourcesChangedCallback(this), showSearch = SourcesSearchCallback(this))

        viewFlipper.addView(sourcesBoard.view)
        // The animations are set before mode changes displayedChild, so the switch to the new
        // child fades.
        viewFlipper.inAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        viewFlipper.outAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out)

        mode = Mode.SELECT_SOURCES(mode, FlipperBackHandler(this, sourcesBoard))

        createButton.setText(R.string.done_button)
        updateCreateButton(false)
        ActivityUtils.hideKeyboard(this)
    }

    /**
     * Records the search view in addedView so resetContent can remove it, then enters
     * SOURCES_SEARCH above the current mode.
     */
    internal fun showSourcesSearch(sourcesBoard: SourcesBoard) {
        val searchLayout = SearchLayout(this, null, true, SearchResultCallback(this, sourcesBoard))
        val contentView = searchLayout.contentView
        addedView = contentView
        viewFlipper.addView(contentView)
        viewFlipper.inAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        viewFlipper.outAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out)

        // Enabled while searching, whatever sourceIds holds.
        updateCreateButton(true)
        mode = Mode.SOURCES_SEARCH(mode, ActivityBackHandler(this))
    }

    /**
     * Steps back one level. It removes the search view if one was added and returns to parentMode,
     * letting the setter swap listeners and the flipper child. The button is enabled only if
     * sources are selected. At a top-level mode parentMode is null, so the mode stays.
     */
    internal fun resetContent() {
        viewFlipper.inAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_in)
        viewFlipper.outAnimation = AnimationUtils.loadAnimation(this, R.anim.fade_out)

        addedView?.let { viewFlipper.removeView(it) }
        addedView = null

        mode.parentMode?.let { mode = it }

        updateCreateButton(sourceIds.isNotEmpty())
    }

    /**
     * Does not call super here. It slides the visible view (the sheet at level 0, otherwise the
     * whole flipper) down by its height plus the button's, so a 600px sheet with a 120px button
     * moves 720px over 300 ms. FinishAnimatorListener then calls finishAfterAnimation.
     */
    override fun finish() {
        val view = if (viewFlipper.displayedChild == 0) contentSheetView else viewFlipper
        view.animate()
            .translationY(view.height.toFloat() + createButton.height)
            .setInterpolator(DecelerateInterpolator())
            .duration = 300
        // View.animate() returns the same ViewPropertyAnimator, so this listener attaches to the
        // slide started above.
        view.animate()
            .setListener(FinishAnimatorListener(this))

        createButton.animate()
            .translationY(createButton.height.toFloat())
            .setInterpolator(DecelerateInterpolator())
            .duration = 300
    }

    /**
     * Called by [FinishAnimatorListener] once the slide-away animation has ended.
     */
    internal fun finishAfterAnimation() {
        super.finish()
        // The sheet has already animated out, so no window transition is shown.
        overridePendingTransition(0, 0)
    }

    companion object {
        /**
         * Writes the extras onCreate reads. Prefills are put only when non-null, so onCreate reads
         * null for missing ones. The overload below passes startedFromSignup as addToHome,
         * usageSource as navFrom and intentId as requestCode.
         */
        @JvmStatic
        @JvmOverloads
        fun start(
            activity: Activity,
            type: Type,
            addToHome: Boolean,
            navFrom: String,
            requestCode: Int,
            rootTopicId: String? = null,
            title: String? = null,
            sectionId: String? = null,
            initialTitle: String? = null,
            initialPrivate: MagazineVisibility? = null,
            description: String? = null
        ) {
            val intent = Intent(activity, CreateCustomMagazineActivity::class.java).apply {
                putExtra("magazine_type", type.key)
                putExtra("add_to_home", addToHome)
                putExtra("extra_nav_from", navFrom)
                putExtra("rootTopicId", rootTopicId)
                putExtra("title", title)
                putExtra("extra_section_id", sectionId)
                initialTitle?.let { putExtra("extra_prefill_title", initialTitle) }
                initialPrivate?.let { putExtra("extra_prefill_magazine_visibility", it.key) }
                description?.let { putExtra("extra_prefill_description", it) }
            }
            activity.startActivityForResult(intent, requestCode)
            // No window transition is used, because the sheet animates itself in from onCreate.
            activity.overridePendingTransition(0, 0)
        }

        /**
         * Creation from the flip sheet: [title] is the magazine being flipped from (if any), and a
         * suggested magazine prefills its title ([initialTitle]) and visibility.
         */
        fun start(activity: Activity, type: Type, startedFromSignup: Boolean, usageSource: String, intentId: Int, title: String?,
                  initialTitle: String? = null, magazineVisibility: MagazineVisibility? = null) =
                start(activity, type, startedFromSignup, usageSource, intentId, title = title, initialTitle = initialTitle, initialPrivate = magazineVisibility)
    }
}
