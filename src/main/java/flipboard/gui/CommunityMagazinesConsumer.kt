/*
 * Turns a community list result into presenter rows. It drops the entry matching the excluded
 * remote id. It then appends an uppercase header and one item per remaining magazine to the shared
 * item list, hands the list to the presenter and refreshes its adapter.
 */
package flipboard.gui

import flipboard.app.R
import flipboard.gui.FlipUIPresenter.FlipUIItemView
import flipboard.model.CommunityListResult
import io.reactivex.functions.Consumer
import java.util.Locale

internal class CommunityMagazinesConsumer(private val owner: FlipUIPresenter, private val excludedRemoteId: String?, private val items: MutableList<FlipUIItemView>) : Consumer<CommunityListResult> {
    override fun accept(result: CommunityListResult) {
        val magazines = result.communities?.filter {
            it.remoteid != excludedRemoteId
        }

        // A null communities list, or one where every entry was excluded, leaves the items and
        // adapter untouched.
        if (magazines?.isNotEmpty() == true) {
            val metricHeaderTitle = owner.activity.resources.getString(R.string.profile_metric_groups_plural).uppercase(Locale.getDefault())
            items.add(FlipUIItemView.FlipUIHeader(metricHeaderTitle))
            items.addAll(magazines.map { FlipUIItemView.FlipUIItem(it) })
            owner.setItems(items)
            owner.adapter.notifyDataSetChanged()
        }
    }
}
