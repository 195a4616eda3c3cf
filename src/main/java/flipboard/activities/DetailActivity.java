package flipboard.activities;

import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import flipboard.app.R;
import flipboard.app.screenshot.FlipView2;
import flipboard.flip.BasePagerAdapter;
import flipboard.flip.FlipView;
import flipboard.gui.FLWebView;
import flipboard.gui.RoadBlock;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.item.FlipmagDetailView;
import flipboard.gui.item.VideoDetailView;
import flipboard.gui.item.WebDetailView;
import flipboard.gui.section.SectionLoadingView;
import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.service.AdManager2;
import flipboard.service.AdMetricsTracker;
import flipboard.service.FeedItemHelper;
import flipboard.service.FeedUpdater;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.service.User;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FeedWebViewClient;
import flipboard.util.FlipboardUtils;
import flipboard.util.ImageManager;
import flipboard.util.IntentFactory;
import flipboard.util.MeteringHelper;
import flipboard.util.VideoLauncher;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Item reader. Flips through the items of a section ("sid"), starting at the item
 * "extra_current_item"; each page shows its item's web page under a toolbar with the item's
 * actions. When the section does not hold the item yet, the section is updated until it does (at
 * most 40 times), else the "no content" page shows. With "detail_open_url" it shows that URL
 * alone. Time spent reading is recorded as usage when the screen closes.
 */
public class DetailActivity extends FlipboardActivity {
    static final String NAV_FROM_DETAIL = "detail";

    public final FlipboardManager appManager = flipboardManager;
    public Section section;
    public FeedItem item;
    public String itemId;
    public FeedItem currentItem;
    public FlipView flipView;
    public SectionLoadingView loadingView;
    public boolean waitingForSection;
    /** The image this screen shows alone, when it was opened on an image URL. */
    public String imageUrl;
    public int flipCount;
    String navFrom;
    private ViewGroup container;
    private boolean pageChangePending;
    private final List<FeedItem> items = new ArrayList<>();
    private final Map<View, WebBackListener> backListeners = new HashMap<>();
    private final Map<View, FeedItem> pageItems = new HashMap<>();
    private final Map<FeedItem, ContentListener> pageListeners = new HashMap<>();
    private PageAdapter adapter;
    private Disposable itemActions;
    private Disposable flipEvents;
    /** Counts the pages read and hands out the ads to place among them; set once the pages show. */
    public AdMetricsTracker adManager;
    /** The ads placed among the pages, by the page each took. */
    public final Map<Integer, Ad> adsByPosition = new HashMap<>();
    /** The views of the ads' pages, by the entry that stands for each among the items. */
    private final Map<FeedItem, View> adPages = new HashMap<>();
    /** The road block over the page in view, if any, and the service whose limit it shows. */
    private RoadBlock roadBlock;
    private String roadBlockId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        // The item's share and flip actions open their sheets in the bottom sheet.
        setBottomSheetEnabled(true);
        setContentView(R.layout.detail_activity);
        container = (ViewGroup) findViewById(R.id.detail_container);
        navFrom = getIntent().getStringExtra(IntentFactory.EXTRA_NAV_FROM);

        String url = getIntent().getStringExtra(IntentFactory.EXTRA_DETAIL_OPEN_URL);
        String sectionId = getIntent().getStringExtra(IntentFactory.EXTRA_SECTION_ID);
        itemId = getIntent().getStringExtra(IntentFactory.EXTRA_CURRENT_ITEM);
        if (sectionId != null) {
            section = flipboardManager.getUser().getSectionById(sectionId);
        }

        if (section != null && itemId != null) {
            item = FeedItemHelper.resolveItem(section.findItemById(itemId));
            if (item == null) {
                // The section doesn't hold the item (yet): update it and wait.
                loadingView = new SectionLoadingView(this, section, NAV_FROM_DETAIL, true);
                container.addView(loadingView);
                loadingView.showLoading();
                waitingForSection = true;
                section.addObserver(new DetailLoadListener(this));
                FeedUpdater.updateFeed(section, true);
            } else {
                showDetail();
            }
            return;
        }
        if (url == null) {
            // Neither an item nor a URL to show.
            finish();
            return;
        }
        if (isImageUrl(url)) {
            showImage(url);
            return;
        }
        ContentListener listener = new ContentListener(null);
        WebDetailView page = new WebDetailView(this, listener);
        listener.page = page;
        listener.onContentReady();
        container.addView(page);
        page.loadUrlWithOverview(url, getIntent().getBooleanExtra("use_wide_viewport", true));
    }

    /**
     * Shows the image at {@code url} alone, zoomable; a single tap closes the screen and the
     * toolbar saves the image.
     */
    private void showImage(String url) {
        imageUrl = url;
        View page = getLayoutInflater().inflate(R.layout.detail_image, container, false);
        ImageViewTouch imageView = (ImageViewTouch) page.findViewById(R.id.detail_image);
        imageView.setSingleTapListener(new FinishOnSingleTapListener(this));
        ImageManager.createLoader(this).load(url).into(imageView);
        FLToolbar toolbar = (FLToolbar) page.findViewById(R.id.toolbar);
        toolbar.getMenu().add(Menu.NONE, FLToolbar.saveImageMenuItemId, Menu.NONE, R.string.save_image_button)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        toolbar.addOnMenuItemClickListener(new ShareMenuClickListener(this));
        container.addView(page);
    }

    private static boolean isImageUrl(String url) {
        String path = Uri.parse(url).getPath();
        return path != null && path.toLowerCase(Locale.US).matches(".*\\.(jpe?g|png|gif)$");
    }

    /**
     * Shows the pages of the section's items, at the page of {@link #item}.
     */
    void showDetail() {
        if (loadingView != null) {
            container.removeView(loadingView);
            loadingView = null;
        }
        // Pages are the section's items that have a web page, in feed order.
        items.clear();
        for (FeedItem sectionItem : section.getItems()) {
            if (sectionItem.getSourceURL() != null) {
                items.add(sectionItem);
            }
        }
        if (!items.contains(item)) {
            items.add(0, item);
        }
        currentItem = item;
        flipView = new FlipView(this);
        flipView.setOrientation(FlipView.Orientation.HORIZONTAL);
        container.addView(flipView);
        setFlipView(flipView);
        adapter = new PageAdapter();
        flipView.setAdapter(adapter);
        itemActions = flipboardManager.getUser().getItemActions().events()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(event -> onItemAction(event.getMessage(), event.item));
        // The reader's flips reach the app-wide flip stream; each one that completes is counted.
        flipEvents = FlipView2.events().filter(new FlipWillCompleteFilter(this))
                .doOnNext(new DetailActivityEventCounter(this))
                .subscribeWith(new DetailActivityEventObserver(this));
        flipView.addPageSelectedListener(new PageSelectedListener(this));
        adManager = AdMetricsTracker.createForItem(section.getSectionId(), item,
                () -> new Point(container.getWidth(), container.getHeight()), new AdReceivedFunction(this));
        adManager.reinit(0, 0, 0, null);
        new ShowPageRunnable(this, items.indexOf(item)).run();
        recordUsageStart(item, section, navFrom, null);
    }

    /**
     * Shows the page at {@code index} (if the flip view isn't there already) and makes its item the
     * current one; also called when the user flips to another page.
     */
    void showPage(int index, boolean animated) {
        pageChangePending = false;
        if (flipView == null || index < 0 || index >= items.size()) {
            return;
        }
        if (flipView.getCurrentPageIndex() != index) {
            flipView.scrollToPage(index, animated);
        }
        FeedItem selected = items.get(index);
        if (selected != currentItem) {
            currentItem = selected;
            FlipView2.post(FlipView2.Message.FLIP_WILL_COMPLETE, flipView);
        }
        markRead(selected);
        landOnPage(index, selected);
    }

    /**
     * The page at {@code index} is in view: the ad tracker counts it and the next ad is placed when
     * due; a metered article past the free ones of its service's period is road-blocked, another
     * one is counted.
     */
    private void landOnPage(int index, FeedItem shown) {
        if (roadBlock != null) {
            handleRoadBlock(roadBlock, roadBlockId, false);
        }
        adManager.onPageLanded(index, adPages.containsKey(shown) ? adsByPosition.get(index) : null, 1, null, null);
        placeAd();
        MeteringHelper.AccessType access = MeteringHelper.getAccessType(this, shown);
        if (access == MeteringHelper.AccessType.NONE) {
            showRoadBlock(shown);
            return;
        }
        // A road block left on the page goes once the reader may read it (signed in, a new period).
        ContentListener listener = pageListeners.get(shown);
        View block = listener == null ? null : listener.page.findViewById(R.id.road_block);
        if (block != null) {
            listener.page.removeView(block);
        }
        if (access == MeteringHelper.AccessType.COUNTED) {
            MeteringHelper.MeteringFooter footer = MeteringHelper.getMeteringFooter(this, shown);
            MeteringHelper.recordItemRead(this, shown);
            if (footer != null) {
                getToaster().show(footer.meterMessage);
            }
        }
    }

    /**
     * Puts the tracker's next full-page ad, once due, after the furthest page seen, when its picture
     * has come ({@link AdViewLoader}). An ad of stories has no place among the pages: it is
     * reported unplaced, and the next page asks for another.
     */
    void placeAd() {
        AdManager2.AdHolder holder = adManager.nextAd(flipView.getCurrentPageIndex(), null, null);
        if (holder != null && holder.asset != null && holder.asset.url != null) {
            ImageManager.createLoader(this).load(holder.asset.url).bytes()
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnNext(new AdDownloadChecker(this))
                    .subscribe(new AdViewLoader(this, holder.ad.getPage(), holder, adapter));
        }
        Ad unplaced = adManager.unseenAd;
        if (unplaced != null) {
            adManager.unseenAd = null;
            AdMetricsTracker.logImpression(unplaced.getImpressionValue(), AdManager2.ImpressionEvent.UNPLACED, unplaced.impression_tracking_urls, false, unplaced);
        }
    }

    /**
     * Covers the page of {@code shown} with a road block, whose button leads to the sign-in of the
     * item's service.
     */
    private void showRoadBlock(FeedItem shown) {
        ContentListener listener = pageListeners.get(shown);
        if (listener == null) {
            return;
        }
        RoadBlock block = (RoadBlock) listener.page.findViewById(R.id.road_block);
        if (block == null) {
            block = (RoadBlock) getLayoutInflater().inflate(R.layout.road_block, listener.page, false);
            block.setService(shown.getContentConfigService());
            block.findViewById(R.id.road_block_button).setOnClickListener(new RoadBlockClickListener(this, block, shown.getContentService()));
            listener.page.addView(block);
        }
        block.setExitPath(null);
        roadBlock = block;
        roadBlockId = shown.getContentService();
    }

    /**
     * The reader leaves a road block, by a tap on its button (to the sign-in of the service
     * {@code serviceId}) or by moving on; either is recorded as usage.
     */
    void handleRoadBlock(RoadBlock block, String serviceId, boolean tapped) {
        roadBlock = null;
        block.setExitPath(tapped ? MeteringHelper.ExitPath.signIn : MeteringHelper.ExitPath.cancel);
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.type, block.getViewType())
                .set(UsageEvent.CommonEventData.method, block.getExitPath())
                .set(UsageEvent.CommonEventData.item_id, currentItem == null ? null : currentItem.getId())
                .set(UsageEvent.CommonEventData.partner_id, serviceId)
                .submit();
        if (tapped) {
            startActivity(new Intent(this, ServiceLoginActivity.class).putExtra("service", serviceId)
                    .putExtra("subscribe", true).putExtra("extra_usage_login_opened_from", "roadblock"));
        }
    }

    /**
     * The item's page is the one in view: an item whose service keeps read state is marked read,
     * and its toolbar then offers to mark it unread.
     */
    private void markRead(FeedItem shown) {
        boolean wasRead = shown.isRead;
        flipboardManager.markItemRead(section, shown);
        ContentListener listener = pageListeners.get(shown);
        if (shown.isRead != wasRead && listener != null) {
            listener.showItemMenu();
        }
    }

    /**
     * The current page was over-scrolled at its top or bottom: moves to the previous or the next
     * item, once per over-scroll.
     */
    void handleOverScroll(boolean atTop) {
        int index = items.indexOf(currentItem) + (atTop ? -1 : 1);
        if (pageChangePending || index < 0 || index >= items.size()) {
            return;
        }
        pageChangePending = true;
        Completable.fromAction(new DetailPageRunnable(this, index))
                .subscribeOn(AndroidSchedulers.mainThread())
                .subscribe();
    }

    /**
     * The user flagged an item, or asked to see less like it: says thanks and takes its page
     * away; the screen closes when no page is left.
     */
    void onItemAction(User.ItemActionMessage message, FeedItem actionItem) {
        if (!items.contains(actionItem) || message == User.ItemActionMessage.UNMUTED_SOURCE) {
            return;
        }
        FlipboardUtils.showSnackbarWithCallback(container, this, message == User.ItemActionMessage.FLAGGED_ITEM
                ? R.string.hidden_item_text_marked_inappropriate : R.string.thank_you_feedback, null);
        items.remove(actionItem);
        if (items.isEmpty()) {
            finish();
            return;
        }
        adapter.notifyDataSetChanged();
        currentItem = items.get(Math.min(flipView.getCurrentPageIndex(), items.size() - 1));
    }

    /**
     * Opens the section with this id.
     */
    void openSection(String sectionId) {
        startActivity(SectionActivity.Companion.createIntent(this, sectionId, NAV_FROM_DETAIL, -1, false));
    }

    @Override
    protected void onDestroy() {
        if (itemActions != null) {
            itemActions.dispose();
        }
        if (flipEvents != null) {
            flipEvents.dispose();
        }
        if (adManager != null) {
            adManager.discardAdIfAny();
        }
        if (item != null) {
            recordUsageEnd(item, section, false, items.indexOf(currentItem) + 1, flipCount, activeTimeMillis, navFrom, null);
        }
        super.onDestroy();
    }

    @Override
    public Section getSection() {
        return section;
    }

    @Override
    public List<FeedItem> getFeedItems() {
        List<FeedItem> shown = new ArrayList<>();
        if (currentItem != null) {
            shown.add(currentItem);
        }
        return shown;
    }

    @Override
    public String getScreenName() {
        return "item_detail";
    }

    /**
     * Lets the back key first step back through the web history of the page showing {@code item}.
     */
    public static void bindToActivity(WebDetailView view, FeedItem item, DetailActivity activity) {
        WebBackListener listener = new WebBackListener(view, item, activity);
        activity.backListeners.put(view, listener);
        activity.addOnBackPressedListener(listener);
    }

    /**
     * A tap on the picture or the play button of a video item's page plays the item they carry.
     */
    public static void bindToActivity(VideoDetailView view, FeedItem item, DetailActivity activity) {
        View.OnClickListener play = v -> VideoLauncher.playFeedItemVideo(activity, activity.section.getSectionId(), item.getId(),
                (FeedItem) v.getTag(), null, NAV_FROM_DETAIL, true);
        view.findViewById(R.id.image).setOnClickListener(play);
        view.findViewById(R.id.video_play_button).setOnClickListener(play);
    }

    /**
     * Records that the user started reading {@code item}.
     */
    public static void recordUsageStart(FeedItem item, Section section, String navFrom, String method) {
        UsageEvent.create(UsageEvent.EventAction.enter, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.item_id, item == null ? null : item.getId())
                .set(UsageEvent.CommonEventData.section_id, section == null ? null : section.getRemoteId())
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .set(UsageEvent.CommonEventData.method, method)
                .submit();
    }

    /**
     * Records that the user stopped reading {@code item}, with the pages seen and the time spent.
     */
    public static void recordUsageEnd(FeedItem item, Section section, boolean flipmagView, int pageNum, int flipCount,
                                      long timeSpent, String navFrom, String method) {
        UsageEvent.create(UsageEvent.EventAction.exit, UsageEvent.EventCategory.item)
                .set(UsageEvent.CommonEventData.item_id, item == null ? null : item.getId())
                .set(UsageEvent.CommonEventData.section_id, section == null ? null : section.getRemoteId())
                .set(UsageEvent.CommonEventData.display_style, flipmagView ? "flipmag" : "web")
                .set(UsageEvent.CommonEventData.page_num, pageNum)
                .set(UsageEvent.CommonEventData.flip_count, flipCount)
                .set(UsageEvent.CommonEventData.time_spent, timeSpent)
                .set(UsageEvent.CommonEventData.nav_from, navFrom)
                .set(UsageEvent.CommonEventData.method, method)
                .submit();
    }

    /**
     * Same as {@link #recordUsageStart}.
     */
    public static void openDetail(FeedItem item, Section section, String navFrom, String method) {
        recordUsageStart(item, section, navFrom, method);
    }

    /**
     * Same as {@link #recordUsageEnd}.
     */
    public static void openDetail(FeedItem item, Section section, boolean flipmagView, int pageNum, int flipCount,
                                  long timeSpent, String navFrom, String method) {
        recordUsageEnd(item, section, flipmagView, pageNum, flipCount, timeSpent, navFrom, method);
    }

    /**
     * An item opened by a partner app's story link gets a home button named after the section
     * the link offers to browse on to (FlipboardUrlHandler's extras).
     */
    private void addSstreamHomeButton(FLToolbar toolbar) {
        Intent intent = getIntent();
        Section origin = flipboardManager.getUser().getSectionById(intent.getStringExtra("extra_origin_section_id"));
        if (toolbar != null && origin != null && intent.getBooleanExtra("extra_launched_by_sstream", false)) {
            toolbar.addSstreamHomeButton(origin, "sstream", intent.getStringExtra("extra_flipboard_button_title"));
        }
    }

    private class PageAdapter extends BasePagerAdapter implements FlipmagDetailView {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            View adPage = adPages.get(items.get(position));
            if (adPage != null) {
                pageItems.put(adPage, items.get(position));
                container.addView(adPage);
                return adPage;
            }
            if (items.get(position).isVideo()) {
                VideoDetailView videoPage = (VideoDetailView) getLayoutInflater().inflate(R.layout.detail_item_video, container, false);
                videoPage.setItem(items.get(position));
                pageItems.put(videoPage, items.get(position));
                container.addView(videoPage);
                return videoPage;
            }
            ContentListener listener = new ContentListener(items.get(position));
            WebDetailView page = new WebDetailView(DetailActivity.this, listener.pageItem, listener);
            listener.page = page;
            pageItems.put(page, listener.pageItem);
            pageListeners.put(listener.pageItem, listener);
            listener.showItemMenu();
            addSstreamHomeButton((FLToolbar) page.findViewById(R.id.toolbar));
            FLWebView webView = page.getWebView();
            if (webView != null) {
                webView.setOverScrollListener(new DetailOverScrollListener(DetailActivity.this));
            }
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            pageListeners.remove(pageItems.remove(object));
            WebBackListener listener = backListeners.remove(object);
            if (listener != null) {
                removeOnBackPressedListener(listener);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            int index = items.indexOf(pageItems.get(object));
            return index < 0 ? POSITION_NONE : index;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void setPageView(int position, View view) {
            int next = flipView.getCurrentPageIndex() + 1;
            if (position < next) {
                // The reader moved on while the ad's picture came: it goes after the page in view.
                adsByPosition.put(next, adsByPosition.remove(position));
                position = next;
            }
            // An entry of its own stands for the ad's page among the items.
            FeedItem adPage = new FeedItem();
            adPages.put(adPage, view);
            items.add(Math.min(position, items.size()), adPage);
            notifyDataSetChanged();
        }
    }

    /**
     * Keeps a page's toolbar in step with what the page shows: the item's actions while it shows
     * the item, the web actions once a link took it to another page, and the item's again when
     * the user went back to the item.
     */
    private class ContentListener implements FeedWebViewClient.UrlContentChange {
        private final FeedItem pageItem;
        WebDetailView page;

        ContentListener(FeedItem pageItem) {
            this.pageItem = pageItem;
        }

        void showItemMenu() {
            FLToolbar toolbar = page == null ? null : (FLToolbar) page.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.populateFeedItemMenu(section, pageItem, true, true, pageItem, NAV_FROM_DETAIL, true);
            }
        }

        @Override
        public void onContentChanged() {
            if (pageItem != null) {
                showItemMenu();
            }
        }

        @Override
        public void onContentReady() {
            FLToolbar toolbar = page == null ? null : (FLToolbar) page.findViewById(R.id.toolbar);
            if (toolbar != null) {
                toolbar.populateWebMenu(page, section, NAV_FROM_DETAIL);
            }
        }
    }
}
