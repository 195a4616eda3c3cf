/*
 * Runs on lifecycle messages: it flushes the section's pending page usage, then prunes ads beyond
 * the first visible item.
 */
package app.packageitem

import flipboard.gui.section.PageCounter
import app.ui.ActivityLifecycleTracker
import io.reactivex.functions.Consumer

// Sends pending usage and drops ads from the first visible index on
internal class AdRefreshConsumer(private val owner: PackageSectionView) : Consumer<ActivityLifecycleTracker.Message> {

    override fun accept(message: ActivityLifecycleTracker.Message?) {
        // When the section has no page counter, no usage is sent.
        val pd = owner.viewModel.pageCounters.get(owner.section) as PageCounter?
        if (null != pd && pd.hasPendingUsage) {
            pd.sendUsage(owner.section, owner.navFrom)
        }
        // The result of clearAdsAfter goes straight to the adapter, so the loader and adapter are
        // pruned together.
        val removes = owner.sectionLoader.clearAdsAfter(owner.firstVisibleIndex)
        owner.adapter.removeItems(removes)
    }
}
