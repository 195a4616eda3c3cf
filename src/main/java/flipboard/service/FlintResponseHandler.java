/*
 * Throws an IllegalStateException that names the tracker's section id when an answer lacks success
 * or ads, which turns the Rx stream into an error.
 */
package flipboard.service;

import flipboard.model.FlintObject;
import io.reactivex.functions.Consumer;

/**
 * Fails the ad request when the ad server answered without ads.
 */
final class FlintResponseHandler implements Consumer<FlintObject> {
    private final AdMetricsTracker tracker;

    FlintResponseHandler(AdMetricsTracker tracker) {
        this.tracker = tracker;
    }

    @Override
    public void accept(FlintObject result) {
        // An empty ads list fails just like a null one.
        if (!result.success || result.ads == null || result.ads.isEmpty()) {
            throw new IllegalStateException("No ads from the ad server for " + tracker.sectionId);
        }
    }
}
