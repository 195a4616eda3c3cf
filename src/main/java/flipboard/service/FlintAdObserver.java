package flipboard.service;

import flipboard.model.FeedItem;
import io.reactivex.observers.DisposableObserver;

/**
 * Keeps a loaded full-page ad as the tracker's pending ad; hands an ad of items to the tracker's
 * client to place among the feed's items.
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
        holder.ad.loadingTime = System.currentTimeMillis() - adRequestedAt;
        if (holder.asset != null) {
            // A full-page ad waits with the tracker until enough pages were shown (nextAd).
            tracker.pendingHolder = holder;
            return;
        }
        // An ad of items goes among the feed's items; it stays unseen until its page is landed on.
        // The items carry the ad, so that page reports its impression.
        tracker.unseenAd = holder.ad;
        FeedItem item = holder.ad.item;
        if (item != null) {
            item.flintAd = holder.ad;
            if (item.refersTo != null) {
                item.refersTo.flintAd = holder.ad;
            }
        }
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
