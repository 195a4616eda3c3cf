/*
 * Backs a six-page results pager where page 0 is the top results and pages 1 to 5 each show one
 * category. Each page is a vertical RecyclerView with its own SearchResultAdapter, built from the
 * callbacks passed in, or taken from a view pool when one is free. Callers fill pageItems by
 * position, and instantiateItem hands that list to the page's adapter; getAdapterAt reaches pages
 * that are currently attached. getCategoryName and positionForCategory map positions to category
 * keys and back.
 */
package flipboard.gui.search

import android.support.v4.view.PagerAdapter
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup

import flipboard.app.R.string as Strings
import app.ui.ViewPool
import flipboard.activities.FlipboardActivity
import flipboard.model.SearchResultItem

class SearchPagerAdapter(
    private val activity: FlipboardActivity,
    private val seeMoreSearch: (query: String, category: String, index: Int) -> Unit,
    private val seeMoreNavigate: (category: String) -> Unit,
    private val seeMoreSocial: (category: String, index: Int) -> Unit,
    private val onItemClickedInTab: (index: Int, resultItem: SearchResultItem) -> Unit,
    private val onSocialMoreItemClicked: (nextUrl: String) -> Unit,
    private val reachEndOfList: () -> Unit) : PagerAdapter() {
  /**
   * Page contents indexed by pager position, each starting empty; a list is read only when its
   * page is instantiated.
   */
  val pageItems = MutableList(6) { listOf<ListItem>() }
  private var recycledViews = ViewPool<Class<*>>(1, 3)
  /**
   * Adapters of attached pages by position; destroyItem removes entries, so getAdapterAt returns
   * null for pages that are not attached.
   */
  private val pageViews = hashMapOf<Int, SearchResultAdapter>()

  override fun getCount(): Int {
    // Must match the six positions handled by getPageTitle and getCategoryName.
    return 6
  }

  override fun isViewFromObject(view: View, obj: Any): Boolean {
    return view === obj
  }

  override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
    pageViews.remove(position)
    // The detached view goes back to the pool under the RecyclerView key, the same key
    // instantiateItem asks for.
    recycledViews.recycle(RecyclerView::class.java, obj)
    container.removeView(obj as View)
  }

  override fun getPageTitle(position: Int): CharSequence {
    val titleId = when (position) {
      1 -> Strings.articles
      2 -> Strings.search_topics_tab
      3 -> Strings.search_magazines_tab
      4 -> Strings.search_people_tab
      5 -> Strings.search_social_tab
      else -> Strings.search_top_tab
    }
    // Position 0 and any out-of-range position get the top tab title.
    return activity.resources.getString(titleId).toUpperCase()
  }

  fun getAdapterAt(position: Int): SearchResultAdapter? {
    return pageViews[position]
  }

  override fun instantiateItem(container: ViewGroup, position: Int): Any {
    // A pooled view keeps the adapter it was built with, so only a freshly built view gets a new
    // SearchResultAdapter.
    val view = recycledViews.obtain(RecyclerView::class.java, RecyclerView::class.java) ?: RecyclerView(activity).apply {
      layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)
      adapter = SearchResultAdapter(seeMoreSearch, seeMoreNavigate, seeMoreSocial, onItemClickedInTab, onSocialMoreItemClicked, reachEndOfList)
    }
    val adapter = view.adapter as SearchResultAdapter
    adapter.setItems(pageItems[position])
    // Resets scrolling so a reused view does not keep the offset of the page it showed before.
    view.scrollToPosition(0)
    pageViews[position] = adapter

    container.addView(view)
    return view
  }

  /**
   * Position 0 gives null, so SearchPageChangeListener starts no load for the top tab.
   */
  fun getCategoryName(index: Int): String? {
    return when (index) {
      1 -> "story"
      2 -> "topic"
      3 -> "magazine"
      4 -> "profile"
      5 -> "social"
      else -> null
    }
  }

  /**
   * Inverse of getCategoryName; an unknown category gives -1, which is no pager position.
   */
  fun positionForCategory(category: String): Int {
    return when (category) {
      "story" -> 1
      "topic" -> 2
      "magazine" -> 3
      "profile" -> 4
      "social" -> 5
      else -> -1
    }
  }

  companion object
}
