package flipboard.service;

import io.reactivex.functions.Consumer;

/**
 * Keeps the ad loaded from DFP as the tracker's pending ad and hands it to the tracker's client.
 */
final class DfpAdConsumer implements Consumer<AdManager2.AdHolder> {
    private final AdMetricsTracker tracker;
    private final long adRequestedAt;
    private final Section section;

    DfpAdConsumer(AdMetricsTracker tracker, long adRequestedAt, Section section) {
        this.tracker = tracker;
        this.adRequestedAt = adRequestedAt;
        this.section = section;
    }

    @Override
    public void accept(AdManager2.AdHolder holder) {
        tracker.pendingHolder = holder;
        holder.ad.loadingTime = System.currentTimeMillis() - adRequestedAt;
        if (tracker.holderCallback != null) {
            tracker.holderCallback.invoke(holder);
        }
    }
}
