/*
 * Hosts an ExploreView built in onCreateView for the hosting activity, which must be a
 * FlipboardActivity or the cast throws. On resume the view gets the intent's nav-from extra, and
 * on pause it is told it was dismissed. The reference is dropped when the fragment's view is
 * destroyed.
 */
package flipboard.gui.discover

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import flipboard.activities.FlipboardActivity
import flipboard.gui.explore.ExploreView

/**
 * Full-screen explore page: the explore view inside a fragment.
 */
class DiscoverFragment : Fragment() {

    private var exploreView: ExploreView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val explore = ExploreView(activity as FlipboardActivity, container)
        exploreView = explore
        return explore.view
    }

    override fun onResume() {
        super.onResume()
        exploreView?.onOpened(activity?.intent?.getStringExtra("flipboard_nav_from"))
    }

    override fun onPause() {
        exploreView?.onDismissed()
        super.onPause()
    }

    override fun onDestroyView() {
        exploreView = null
        super.onDestroyView()
    }
}
