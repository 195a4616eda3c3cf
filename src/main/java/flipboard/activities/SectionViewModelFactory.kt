/*
 * Supplies the section feed view model on demand; each call fetches SectionFeedViewModel from the
 * activity's ViewModelProviders store, so repeated calls return the same activity-scoped instance.
 */
package flipboard.activities

import android.arch.lifecycle.ViewModel
import android.arch.lifecycle.ViewModelProviders
import android.support.v4.app.FragmentActivity

class SectionViewModelFactory(private val activity: FragmentActivity) : () -> ViewModel
{
    override
    fun invoke(): ViewModel
    {
        return ViewModelProviders.of(activity).get(SectionActivity.SectionFeedViewModel::class.java)
    }
}
