/*
 * Reacts when the user lands on a results tab: it starts the load step that the tab's category
 * needs, then logs the tap with the current input text and the submitted query.
 */
package flipboard.gui.search

import android.support.v4.view.ViewPager

internal class SearchPageChangeListener(private val fragment: SearchView) : ViewPager.OnPageChangeListener {
  override fun onPageScrollStateChanged(state: Int) {
  }

  override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
  }

  override fun onPageSelected(position: Int) {
    // Position 0 has no category, so selecting it loads nothing but is still logged.
    val categoryName = fragment.resultsAdapter.getCategoryName(position)
    categoryName?.run {
      when (this) {
        "profile" -> fragment.loadMoreIfNeeded(position)
        "social" -> fragment.searchCategory(position)
        "story" -> fragment.loadSectionStories(position)
        "magazine" -> fragment.loadMoreIfNeeded(position)
        "topic" -> fragment.loadMoreIfNeeded(position)
      }
    }

    // The name comes from the localized title, upper-cased by the adapter and lower-cased here, so
    // a title "TOPICS" logs "tap_topics".
    val tabName = fragment.resultsAdapter.getPageTitle(position).toString().toLowerCase()
    SearchEvents.logSearchUsage(fragment.readSearchText(), fragment.submittedQuery, "tap_$tabName")
  }
}
