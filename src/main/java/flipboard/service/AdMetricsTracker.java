/*
 * Tracks the reader's position in a paged feed, keeps at most one ad request in flight (fetched
 * straight from DFP or from Flint), and hands out the fetched ad for placement once enough pages
 * have passed or it has expired. reinit resets all counters and may pre-cache a first ad.
 * onPageLanded runs on every page change: it updates page and item counts under the instance lock,
 * logs skipped ads found in the page index map, and starts the next request. nextAd and
 * discardUnplaced consume or drop the pending holder. The static helpers send impressions, clicks,
 * metrics and tracking URLs on the io scheduler, log analytics events, and route ad click URLs to
 * the matching screen or intent.
 */
package flipboard.service;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.view.accessibility.AccessibilityManager;

import core.ads.AdFlags;
import app.experiments.FeatureFlags;
import app.purchase.ButtonUrlOpener;
import flipboard.app.R;
import app.ui.ActivityUtils;
import app.ui.StringFormatter;
import flipboard.toolbox.rx.ObserverAdapter;
import app.util.events.Relay;
import flipboard.activities.FlipboardActivity;
import flipboard.gui.Floater;
import flipboard.gui.dialog.AlertDialogFragment;
import flipboard.gui.section.PagePosition;
import flipboard.gui.section.SectionNavigator;
import flipboard.model.Ad;
import flipboard.model.AdHints;
import flipboard.model.AdUnit;
import flipboard.model.BrandSafetyKeys;
import flipboard.model.DfpAdSize;
import flipboard.model.FeedItem;
import flipboard.util.CrashReporter;
import flipboard.util.FlipLogger;
import flipboard.util.IntentFactory;
import flipboard.util.NativeAdHelper;
import flipboard.service.AdManager2.AdHolder;
import flipboard.service.AdManager2.ImpressionEvent;
import flipboard.service.AdManager2.PageDimensionRetriever;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Requests ads for a feed, decides on which page they are placed and logs their impressions, clicks and metrics.
 */
public class AdMetricsTracker {
    public static final FlipLogger log = FlipLogger.getLogger("admanager");
    /**
     * Receives ads whose click is logged, or whose metric is sent with userSpeedMeasured set.
     */
    public static final Relay<Ad> adEvents = new Relay<>();
    /**
     * Highest page index counted as seen, or -1 after reinit; pages at or below it are not counted
     * again, so flipping back does not inflate pagesShown.
     */
    private volatile int lastPageIndexShown;
    /**
     * Pages seen since the last ad; compared with an ad's min_pages_before_shown in isAdReady and
     * nextAd and sent with the next request.
     */
    private volatile int pagesShown;
    /**
     * Items seen since the last ad; in this class it is only reset, added to and logged.
     */
    private volatile int itemsShownSinceLastAd;
    /**
     * Page the reader is on, -1 after reinit; onPageLanded uses it as the start of the range
     * scanned for skipped ads.
     */
    private volatile int currentPageIndex;
    /**
     * Subscription of the request in flight; while non-null, no new request starts and
     * onPageLanded treats an ad as on its way.
     */
    volatile Disposable request;
    /**
     * Ad fetched but not yet placed; nextAd hands it out, while onAdPlaced and discardUnplaced
     * clear it.
     */
    volatile AdHolder pendingHolder;
    /**
     * While true, nextAd returns null; it is set when an ad with brand safety keys is handed out.
     */
    private boolean paused = false;
    boolean adsEnabled;
    /**
     * Placed ads keyed by doubled page index, rebuilt on each reinit.
     */
    private AdPageIndices adPages;

    final AdFlags adFlags;
    final FeedItem feedItem;
    final String sectionId; // doesn't change

    Function1<AdHolder, Object> holderCallback;
    /**
     * Most recently placed ad; its page decides when onPageLanded restarts counting.
     */
    volatile Ad lastAd;
    /**
     * Cleared in onPageLanded only when the reader lands on this exact ad; while set, no new
     * request starts.
     */
    public Ad unseenAd;
    /**
     * Index into the configured pacing list, 0 after reinit; requestDfpAd passes it plus one.
     */
    int itemIndex;
    PageDimensionRetriever dimensionRetriever;

    /**
     * Pacing returned when there is no section or no configured list for the feed type.
     */
    private static int defaultPacing = 7;

    protected AdMetricsTracker(String sectionId, FeedItem item, AdFlags adFlags, PageDimensionRetriever retriever, Function1<AdHolder, Object> clientRemainingUpdate) {
        this.sectionId = sectionId;
        this.feedItem = item;
        this.adFlags = adFlags;
        this.dimensionRetriever = retriever;
        holderCallback = clientRemainingUpdate;
    }

    /**
     * Maps a section to a key of AppConfig's ad pacing map: the cover stories section is always
     * homefeed, even when coverstories is true; otherwise coverstories picks article over feed.
     */
    static String feedTypeFor(String sectionId, boolean coverstories) {
        String feedType;
        if ("auth/flipboard/coverstories".equals(sectionId)) {
            feedType = "homefeed";
        } else if (coverstories) {
            feedType = "article";
        } else {
            feedType = "feed";
        }
        return feedType;
    }

    /**
     * Fetches one native ad through a placeholder of sub_type dfp_redirect that NativeAdHelper
     * resolves. The network call runs on io and results arrive on the main thread, where
     * DfpAdConsumer handles each holder and DfpRequestEndAction runs when the stream ends.
     * Refuses, reporting a crash, while a request is active or an ad is still unseen.
     */
    private synchronized void requestDfpAd() {
        if (request != null || unseenAd != null) {
            RuntimeException e = new RuntimeException("Tried to get an ad when there was already a request in progress or there is an unseen ads");
            e.printStackTrace();
            CrashReporter.reportCrash(e, null);
            return;
        }

        log.info("Requesting Ad from DFP");
        long adRequestedAt = System.currentTimeMillis();
        final Section section = FlipboardManager.getInstance().getUser().getSectionById(sectionId);
        Pair<Integer, Integer> dims = computeAdSize();
        int width = dims.first;
        int height = dims.second;
        List<Ad> ads = new ArrayList<>();
        // placeholder ad that is resolved by DFP
        Ad ad = new Ad();
        ad.ad_type = "native";
        ad.sub_type = "dfp_redirect";
        FeedItem feedItem = new FeedItem();
        feedItem.setType("dfp-redirect");
        ad.item = feedItem;
        ads.add(ad);
        Observable<AdHolder> observable = NativeAdHelper.fetchNetworkAds(ads, width, height, false, true, false, adFlags, section, this.feedItem, itemIndex + 1)
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                .doOnNext(new DfpAdConsumer(this, adRequestedAt, section)).doFinally(new DfpRequestEndAction(this));
        ObserverAdapter<AdHolder> o = new ObserverAdapter<>();
        observable.subscribe(o);
        // Kept so discardUnplaced can dispose it and so later calls see a request in flight.
        this.request = (Disposable) o;
    }


    /**
     * Ad area in dp: the retriever's pixel size with the action bar height taken off the height,
     * e.g. a 1920 px height with a 168 px bar is converted from 1752 px.
     */
    private Pair<Integer, Integer> computeAdSize() {
        Point point = dimensionRetriever.getSize();
        Context context = FlipboardManager.getInstance().getAppContext();
        int actionBarHeight = FlipboardManager.getInstance().getResources().getDimensionPixelSize(R.dimen.action_bar_height);
        int width = ActivityUtils.pxToDp(point.x, context);
        int height = ActivityUtils.pxToDp(point.y - actionBarHeight, context);
        return new Pair<>(width, height);
    }

    public int getLastPageIndexShown() {
        return lastPageIndexShown;
    }

    public int getPagesShown() {
        return pagesShown;
    }

    /**
     * @return true if there is a pending ad that is expired or has waited the minimum number of pages
     */
    public boolean isAdReady() {
        if (!adsEnabled) {
            return false;
        }
        AdHolder holder = pendingHolder;
        if (holder != null) {
            long now = System.currentTimeMillis();
            // An expired ad counts as ready so that nextAd reaches it and reports it unplaced.
            return (holder.ad.isExpired(now) || pagesShown >= holder.ad.min_pages_before_shown);
        }
        return false;
    }


    /**
     * Section trackers have no FeedItem, so getPacing looks up feed or homefeed pacing, and Flint
     * requests carry no partner or service id.
     */
    public static AdMetricsTracker createForSection(String sectionId, PageDimensionRetriever r, Function1<AdHolder, Object> onAdRetrieved) {
        AdFlags flags = new AdFlags(true, true, true);
        return new AdMetricsTracker(sectionId, null, flags, r, onAdRetrieved);
    }

    /**
     * Records a holder the caller placed: clears the pending slot and indexes the holder at the
     * page stored on the ad, so later jumps over that page log it as skipped.
     */
    public void onAdPlaced(AdHolder ad) {
        pendingHolder = null;
        lastAd = ad.ad;
        adPages.addHolder(lastAd.getPage(), ad);
    }

    /**
     * The FeedItem makes getPacing use article pacing (or homefeed for cover stories) and supplies
     * partner, service and ad hints to Flint requests.
     */
    public static AdMetricsTracker createForItem(String sectionId, FeedItem item, PageDimensionRetriever r, Function1<AdHolder, Object> onAdRetrieved) {
        AdFlags flags = new AdFlags(false, false, true);
        return new AdMetricsTracker(sectionId, item, flags, r, onAdRetrieved);
    }

    /**
     * Reads a preference that defaults to false.
     */
    public static boolean isFrequencyCapDisabled() {
        return FlipboardManager.getInstance().getSharedPreferences().getBoolean("disable_ad_frequency_cap", false);
    }

    /**
     * Resets the ad manager.
     *
     * @param startPage             page to request the first ad for
     * @param pagesShownSinceLastAd pages shown since the last ad, if resuming
     * @param itemsShownSinceLastAd items shown since the last ad, if resuming
     */
    public void reinit(int startPage, final int pagesShownSinceLastAd, int itemsShownSinceLastAd, List<String> trackingUrls) {
        // Runs before the reset, so a pending ad is reported unplaced or an in-flight request
        // disposed while adsEnabled still holds its old value; on the first call adsEnabled is
        // false and nothing is discarded.
        discardAdIfAny();

        log.debug("Reinit ad manager");
        pendingHolder = null;
        unseenAd = null;
        this.pagesShown = pagesShownSinceLastAd;
        this.itemsShownSinceLastAd = itemsShownSinceLastAd;
        lastPageIndexShown = -1;
        lastAd = null;
        request = null;
        currentPageIndex = -1;
        itemIndex = 0;
        adPages = new AdPageIndices();

        // Ads are on unless the enable_ads preference is false.
        adsEnabled = FlipboardManager.getInstance().getSharedPreferences().getBoolean("enable_ads", true);
        // Touch exploration is read on the first reinit and cached in the static field below for
        // later calls.
        if (touchExplorationEnabled == null) {
            AccessibilityManager am = (AccessibilityManager) FlipboardManager.getInstance().getAppContext().getSystemService(Context.ACCESSIBILITY_SERVICE);
            touchExplorationEnabled = am.isTouchExplorationEnabled();
        }
        // no ads while touch exploration is on
        adsEnabled &= !touchExplorationEnabled;
        // With this config set, the first ad is pre-cached here; otherwise onPageLanded requests
        // it on the first landing, because lastAd is null.
        if (adsEnabled && AppConfig.get().getDisableRenderRateFlipBeforeFirstAd()) {
            requestAd(true, startPage, null, pagesShownSinceLastAd, null, trackingUrls, false);
        }
    }
    private static Boolean touchExplorationEnabled;

    /**
     * Call every time a page becomes active.
     *
     * @param landedOnAdAtIndex the ad shown on the landed page, or null if the page is not an ad
     */
    public void onPageLanded(int landedPage, Ad landedOnAdAtIndex, int itemsShown,
                             List<String> trackingUrls, Function1<Ad, Unit> logAdSeen) {
        if (!adsEnabled) {
            return;
        }
        // log the ads that were skipped over
        for (AdHolder holder : adPages.getHoldersBetween(currentPageIndex, landedPage)) {
            if (logAdSeen != null) {
                logAdSeen.invoke(holder.ad);
            }
            // Each ad is logged as skipped at most once, since logImpressionAt returns early once
            // impressionLogged is set.
            logImpression(holder.ad.getImpressionValue(), ImpressionEvent.SKIPPED, holder.ad.impression_tracking_urls, false, holder.ad);
        }
        if (logAdSeen != null && landedOnAdAtIndex != null) {
            logAdSeen.invoke(landedOnAdAtIndex);
        }

        // -1 means use pagesShown at request time; the skip-past branch sets 0 because counting
        // restarts on the landed page.
        int pagesForRequest = -1;
        boolean needNewAd;
        boolean logLandedAd;
        Ad nextAdToPlace;

        // Counter updates and the decision to request happen under the lock that requestAd and
        // nextAd also take; the request itself is made after the block is left.
        synchronized (this) {
            currentPageIndex = landedPage;
            nextAdToPlace = null;
            logLandedAd = true;

            if (landedOnAdAtIndex != null) {
                if (landedOnAdAtIndex == unseenAd) {
                    unseenAd = null;
                    log.debug("landed on ad, making it no longer unseen: %s", landedOnAdAtIndex);
                }

                if (pendingHolder == null && request == null && lastAd != null && unseenAd == null) {
                    // no pending, in-flight or unseen ad: start counting again and request the next one
                    log.info("last ad with query %s, lastAdPageIndex=%s", landedPage, lastAd.getPage());
                    pagesShown = 0;
                    itemsShownSinceLastAd = 0;
                    lastPageIndexShown = landedPage;
                    needNewAd = true;
                } else {
                    needNewAd = false;
                }
            } else {
                // Only forward progress counts: landing on 3, then 2, then 3 again adds one page,
                // because neither 2 nor the second 3 is above lastPageIndexShown.
                if (lastPageIndexShown < 0 || landedPage > lastPageIndexShown) {
                    pagesShown++;
                    itemsShownSinceLastAd += itemsShown;
                    lastPageIndexShown = landedPage;
                }
                if (pendingHolder == null && request == null && unseenAd == null) {
                    // The first ad is requested on landing only when reinit did not already
                    // pre-cache one.
                    if (lastAd == null && !AppConfig.get().getDisableRenderRateFlipBeforeFirstAd()) {
                        needNewAd = true;
                    } else if (lastAd != null && landedPage >= lastAd.getPage()) {
                        log.debug("resetting page counting because we skipped past last ad %s", landedPage);
                        pagesShown = 1;
                        itemsShownSinceLastAd = itemsShown;
                        lastPageIndexShown = landedPage;
                        needNewAd = true;
                        pagesForRequest = 0;
                    } else {
                        needNewAd = false;
                    }
                } else {
                    needNewAd = false;
                }
            }
        }
        log.info("landed on page page=%s landedOnAd=%s pagesShown=%s lastPageIndexShown=%s itemsShownSinceLastAd=%s unseenNativeAd=%s nextAdToPlace=%s",
                landedPage, landedOnAdAtIndex != null, pagesShown, lastPageIndexShown, itemsShownSinceLastAd, unseenAd != null ? "true" : "false", pendingHolder != null ? pendingHolder.ad : nextAdToPlace);
        Ad ad = landedOnAdAtIndex;
        ImpressionEvent impressionEvent = ImpressionEvent.IMPRESSION;
        boolean preTag;
        if (ad != null && ad.item != null) {
            // preTag is false only for a landed DFP redirect ad.
            preTag = !"dfp_redirect".equals(ad.sub_type);
            // VAST, MRAID and DFP custom template ads are not logged here
            if (ad.item.getVAST() != null || ad.item.isMraidAd() || ad.item.isMraidAdx()
                    || ad.item.getDfpNativeCustomTemplateAd() != null) {
                logLandedAd = false;
            }
        } else {
            preTag = true;
        }
        // A landed ad that should be logged rides on the next request as its impression; otherwise
        // it is logged directly below.
        if (needNewAd) {
            if (pagesForRequest < 0) {
                pagesForRequest = pagesShown;
            }
            if (ad != null && logLandedAd) {
                requestAd(false, landedPage, ad, pagesForRequest, impressionEvent, trackingUrls, preTag);
                // The analytics event is sent here because the Flint path carries the impression
                // without calling trackEvent.
                trackEvent(ad, impressionEvent);
            } else {
                requestAd(false, landedPage, null, pagesForRequest, impressionEvent, trackingUrls, false);
            }
        } else if (ad != null && logLandedAd) {
            logImpression(ad.getImpressionValue(), impressionEvent, ad.impression_tracking_urls, false, ad);
        }
    }

    /**
     * Requests the next ad, from DFP directly or through Flint together with the impression of the given ad.
     */
    private synchronized void requestAd(boolean preCache, int landedPage, Ad lastAd, final int pagesShown, final ImpressionEvent last, List<String> trackingUrls, boolean preTag) {
        FlipboardManager.getInstance().getSharedPreferences().getBoolean("pref_key_enable_dfp_direct_request", false);
        boolean isAdQueryFromDfpOnly = FeatureFlags.INSTANCE.isAdQueryFromDfpOnly();

        // In DFP-only mode Flint is skipped, so a landed ad's impression is not sent on this path.
        if (FlipboardManager.getInstance().isDfpEnabled() && isAdQueryFromDfpOnly) {
            requestDfpAd();
        } else {
            String impressionUrl = null;
            ImpressionEvent impressionEvent = null;
            List<String> trackingUrlsForThisImpression = null;
            // Setting impressionLogged stops logImpressionAt from sending the same impression
            // again; an ad already logged adds no impression to the request.
            if (lastAd != null && !lastAd.impressionLogged) {
                impressionUrl = lastAd.getImpressionValue();
                trackingUrlsForThisImpression = lastAd.impression_tracking_urls;
                lastAd.impressionLogged = true;
                impressionEvent = last;
            }
            requestAdFromFlint(preCache, landedPage, impressionUrl, pagesShown, impressionEvent, trackingUrlsForThisImpression, trackingUrls, preTag);
        }
    }

    /**
     * Fetches from Flint on io: FlintResponseHandler receives each emitted response,
     * FlintAdHolderMapper maps it to holders sized to the ad area, FlintAdObserver receives the
     * holders and FlintRequestEndAction runs when the stream ends.
     */
    private synchronized void requestAdFromFlint(boolean preCache, final int landedOnAdAtIndex, String impressionUrl, final int pagesShown, ImpressionEvent last, List<String> trackingUrlsForThisImpression, List<String> trackingUrls, boolean preTag) {
        if (request != null) {
            RuntimeException e = new RuntimeException("Tried to get an ad when there was already a request in progress");
            e.printStackTrace();
            CrashReporter.reportCrash(e, null);
            return;
        }

        long adRequestedAt = System.currentTimeMillis();
        log.info("Requesting ad from Flint");
        String partnerId = feedItem != null ? feedItem.getPartnerID() : null;
        String service = feedItem != null ? FlipboardManager.getInstance().getUser().getServiceUserId(feedItem.getService()) : null;
        final Section section = FlipboardManager.getInstance().getUser().getSectionById(sectionId);
        String rootTopic = null;
        if (section != null && section.isTopic() && !section.isRootTopicExcluded()) {
            rootTopic = section.getMeta().getRootTopic();
        }

        // Optional parameters are sent as null when absent: pagesShown 0 and preCache false both
        // become null, and the timestamp is sent only with an impression.
        boolean hasImpression = impressionUrl != null || last != null;
        Pair<Integer, Integer> dims = computeAdSize();
        int width = dims.first;
        int height = dims.second;
        Observable<AdHolder> observable = AdTracking.fetchFlintAd(sectionId, partnerId, trackingUrls, landedOnAdAtIndex, hasImpression ? impressionUrl : null, (hasImpression && last != null) ? last.key : null, hasImpression ? System.currentTimeMillis() : null, pagesShown > 0 ? pagesShown : null, service, rootTopic, preCache ? true : null, false, false)
                .subscribeOn(Schedulers.io())
                .doOnNext(new FlintResponseHandler(this))
                .flatMap(new FlintAdHolderMapper(this, width, height, section))
                .doFinally(new FlintRequestEndAction(this));
        FlintAdObserver oc = new FlintAdObserver(this, adRequestedAt, section);
        observable.subscribe(oc);
        request = (Disposable) oc;

        // Third-party tracking URLs fire only for real impressions, not for UNPLACED or SKIPPED.
        if (last == ImpressionEvent.IMPRESSION && trackingUrlsForThisImpression != null && !trackingUrlsForThisImpression.isEmpty()) {
            trackUrls(trackingUrlsForThisImpression);
        }

        // Pre-tag hints come from the FeedItem on item trackers and from the section metadata
        // otherwise.
        if (impressionUrl != null && last != ImpressionEvent.UNPLACED && section != null && preTag) {
            List<DfpAdSize> sizes = NativeAdHelper.getBannerAdSizes(width, height, adFlags, false);
            preTagAds(last, feedItem != null ? feedItem.getAdhints() : section.getMeta().getAdHints(), sizes, null);
        }
    }

    /**
     * Picks the pacing for an item position from the per-feed-type list in AppConfig, clamping the
     * index to the last entry: with a list of 4, 6 and 8 and itemIndex 5 the result is 8. Falls
     * back to defaultPacing without a section or a list.
     */
    public static int getAdPacing2(Section section, int itemIndex, boolean coverStories) {
        if (section == null) {
            return defaultPacing;
        }
        String feedType = feedTypeFor(section.getSectionId(), coverStories);
        List<Integer> pacings = (List) AppConfig.get().getAdPacing().get(feedType);
        if (pacings == null) {
            return defaultPacing;
        } else {
            if (itemIndex >= pacings.size()) {
                itemIndex = pacings.size() - 1;
            }
            return pacings.get(itemIndex);
        }
    }
    public int getPacing(Section section) {
        return getAdPacing2(section, itemIndex, feedItem != null);
    }


    public static void logImpression(String impressionUrl, ImpressionEvent method, List<String> trackingUrls, boolean isWallpaper, Ad ad) {
        logImpressionAt(impressionUrl, System.currentTimeMillis(), method, trackingUrls, isWallpaper, ad);
    }

    /**
     * Logs an ad impression once per ad.
     */
    private static void logImpressionAt(String impressionUrl, long adTime, ImpressionEvent impressionType, List<String> trackingUrls, boolean isWallpaper, Ad ad) {
        if (ad.impressionLogged) {
            return;
        }
        // DFP custom template ads report through DfpImpressionTask only for IMPRESSION, so a
        // SKIPPED or UNPLACED event leaves them unlogged there; an impression URL, if present, is
        // still sent below.
        if (ad != null && ad.item != null && ad.item.getDfpNativeCustomTemplateAd() != null) {
            if (impressionType == ImpressionEvent.IMPRESSION) {
                ad.impressionLogged = true;
                FlipboardManager.getInstance().post(new DfpImpressionTask(ad));
            }
        }
        // Any event with an impression URL marks the ad logged, so a skipped ad is never reported
        // again as seen.
        if (impressionUrl != null) {
            ad.impressionLogged = true;
            AdTracking.sendImpression(impressionUrl, impressionType != null ? impressionType.key : null, adTime, isWallpaper).subscribeOn(Schedulers.io()).subscribe(new ImpressionLogObserver());
            if (impressionType == ImpressionEvent.IMPRESSION && trackingUrls != null && !trackingUrls.isEmpty()) {
                trackUrls(trackingUrls);
            }
            if (ad != null) {
                preTagAds(impressionType, ad.getPretaggingAdHints(), ad.getPretaggingAdSizes(), ad.getPretaggingCategoryExclusionValues());
            }
        }
        // The analytics event follows either path, and is not sent when the ad had neither a DFP
        // template impression nor an impression URL.
        if (ad.impressionLogged) {
			trackEvent(ad, impressionType);
		}
    }

    /**
     * Maps the impression event to an analytics event name tagged with the ad type.
     */
    private static void trackEvent(Ad ad, ImpressionEvent method) {
        String eventName = null;
        switch (method) {
            case IMPRESSION:
                eventName = "see_ad";
                break;
            case SKIPPED:
                eventName = "skipped_ad";
                break;
            case UNPLACED:
                eventName = "unplaced_ad";
                break;
            default:
        }

        Bundle bundle = new Bundle();
        bundle.putString("content_type", ad.ad_type);
        FlipboardManager.getInstance().getFirebaseAnalytics2().logEvent(eventName, bundle);
    }

    /**
     * Pre-tagging runs only with DFP on and the phase 2c flag for the current context (briefing or
     * not). Each DFP unit with an id gets its own DfpPreTagTask, and UNPLACED or null events never
     * pre-tag.
     */
    public static void preTagAds(ImpressionEvent method, AdHints adHints, List<DfpAdSize> adSizes, List<String> categoryExclusionValues) {
        boolean preTagAds = FlipboardManager.getInstance().isDfpEnabled() && (FlipboardManager.getInstance().isInBriefing()
                ? AppConfig.get().getEnableBriefingDFPPreTaggingPhase2c() : AppConfig.get().getEnableDFPPreTaggingPhase2c());
        if (method != null && method != ImpressionEvent.UNPLACED && preTagAds && adHints != null) {
            for (AdUnit unit : adHints.getUnits()) {
                if (unit != null && "dfp".equals(unit.getType()) && unit.getUnit_id() != null) {
                    FlipboardManager.getInstance().post(new DfpPreTagTask(unit, adSizes, categoryExclusionValues));
                }
            }
        }
    }

    /**
     * The metric variants differ only in adTime: this one and logMetricWithFlag send 0,
     * logMetricAt the given time; all send the current time as the other value.
     */
    public static void logMetricForAd(String loadUrl, Ad ad, boolean userSpeedMeasured, boolean isWallpaper) {
        logMetricWithFlag(loadUrl, ad, userSpeedMeasured, null, isWallpaper);
    }

    public static void logMetricWithFlag(String loadUrl, Ad ad, boolean userSpeedMeasured, Boolean entrypointBadJoke, boolean isWallpaper) {
        sendMetric(loadUrl, System.currentTimeMillis(), 0, null, ad, userSpeedMeasured, null, entrypointBadJoke, isWallpaper);
    }

    public static void logMetricAt(String loadUrl, long adTime, Ad ad, boolean userSpeedMeasured, Boolean entrypointBadJoke, boolean isWallpaper) {
        sendMetric(loadUrl, System.currentTimeMillis(), adTime, null, ad, userSpeedMeasured, null, entrypointBadJoke, isWallpaper);
    }

    /**
     * Does nothing for an empty URL; the entry point flag is sent as 1, 0, or left out when null.
     * Only speed-measured metrics with an ad are pushed to adEvents.
     */
    private static void sendMetric(String loadUrl, long adLint, long adTime, Integer density, Ad ad, boolean userSpeedMeasured, Integer pixelCount, Boolean entrypointBadJoke, boolean isWallpaper) {
        if (!TextUtils.isEmpty(loadUrl)) {
            log.info("logging ad metric: " + loadUrl);
            Integer entrypoint = null;
            if (entrypointBadJoke != null) {
                entrypoint = entrypointBadJoke ? 1 : 0;
            }
            AdTracking.sendMetric(loadUrl, adTime, adLint, density, pixelCount, entrypoint, isWallpaper).subscribeOn(Schedulers.io()).subscribe(new MetricLogObserver());
            if (userSpeedMeasured && ad != null) {
                adEvents.accept(ad);
            }
        }
    }

    public static void logMetricValues(String loadedUrl, long adTime, Integer density, Integer pixels, boolean wallpaper) {
        sendMetric(loadedUrl, System.currentTimeMillis(), adTime, density, null, false, pixels, null, wallpaper);
    }

    /**
     * Empty entries are skipped; every other URL goes to the URL tracker with the current user.
     */
    public static void trackUrls(List<String> trackingUrls) {
        for (String trackingUrl : trackingUrls) {
            if (TextUtils.isEmpty(trackingUrl)) {
                continue;
            }
            FlipboardManager.getInstance().getUrlTracker().track(FlipboardManager.getInstance().getUser(), trackingUrl);
        }
    }

    /**
     * The click URL is optional: tracking URLs, the adEvents push and the click_ad event still
     * happen without it, and the event carries the ad type only when an ad is given.
     */
    public static void logClick(String clickUrl, List<String> trackingUrls, Ad ad, boolean isWallpaper) {
        if (!TextUtils.isEmpty(clickUrl)) {
            log.info("logging ad click: " + clickUrl);
            AdTracking.sendClick(clickUrl, System.currentTimeMillis(), isWallpaper).subscribeOn(Schedulers.io()).subscribe(new ClickLogObserver());
        }
        if (trackingUrls != null && !trackingUrls.isEmpty()) {
            trackUrls(trackingUrls);
        }
        if (ad != null) {
            adEvents.accept(ad);
        }

        Bundle bundle = new Bundle();
        if (ad != null) {
            bundle.putString("content_type", ad.ad_type);
        }
        FlipboardManager.getInstance().getFirebaseAnalytics2().logEvent("click_ad", bundle);
    }

    /**
     * Routes an ad click: deeplink ads and market: URLs open through an ACTION_VIEW intent;
     * flipboard: URLs open a section, offer to follow one or go to FlipboardUrlHandler; button
     * URLs go to ButtonUrlOpener; anything else opens through IntentFactory.
     */
    public static void handleClick(final FlipboardActivity activity, Section adOrigin, final Ad ad, String url) {
        if (url == null) {
            return;
        }

        if (ad.deeplink_clicks || url.startsWith("market:")) {
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            if (adOrigin != null) {
                i.putExtra("extra_origin_section_id", adOrigin.getSectionId());
            }
            i.putExtra("flipboard_nav_from", "advertisement");
            activity.startActivity(i);
        } else if (url.startsWith("flipboard:")) {
            final Uri uri = Uri.parse(url);
            String lastPathSegment = uri.getLastPathSegment();

            // The section id is the last path segment, and a URL without one does nothing; the
            // referrer defaults to advertisement.
            if ("showSection".equalsIgnoreCase(uri.getHost())) {
                if (!TextUtils.isEmpty(lastPathSegment)) {
                    String title = uri.getQueryParameter("title");
                    String image = uri.getQueryParameter("imageURL");
                    String referer = uri.getQueryParameter("referrer");
                    if (TextUtils.isEmpty(referer)) {
                        referer = "advertisement";
                    }
                    SectionNavigator sn = SectionNavigator.forSectionDetails(lastPathSegment, null, title, "flipboard", image, ad, adOrigin);
                    sn.openSection(activity, referer);
                }
            } else if ("addsection".equalsIgnoreCase(uri.getHost())) {
                if (!TextUtils.isEmpty(lastPathSegment)) {
                    // Asks before following: the message names the section when a title parameter
                    // is given, and AddSectionDialogListener acts on the uri.
                    AlertDialogFragment dlg = new AlertDialogFragment();
                    dlg.setTitle(activity.getString(R.string.add_section_title));
                    String title = uri.getQueryParameter("title");
                    if (TextUtils.isEmpty(title)) {
                        dlg.setMessage(activity.getString(R.string.add_section_msg));
                    } else {
                        dlg.setMessage(StringFormatter.format(activity.getString(R.string.add_section_msg_format), title));
                    }
                    dlg.setPositiveText(R.string.social_button_follow);
                    dlg.setNegativeText(R.string.cancel_button);
                    dlg.setDialogListener(new AddSectionDialogListener(activity, uri));
                    dlg.show(activity, "ad_follow_section");
                }
            } else if (!FlipboardUrlHandler.handleUrl(activity, uri, "advertisement", null)) {
                // the URI cannot be handled inside the app
                IntentFactory.openAdUrl(activity, url, ad, adOrigin);
            }
        } else if (ButtonUrlOpener.isButtonUrl(url, true)) {
            ButtonUrlOpener.open(url, activity, adOrigin, null, "advertisement", false, new ButtonUrlOpenCallback(activity, url, ad, adOrigin));
        } else {
            IntentFactory.openAdUrl(activity, url, ad, adOrigin);
        }
    }

    /**
     * Returns the pending ad if it can be placed after the given page, or null.
     */
    public synchronized AdHolder nextAd(int landedPageIndex, PagePosition pager, List<String> trackingUrlsForMaybeRequest) {
        // A paused tracker hands out nothing until setPaused(false).
        if (!adsEnabled || paused) {
            return null;
        }
        log.debug("next ad %s, currentPageIndex=%s", pendingHolder != null, landedPageIndex);
        if (isAdReady()) {
            AdHolder adHolder = pendingHolder;
            // Placement is allowed only on the pager's last position, or always without a pager:
            // index 2 of count 3 may place, index 1 may not.
            boolean canPlace = pager == null || pager.index == pager.count - 1;
            // The ad goes right after the furthest page seen: landing on 4 after having seen 6
            // places it at 7.
            int landedPageAt = Math.max(landedPageIndex, lastPageIndexShown) + 1;
            Ad ad = null;
            if (adHolder != null && canPlace) {
                ad = adHolder.ad;
                long timeNow = System.currentTimeMillis();
                if (ad.isExpired(timeNow)) {
                    pendingHolder = null;
                    log.info("nextAdToPlace: discarding expired ad, %s ms ago", timeNow - ad.getTime());
                } else if (pagesShown >= ad.min_pages_before_shown && ad.getPage() <= landedPageAt) {
                    log.info("next ad at %s at %s, lastPageIndexShown=%s pagesShownSinceLastAd=%s itemsShownSinceLastAd=%s", landedPageAt, landedPageIndex, lastPageIndexShown, pagesShown, itemsShownSinceLastAd);
                    ad.setPage(landedPageAt);
                    // With brand safety keys, the holder stays pending, is not added to adPages
                    // here, and the tracker pauses so no other ad is handed out.
                    if (adHolder.brandSafetyKeys != null) {
                        setPaused(true);
                    } else {
                        pendingHolder = null;
                        lastAd = ad;
                        adPages.addHolder(landedPageAt, adHolder);
                    }
                    return adHolder;
                } else {
                    ad = null;
                }
            }
            // only an expired ad is left here: report it unplaced and request a new one
            if (ad != null) {
                log.debug("No unplaced ad, trying to get a new one");
                requestAd(false, landedPageIndex, ad, pagesShown, ImpressionEvent.UNPLACED, trackingUrlsForMaybeRequest, false);
            }
        }
        return null;
    }


    /**
     * Unlike onAdPlaced, leaves pendingHolder untouched.
     */
    public void setPlacedAd(AdHolder holder) {
        lastAd = holder.ad;
        adPages.addHolder(lastAd.getPage(), holder);
    }

    public synchronized void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * Discards the pending ad, or cancels the request in progress.
     *
     * @param nextAdAvailable whether to request a replacement
     */
    public void discardUnplaced(int currentPageIndex, boolean nextAdAvailable, List<String> trackingUrlsForMaybeRequest) {
        if (!adsEnabled) {
            return;
        }
        AdHolder holderToDiscard = null;
        boolean requestActive = false;
        // Only one of the two is dropped: a pending holder wins, and the request is disposed only
        // when nothing is pending.
        synchronized(this) {
            if (pendingHolder != null) {
                holderToDiscard = pendingHolder;
                pendingHolder = null;
            } else if (request != null) {
                requestActive = true;
                request.dispose();
            }
        }
        if (holderToDiscard != null) {
            log.debug("Discarding unplaced ad, replacing: " + nextAdAvailable);
            // The replacement request carries the dropped ad as an UNPLACED impression; without a
            // replacement, the UNPLACED impression is logged directly.
            if (nextAdAvailable) {
                requestAd(false, currentPageIndex, holderToDiscard.ad, pagesShown, ImpressionEvent.UNPLACED, trackingUrlsForMaybeRequest, false);
            } else {
                logImpression(holderToDiscard.ad.getImpressionValue(), ImpressionEvent.UNPLACED, holderToDiscard.ad.impression_tracking_urls, false, holderToDiscard.ad);
            }
        } else if (nextAdAvailable && requestActive) {
            log.info("discarding in progress ad");
            requestAd(false, currentPageIndex, null, pagesShown, ImpressionEvent.UNPLACED, trackingUrlsForMaybeRequest, false);
        } else {
            log.debug("no ad to discard");
        }
    }

    /**
     * With page -1 and no replacement, this only reports a pending ad as unplaced or disposes an
     * active request.
     */
    public void discardAdIfAny() {
        discardUnplaced(-1, false, null);
    }

    /**
     * Keeps two keys per page so both kinds of ad can share a page: page 5 uses 10 for an ad with
     * an asset and 9 for one without.
     */
    static class AdPageIndices {
        private TreeMap<Integer, AdHolder> holders = new TreeMap<>();
        public void addHolder(int page, AdHolder ad) {
            // ads without an asset sort just before the page's ad with an asset
            if (ad.asset == null) {
                int currentAndLast = page * 2;
                currentAndLast--;
                holders.put(currentAndLast, ad);
            } else {
                holders.put(page * 2, ad);
            }
        }

        /**
         * Both ends are exclusive in either direction: going from page 3 to 5 returns keys 7 to 9,
         * so both page 4 ads and the asset-less page 5 ad, but neither page 3 ad nor the page 5 ad
         * with an asset.
         */
        public Collection<AdHolder> getHoldersBetween(int lastPage, int currentPage) {
            boolean including = false;
            NavigableMap<Integer, AdHolder> adMap;
            if (currentPage > lastPage) {
                adMap = holders.subMap(lastPage * 2, including, currentPage * 2, including);
                log.debug("forward adPages %s => %s(current, %s): %s", lastPage, currentPage, including, adMap.keySet());
            } else {
                adMap = holders.subMap(currentPage * 2, including, lastPage * 2, including);
                log.debug("backward adPages %s(current,%s) <= %s: %s", currentPage, including,  lastPage, adMap.keySet());
            }
            return adMap.values();
        }
    }
}
