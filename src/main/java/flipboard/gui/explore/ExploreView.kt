package flipboard.gui.explore

import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.content.Context
import flipboard.activities.FlipboardActivity
import flipboard.gui.search.SearchView2
import flipboard.toolbox.usage.UsageEvent

/**
 * The explore page: the search screen with its suggestions, shown inside another screen.
 */
class ExploreView(private val activity: FlipboardActivity, container: ViewGroup?) {

    private val searchView = SearchView2(activity, null, true, null)

    val view: View
        get() = searchView.contentView

    /**
     * Logs the visit; [navFrom] tells where the user came from, when known.
     */
    fun onOpened(navFrom: String?) {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.type, "explore")
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
    }

    /**
     * Hides the keyboard the search box may have opened.
     */
    fun onDismissed() {
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }
}
