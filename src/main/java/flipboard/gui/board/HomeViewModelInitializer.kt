/*
 * Fills a HomeViewModel with the target page index, the target and the target section id, all
 * carried as extras on the activity's launch intent.
 */
package flipboard.gui.board

import flipboard.extensions.getIntExtraAndRemove
import flipboard.extensions.getStringExtraAndRemove

/**
 * view model initializer of [HomeCarouselActivity.HomeViewModel]
 *
 */
internal class HomeViewModelInitializer(private val activity: HomeCarouselActivity)
    : (HomeCarouselActivity.HomeViewModel) -> Unit {

    override fun invoke(p1: HomeCarouselActivity.HomeViewModel) {
        p1.apply {
            // 0 is the fallback index passed for when the extra is missing.
            targetPageIndex = activity.intent.getIntExtraAndRemove("extra_target_page_index", 0)
            target = activity.intent.getStringExtraAndRemove("extra_home_carousel_target")
            targetSectionId = activity.intent.getStringExtraAndRemove("extra_home_carousel_target_section_id")
        }
    }

}
