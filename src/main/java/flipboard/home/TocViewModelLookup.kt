/*
 * Fetches the TabletTocViewModel scoped to the given activity, so every caller with the same
 * activity gets the same instance.
 */
package flipboard.home

import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity

class TocViewModelLookup(private val fragment: FragmentActivity)
    : () -> TabletTocActivity.TabletTocViewModel {
    override fun invoke(): TabletTocActivity.TabletTocViewModel {
        return ViewModelProviders.of(fragment).get(TabletTocActivity.TabletTocViewModel::class.java)
    }
}
