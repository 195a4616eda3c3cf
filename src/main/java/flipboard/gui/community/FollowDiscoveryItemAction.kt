package flipboard.gui.community

import android.view.animation.AccelerateDecelerateInterpolator
import app.usage.UsageEventTracker
import flipboard.service.Section

/**
 * The 'onFollow' action, which logs the follow and swaps the followed item view
 * over to the next recommendation, if there is one.
 */
class FollowDiscoveryItemAction(
    private val itemView: FollowDiscoveryItemView,
    private val listView: FollowDiscoveryListView,
    private val nextItem: NextRecommendationSupplier,
    private val section: Section
) : (FollowDiscoveryItemView) -> Unit {
    /**
     * Each follow consumes one recommendation from the shared supplier. Once it is exhausted, the
     * followed row stays as it is.
     */
    override fun invoke(v: FollowDiscoveryItemView) {
        // track that the user followed this suggested section
        UsageEventTracker.track(section.remoteId, "pageboxList", "recommended_profiles", 1)

        // if there's another section to show, fade out, update, fade in
        val suggestion = nextItem()
        if (suggestion != null) {
            v.animate().alpha(0.0f)
                .setDuration(300)
                .setInterpolator(AccelerateDecelerateInterpolator())
                .setListener(
                    FollowItemFadeInListener(
                        itemView = v,
                        item = suggestion
                    )
                ).start()
        }
    }
}
