/*
 * Tracks the carousel's selected page. It hands video playback from the old page to the new one,
 * moves onboarding state and records create-board visits, then updates the view model's target
 * once the owner is ready.
 */
package flipboard.gui

import android.support.v4.view.ViewPager
import flipboard.gui.board.HomeCarouselActivity
import flipboard.util.getOnboardingState
import flipboard.util.setOnboardingState

internal class CarouselPageChangeListener
constructor(
        private val owner: HomeCarouselController,
        private val viewModel: HomeCarouselActivity.HomeViewModel) : ViewPager.OnPageChangeListener {
    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) = Unit

    override fun onPageScrollStateChanged(state: Int) = Unit

    override fun onPageSelected(position: Int) {
        // Reselecting the current page does nothing. Without this check, its videos would be
        // stopped and restarted.
        if (currentPage == position) {
            return
        }

        owner.adapter.getPageAt(currentPage)?.playVideosVisibleOnScreen(false, false)
        // The new page plays only if the activity is resumed. Otherwise both pages end up paused.
        owner.adapter.getPageAt(position)?.playVideosVisibleOnScreen(owner.activity.isResumed, false)

        currentPage = position

        if (position == 0) {
            // Landing on page 0 moves onboarding state 1 to 3; other states are left alone.
            if (getOnboardingState() == 1) {
                setOnboardingState(3)
            }
        } else if (position == owner.adapter.getCreateBoardPosition()) {
            owner.adapter.getCreateBoardPage()?.trackEnter()
        }

        // Until `owner.ready`, the view model is not updated for page changes.
        if (owner.ready) {
            if (position == owner.adapter.getCreateBoardPosition()) {
                viewModel.setTargetTitle("create_board")
                viewModel.setTargetSectionId(null)
            } else {
                viewModel.setTargetTitle("section")
                // Page 0 gets a null section id, the same as the create-board page.
                viewModel.setTargetSectionId(if (position == 0) null else owner.adapter.getSectionAt(position)?.remoteId)
            }
        }
    }

    // Starts at 0, so selecting page 0 first is ignored as a reselection.
    private var currentPage = 0
}
