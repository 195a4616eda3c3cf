package flipboard.service;

import io.reactivex.observers.DisposableObserver;

/**
 * Keeps the loaded ad as the tracker's pending ad and hands it to the tracker's client.
 */
final class FlintAdObserver extends DisposableObserver<AdManager2.AdHolder> {
    private final AdMetricsTracker tracker;
    private final long adRequestedAt;
    private final Section section;

    FlintAdObserver(AdMetricsTracker tracker, long adRequestedAt, Section section) {
        this.tracker = tracker;
        this.adRequestedAt = adRequestedAt;
        this.section = section;
    }

    @Override
    public void onNext(AdManager2.AdHolder holder) {
        tracker.pendingHolder = holder;
        holder.ad.loadingTime = System.currentTimeMillis() - adRequestedAt;
        if (tracker.holderCallback != null) {
            tracker.holderCallback.invoke(holder);
        }
    }

    @Override
    public void onError(Throwable e) {
        AdMetricsTracker.log.info("no ad for %s: %s", section != null ? section.getRemoteId() : null, e);
    }

    @Override
    public void onComplete() {
    }
}
