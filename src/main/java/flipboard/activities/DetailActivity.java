package flipboard.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import flipboard.app.R;
import flipboard.flip.BasePagerAdapter;
import flipboard.flip.FlipView;
import flipboard.gui.item.WebDetailView;
import flipboard.model.FeedItem;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FeedWebViewClient;
import flipboard.util.IntentFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Item reader. Flips through the items of a section ("sid"), starting at the item
 * "extra_current_item"; each page shows its item's web page. With "detail_open_url" it shows that
 * URL alone. Time spent reading is recorded as usage when the screen closes.
 */
public class DetailActivity extends FlipboardActivity {
    public final FlipboardManager appManager = flipboardManager;
    public Section section;
    public FeedItem item;
    public String itemId;
    public FeedItem currentItem;
    public FlipView flipView;
    public ProgressBar loadingView;
    public int flipCount;
    String navFrom;
    private final List<FeedItem> items = new ArrayList<>();
    private final Map<View, WebBackListener> backListeners = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.detail_activity);
        loadingView = (ProgressBar) findViewById(R.id.detail_loading);
        ViewGroup container = (ViewGroup) findViewById(R.id.detail_container);
        navFrom = getIntent().getStringExtra(IntentFactory.EXTRA_NAV_FROM);

        String url = getIntent().getStringExtra(IntentFactory.EXTRA_DETAIL_OPEN_URL);
        String sectionId = getIntent().getStringExtra(IntentFactory.EXTRA_SECTION_ID);
        itemId = getIntent().getStringExtra(IntentFactory.EXTRA_CURRENT_ITEM);
        if (sectionId != null) {
            section = flipboardManager.getUser().getSectionById(sectionId);
        }
        if (section != null && itemId != null) {
            item = section.findItemByRemoteId(itemId);
        }

        if (item == null) {
            if (url == null) {
                // Neither an item nor a URL to show.
                finish();
                return;
            }
            WebDetailView page = new WebDetailView(this, new ContentListener());
            container.addView(page);
            page.loadUrlWithOverview(url, getIntent().getBooleanExtra("use_wide_viewport", true));
            return;
        }

        // Pages are the section's items that have a web page, in feed order.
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
        flipView.setAdapter(new PageAdapter());
        flipView.setCurrentPageIndex(items.indexOf(item));
        flipView.addPageSelectedListener(new PageSelectedListener(this));
        recordUsageStart(item, section, navFrom, null);
    }

    /**
     * Called when another page becomes the current one.
     */
    void showPage(int index, boolean animated) {
        if (index < 0 || index >= items.size()) {
            return;
        }
        FeedItem selected = items.get(index);
        if (selected != currentItem) {
            currentItem = selected;
            flipCount++;
        }
    }

    @Override
    protected void onDestroy() {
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

    private class PageAdapter extends BasePagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            WebDetailView page = new WebDetailView(DetailActivity.this, items.get(position), new ContentListener());
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            WebBackListener listener = backListeners.remove(object);
            if (listener != null) {
                removeOnBackPressedListener(listener);
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }

    /**
     * The loading indicator shows while a page's content changes and hides when it is ready.
     */
    private class ContentListener implements FeedWebViewClient.UrlContentChange {
        @Override
        public void onContentChanged() {
            loadingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void onContentReady() {
            loadingView.setVisibility(View.GONE);
        }
    }
}
