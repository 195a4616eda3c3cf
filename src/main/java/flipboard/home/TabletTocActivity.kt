/*
 * Tablet home screen that shows a horizontal flip view of an optional cover page and a
 * table-of-contents page, built by a presenter. An optional Action in the launch intent picks what
 * to show first: the profile dialog, the contents page or the notifications dialog. The view model
 * comes from the activity's ViewModelProvider and is shared with the presenter and the
 * notifications fragment. The flip view's state is saved and restored through the presenter.
 */
package flipboard.home

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import flipboard.activities.FlipboardActivity
import flipboard.activities.FlipboardViewModel
import flipboard.gui.notifications.NotificationsView
import flipboard.gui.personal.TocView
import flipboard.service.AlertManager
import flipboard.service.FlipboardManager

class TabletTocActivity : FlipboardActivity() {
    /**
     * Lazy, so the presenter and its views are first built in onCreate, after super.onCreate has
     * run.
     */
    val presenter by lazy { TabletTocPresenter(this, model) }
    private val model by lazy(TocViewModelLookup(this))

    enum class Action {
        OPEN_PROFILE,
        OPEN_TILES_PAGE,
        OPEN_NOTIFICATIONS,
    }

    class TabletTocViewModel : FlipboardViewModel(),
            TocView.TocViewModel,
            NotificationsView.NotificationsViewModel {

        override var filterCategory: TocView.FilterCategory = TocView.FilterCategory.ALL
        override var sortOrder: TocView.SortOrder = TocView.SortOrder.USER_DEFINED
        override var searchText: CharSequence = ""
        override var isReorderEnabled: Boolean = false
        override var currentTab: Int = 0
    }

    companion object {
        fun createIntent(
                context: Context,
                action: Action? = null
        ): Intent {
            return Intent(context, TabletTocActivity::class.java).apply {
                // Every action uses the same extra key, "open_profile". The value is the enum
                // name, for example "OPEN_NOTIFICATIONS", which parseAction reads back.
                action?.let { putExtra("open_profile", action.name) }
            }
        }
    }

    /**
     * Returns null for a name that matches no Action, so an unknown extra opens nothing special.
     */
    private fun parseAction(actionName: String): Action? {
        return try {
            Action.valueOf(actionName)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        setBottomSheetEnabled(true)
        super.onCreate(savedInstanceState)
        autoRotate = false
        setContentView(presenter.flipView)
        setFlipView(presenter.flipView)
        val action = intent
                .getStringExtra("open_profile")
                ?.let { parseAction(it) }

        when (action) {
            Action.OPEN_PROFILE -> { presenter.openProfile() }
            Action.OPEN_TILES_PAGE -> { presenter.showToc() }
            Action.OPEN_NOTIFICATIONS -> { presenter.showNotifications() }
            null -> {}
        }
        val flipboardManager = FlipboardManager.instance
        val user = flipboardManager.user
        // Starts a user sync only when the user reports that one is due at the current time.
        if (user.shouldSync(System.currentTimeMillis())) {
            user.sync(null)
        }
    }

    override fun onRestoreInstanceState(savedInstanceState: Bundle) {
        super.onRestoreInstanceState(savedInstanceState)
        savedInstanceState.getParcelable<Parcelable>("presenter_state")?.let { presenter.restoreState(it) }
    }

    override fun onResume() {
        super.onResume()
        AlertManager.checkPromptsOnLaunch(this)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putParcelable("presenter_state", presenter.saveState())
        super.onSaveInstanceState(outState)
    }

    override fun getScreenName() = "tablet_toc"

    override fun createViewModel() = model
}
