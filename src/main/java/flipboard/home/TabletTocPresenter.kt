/*
 * Creates the horizontal FlipView and its pager adapter, and gives the activity what it needs:
 * opening the profile or notifications dialog, jumping to the contents page, and saving or
 * restoring the flip view's state.
 */
package flipboard.home

import android.os.Parcelable
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import flipboard.activities.FlipboardActivity
import flipboard.flip.FlipView

class TabletTocPresenter(activity: FlipboardActivity, private val model: TabletTocActivity.TabletTocViewModel) {
    val flipView = FlipView(activity).apply {
        orientation = FlipView.Orientation.HORIZONTAL
    }
    private val pagerAdapter = TabletTocPagerAdapter(activity, model, flipView)

    init {
        flipView.setAdapter(pagerAdapter)

        // With cover type open_on_tiles, the flip view starts on the contents page instead of
        // position 0.
        if (FirebaseRemoteConfig.getInstance().getString("tablet_toc_cover_type") == "open_on_tiles") {
            flipView.currentPageIndex = TabletTocPagerAdapter.getTocPosition()
        }
    }

    fun showNotifications() {
        pagerAdapter.openNotifications(model)
    }

    fun openProfile() {
        pagerAdapter.openProfile()
    }

    fun showToc() {
        flipView.currentPageIndex = TabletTocPagerAdapter.getTocPosition()
    }

    fun saveState(): Parcelable {
        return flipView.onSaveInstanceState()!!
    }

    fun restoreState(state: Parcelable) {
        flipView.onRestoreInstanceState(state)
    }
}
