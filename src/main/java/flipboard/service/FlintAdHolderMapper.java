/*
 * Hands the ads of an ad server answer to NativeAdHelper.fetchNetworkAds, together with the page
 * size, the section and the tracker's flags, item and next index.
 */
package flipboard.service;

import flipboard.model.FlintObject;
import flipboard.util.NativeAdHelper;
import io.reactivex.Observable;
import io.reactivex.functions.Function;

/**
 * Loads the ads of the ad server's answer (the first that loads wins), sized for the page.
 */
final class FlintAdHolderMapper implements Function<FlintObject, Observable<AdManager2.AdHolder>> {
    private final AdMetricsTracker tracker;
    private final int width;
    private final int height;
    private final Section section;

    FlintAdHolderMapper(AdMetricsTracker tracker, int width, int height, Section section) {
        this.tracker = tracker;
        this.width = width;
        this.height = height;
        this.section = section;
    }

    @Override
    public Observable<AdManager2.AdHolder> apply(FlintObject result) {
        // itemIndex + 1 passes the position after the tracker's current item, e.g. 4 when
        // itemIndex is 3.
        return NativeAdHelper.fetchNetworkAds(result.ads, width, height, false, true, false, tracker.adFlags, section, tracker.feedItem, tracker.itemIndex + 1);
    }
}
