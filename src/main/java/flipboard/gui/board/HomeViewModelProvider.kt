package flipboard.gui.board

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity

/**
 * get provider to provide view model of home activity.
 *
 */
class HomeViewModelProvider(private val activity: FragmentActivity) : () -> ViewModel {
    /**
     * Scoped to the activity, so every call with the same activity gets the same view model
     * instance.
     */
    override fun invoke(): ViewModel = ViewModelProviders.of(activity).get(HomeCarouselActivity.HomeViewModel::class.java)
}
