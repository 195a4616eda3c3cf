package flipboard.service;

import android.graphics.Point;
import android.view.View;

import java.util.List;

import core.ads.AdFlags;
import flipboard.gui.Floater;
import flipboard.gui.section.PagePosition;
import flipboard.model.Ad;
import flipboard.model.BrandSafetyKeys;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The ad tracker of a section pager, under the names the pager uses: {@link #reset} starts over,
 * {@link #onPageShown} counts a landed page, {@link #getNextFullPageAd} hands out the ad to place.
 */
public class AdManager2 extends AdMetricsTracker {

    /** Logs clicks of ads that are shown outside a section pager. */
    public static final AdManager2 instance = new AdManager2(null, null, null);

    protected AdManager2(String sectionId, PageDimensionRetriever retriever, Function1<AdHolder, Object> onAdRetrieved) {
        super(sectionId, null, new AdFlags(true, true, true), retriever, onAdRetrieved);
    }

    /** Gives the size of the pages ads are placed on. */
    public interface PageDimensionRetriever {
        Point getSize();
    }

    public static enum ImpressionEvent {
        IMPRESSION("impression"), SKIPPED("skipped"), UNPLACED("unplaced");
        public final String key;

        ImpressionEvent(String key) {this.key=key;}
    }

    /**
     * Pairs an ad with its chosen asset, its view and brand safety keys.
     */
    public static class AdHolder {
        public Ad.Asset asset;
        public View view;
        public final Ad ad;

        public AdHolder(Ad ad, Ad.Asset asset) {
            this.ad = ad;
            this.asset = asset;
        }

        public AdHolder(Ad ad) {
            this.ad = ad;
        }

        public BrandSafetyKeys brandSafetyKeys;
        public Floater<? extends View> container;
    }

    public static AdManager2 createForSection(String sectionId, PageDimensionRetriever retriever, Function1<AdHolder, Object> onAdRetrieved) {
        return new AdManager2(sectionId, retriever, onAdRetrieved);
    }

    public void reset(int startPage, int pagesShownSinceLastAd, int itemsShownSinceLastAd, List<String> trackingUrls) {
        reinit(startPage, pagesShownSinceLastAd, itemsShownSinceLastAd, trackingUrls);
    }

    public void onPageShown(int landedPage, Ad landedOnAdAtIndex, int itemsShown, List<String> trackingUrls, Function1<Ad, Unit> logAdSeen) {
        onPageLanded(landedPage, landedOnAdAtIndex, itemsShown, trackingUrls, logAdSeen);
    }

    public AdHolder getNextFullPageAd(int landedPageIndex, PagePosition pager, List<String> trackingUrlsForMaybeRequest) {
        return nextAd(landedPageIndex, pager, trackingUrlsForMaybeRequest);
    }

    public boolean isEnabled() {
        return adsEnabled;
    }

    /** The page the first ad may take: the section's pacing. */
    public int getFirstAdIndex() {
        return getPacing(FlipboardManager.getInstance().getUser().getSectionById(sectionId));
    }

    public int getMinPagesBetweenAds(Section section) {
        return getPacing(section);
    }

    /** Drops the pending ad or request and stops asking for ads. */
    public void destroy() {
        discardAdIfAny();
        setPaused(true);
    }

    public void logClick(Ad ad) {
        logClick(ad.click_value, ad.click_tracking_urls, ad, false);
    }
}
