package flipboard.gui.explore

import android.content.Context
import android.support.design.widget.TabLayout
import android.support.v4.view.ViewPager
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import app.json.GsonHelper
import flipboard.activities.FlipboardActivity
import flipboard.gui.ExploreViewPagerAdapter
import flipboard.gui.search.SearchView
import flipboard.model.ConfigContentGuide
import flipboard.service.CachedFile
import flipboard.service.FlipboardManager
import flipboard.toolbox.usage.UsageEvent

/**
 * The explore page: a search box above the content guide, one tab per folder of contentGuide.json
 * with its sections. Typing in the box shows the search's suggestions and results instead of the
 * guide; an empty box brings the guide back.
 */
class ExploreView(private val activity: FlipboardActivity, container: ViewGroup?) {

    private val searchView = SearchView(activity, null, true, null)
    private val pagerAdapter = ExploreViewPagerAdapter(activity)
    private val guide = LinearLayout(activity)
    private val layout = LinearLayout(activity)

    val view: View
        get() = layout

    init {
        layout.orientation = LinearLayout.VERTICAL
        layout.addView(searchView.contentView, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        val pager = ViewPager(activity)
        pager.id = View.generateViewId()
        pager.adapter = pagerAdapter
        val tabs = TabLayout(activity)
        tabs.tabMode = TabLayout.MODE_SCROLLABLE
        tabs.setupWithViewPager(pager)
        guide.orientation = LinearLayout.VERTICAL
        guide.addView(tabs, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT))
        guide.addView(pager, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        layout.addView(guide, LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1f))
        showGuide(true)
        searchView.searchInput.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            override fun afterTextChanged(s: Editable) = showGuide(s.isEmpty())
        })
        FlipboardManager.instance.loadRemoteFile("contentGuide.json", GuideObserver())
    }

    private fun showGuide(show: Boolean) {
        guide.visibility = if (show) View.VISIBLE else View.GONE
        searchView.viewFlipper.visibility = if (show) View.GONE else View.VISIBLE
        searchView.contentView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                if (show) LinearLayout.LayoutParams.WRAP_CONTENT else 0, if (show) 0f else 1f)
    }

    /**
     * Logs the visit; [navFrom] tells where the user came from, when known.
     */
    fun onOpened(navFrom: String?) {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.general)
            .set(UsageEvent.CommonEventData.type, "explore")
            .set(UsageEvent.CommonEventData.nav_from, navFrom)
            .submit()
        pagerAdapter.resumeCarousel()
    }

    /**
     * Hides the keyboard the search box may have opened, and stops the spotlight carousel.
     */
    fun onDismissed() {
        pagerAdapter.pauseCarousel()
        val imm = activity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    /** Shows the folders of the content guide once the file is there. */
    private inner class GuideObserver : CachedFile.Observer {
        override fun onLoaded(name: String, data: ByteArray, fromCache: Boolean) {
            val folders = GsonHelper.fromJson(String(data), ConfigContentGuide::class.java)?.sections.orEmpty()
            FlipboardManager.instance.postToMainThread { pagerAdapter.setFolders(folders) }
        }

        override fun onMaintenance(msg: String) {}

        override fun onError(msg: String) {}
    }
}
