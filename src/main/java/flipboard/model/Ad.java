package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * An ad as the ad server returns it: what to show (its item or assets), when it may be placed,
 * and where its impressions and clicks are reported.
 */
public class Ad {

    /** How long, in milliseconds, a fetched ad may wait to be placed before it expires. */
    private static final long EXPIRY_MILLIS = 30 * 60 * 1000L;

    public String ad_id;
    public String ad_type;
    public String placement_id;
    /** The URL the brand safety keys of the ad's page are fetched from, or null. */
    public String brandsafety;
    public String sub_type;
    public FeedItem item;
    public AdMetricValues metricValues;
    public List<Asset> assets;
    /** The creative of an ad that brings its own document (an "auton" creative), or null. */
    public Asset asset;
    public List<String> impression_tracking_urls;
    public List<String> click_tracking_urls;
    public String impression_value;
    public String click_value;
    public List<CompanionAd> companion_ads;
    public boolean deeplink_clicks;
    public int min_items_before_shown;
    public int min_pages_before_shown;
    public boolean opensdk_preembedded;
    public List<VendorVerification> vendor_verification_scripts;
    public AdHints pretagging_ad_hints;
    public List<DfpAdSize> pretagging_ad_sizes;
    public List<String> pretagging_category_exclusion_values;
    /** When the ad was received, in milliseconds. */
    public transient long time = System.currentTimeMillis();
    public transient boolean impressionLogged;
    public transient long loadingTime;
    private transient int page = -1;

    public Ad() {
    }

    /** One picture of an ad at one size, with where a tap on it leads. */
    public static class Asset {
        public String url;
        public int width;
        public int height;
        public String click_url;
        public List<String> click_tracking_urls;
        public AdMetricValues metric_values;
    }

    /** An ad placed together with this one, and where it goes. */
    public static class CompanionAd {
        public Ad companion_ad;
        /** Where the companion goes relative to this ad's page: -2 is before it. */
        public int index;
        public boolean outside_carousel;

        public boolean isOutsideCarousel() {
            return outside_carousel;
        }
    }

    /** The video of a video ad and the metrics it reports while playing. */
    public static class VideoInfo {
        public String url;
        public String click_url;
        public boolean vertical;
        public AdMetricValues metric_values;
    }

    public String getImpressionValue() {
        return impression_value;
    }

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public long getTime() {
        return time;
    }

    public boolean isExpired(long now) {
        return now - time > EXPIRY_MILLIS;
    }

    public boolean isValid() {
        return ad_type != null;
    }

    public boolean isNoAd() {
        return "no-ad".equals(ad_type);
    }

    public boolean isVast() {
        return item != null && item.isVast();
    }

    public boolean isDfpVideoAd() {
        return "dfp_video".equals(sub_type);
    }

    public boolean is300x250Mraid() {
        return item != null && item.isMraidAd() && item.size != null && item.size.width == 300 && item.size.height == 250;
    }

    public AdHints getPretaggingAdHints() {
        return pretagging_ad_hints;
    }

    public List<DfpAdSize> getPretaggingAdSizes() {
        return pretagging_ad_sizes != null ? pretagging_ad_sizes : new ArrayList<DfpAdSize>();
    }

    public List<String> getPretaggingCategoryExclusionValues() {
        return pretagging_category_exclusion_values;
    }

    /**
     * The asset that best fills width x height: the largest that fits, else (when allowLarger)
     * the smallest that is larger, else null.
     */
    public Asset getBestAssetToDisplay(int width, int height, boolean allowLarger) {
        if (assets == null) {
            return null;
        }
        Asset fitting = null;
        Asset larger = null;
        for (Asset asset : assets) {
            if (asset.width <= width && asset.height <= height) {
                if (fitting == null || asset.width * asset.height > fitting.width * fitting.height) {
                    fitting = asset;
                }
            } else if (larger == null || asset.width * asset.height < larger.width * larger.height) {
                larger = asset;
            }
        }
        if (fitting != null) {
            return fitting;
        }
        return allowLarger ? larger : null;
    }
}
