/*
 * Builds and drives a bottom-sheet view for choosing a board section's topics. Construction
 * inflates the layout, sizes the topic picker, loads the board's current topics asynchronously,
 * and wires search, back navigation, saving and dismissal to helper listeners. Each helper
 * receives this controller and shares its state: selectedTopics, initialTopics, edited and the
 * done button. Entering search mode hooks the activity's back press, and leaving it removes the
 * hook.
 */
package flipboard.gui.board

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.TextView
import com.flipboard.bottomsheet.BottomSheetLayout
import com.jakewharton.rxbinding2.widget.RxTextView
import flipboard.activities.FlipboardActivity
import flipboard.app.R
import app.ui.ActivityUtils
import app.ui.observeOnMain
import flipboard.toolbox.rx.ObserverAdapter
import app.ui.subscribeOnIo
import flipboard.gui.FLSearchEditText
import flipboard.gui.IconButton
import flipboard.gui.bindDimen
import flipboard.model.TopicInfo
import flipboard.service.FlipboardManager
import flipboard.service.Section
import flipboard.toolbox.usage.UsageEvent
import app.usage.UsageEventTracker
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref

class TopicCustomizeController(internal val section: Section, val flipboardActivity: FlipboardActivity,
                               parentBottomSheet: BottomSheetLayout, private val method: UsageEvent.MethodEventData?,
                               private val navFrom: String, notifyDismissed: () -> Unit) {

    /**
     * Read by sendUsageEvent for the success flag and by the dismiss listener, which logs only
     * while it is false.
     */
    internal var edited = false

    /**
     * current selected topics.
     */
    var selectedTopics: Set<TopicInfo> = emptySet()

    internal var searchQuery: String? = null

    /**
     * sendUsageEvent joins these topics' ids with commas into target_id.
     */
    internal var relatedTopics: List<TopicInfo> = emptyList()

    /**
     * The save listener diffs selectedTopics against this baseline; an unchanged selection just
     * closes the sheet.
     */
    internal var initialTopics: Set<TopicInfo> = emptySet()

    /**
     * content view
     */
    val contentView: View = LayoutInflater.from(flipboardActivity).inflate(R.layout.board_topic_customize_view, parentBottomSheet, false)

    internal val topicPicker: TopicPickerCloud = contentView.findViewById(R.id.topic_customize_picker)

    private val titleView: TextView = contentView.findViewById(R.id.topic_customize_title)

    internal val searchBar: FLSearchEditText = contentView.findViewById(R.id.topic_customize_search_bar)

    private val searchIcon: View = contentView.findViewById(R.id.topic_customize_search_icon)

    internal val navBackButton: View = contentView.findViewById(R.id.topic_customize_nav_back_button)

    /**
     * done button
     */
    val doneButton: IconButton = contentView.findViewById(R.id.topic_customize_done)

    /**
     * activity on back pressed listener
     */
    private val backPressListener by lazy(BackPressListenerProvider(this))

    /**
     * common grid spacing
     */
    private val spacing: Int by contentView.bindDimen(R.dimen.topic_grid_spacing)

    init {
        titleView.text = section.title

        // The picker width is the display width less the picker's horizontal padding and three
        // grid spacings. For example, a 1080 px display with 24 px padding on each side and 16 px
        // spacing gives 1080 - 48 - 48 = 984 px.
        topicPicker
                .setup(ActivityUtils.getDisplayWidth((flipboardActivity as Activity)) - topicPicker.paddingLeft - topicPicker.paddingRight - spacing * 3,
                        R.layout.board_related_topic_row, R.layout.board_related_topic_view)

        // retrieve topics selected.
        val versionRef = Ref.IntRef()
        // -1 is what the save listener sends if nothing has stored a version before the tap.
        versionRef.element = -1
        // Board info is handled on the main thread, and BoardInfoFinishAction runs after
        // completion or error alike.
        FlipboardManager.instance.flapClient.getBoardInfo(section)
                .subscribeOnIo()
                .observeOnMain()
                .doOnNext(BoardInfoConsumer(this, versionRef))
                .doFinally(BoardInfoFinishAction(this))
                .subscribe(ObserverAdapter())
        topicPicker.onSelectedTopicsChangedListener = SelectedTopicsChangedListener(this)

        // Search text waits for a 250 ms pause in typing, and switchMap drops the search for older
        // text when newer text arrives, so only the latest query's results are used.
        searchBar.setOnFocusChangeListener(SearchFocusChangeListener(this, parentBottomSheet))
        // Search is driven by the search bar's text stream and handled on the main thread. The
        // stream's first value, the empty bar, would hide the board's topics as they load.
        RxTextView
                .textChanges(searchBar)
                .skipInitialValue()
                .debounce(250, TimeUnit.MILLISECONDS)
                .observeOnMain()
                .switchMap(SearchTextHandler(this))
                .subscribe(ObserverAdapter())

        navBackButton.setOnClickListener(NavBackClickListener(this))

        // The save listener and the board info consumer share versionRef.
        doneButton.setOnClickListener(SaveTopicsClickListener(this, versionRef, parentBottomSheet))

        parentBottomSheet.addOnSheetDismissedListener(BottomSheetDismissListener(this, notifyDismissed))

    }

    /**
     * The done button, disabled until the board's topics have loaded.
     */
    internal fun createDoneButton(): View {
        // Returns the same doneButton field, so the click listener set in init stays attached.
        doneButton.isEnabled = false
        return doneButton
    }

    /**
     * switches between search mode and normal mode.
     * @param shown true when searching, otherwise false.
     */
    internal fun setSearchMode(shown: Boolean) {
        navBackButton.visibility = if (shown) {
            // searching start
            View.VISIBLE
        } else {
            // searching end
            View.GONE
        }
        searchIcon.visibility = if (shown) View.GONE else View.VISIBLE
        // backPressListener is lazy, so add and remove get the same instance; while searching, a
        // back press clicks navBackButton.
        if (shown) {
            flipboardActivity.addOnBackPressedListener(backPressListener)
        } else {
            flipboardActivity.removeOnBackPressedListener(backPressListener)
        }
    }

    internal fun sendUsageEvent() {
        // Success is 1 only when edited is true; the dismiss listener calls this only while edited
        // is false, so that path reports 0. Related topic ids a and b give target_id "a,b".
        UsageEventTracker.create(UsageEvent.EventCategory.magazine, UsageEvent.EventAction.edit, section).apply {
            set(UsageEvent.CommonEventData.success, if (edited) 1 else 0)
            set(UsageEvent.CommonEventData.type, UsageEvent.EventDataType.personalize)
            set(UsageEvent.CommonEventData.method, method)
            set(UsageEvent.CommonEventData.nav_from, navFrom)
            set(UsageEvent.CommonEventData.target_id, relatedTopics.joinToString(separator = ",") { it.id })
            set(UsageEvent.CommonEventData.section_id, section.sectionId)
        }.submit()
    }

}
