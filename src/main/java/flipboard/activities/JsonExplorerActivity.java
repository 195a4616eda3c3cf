/*
 * Debug screen that browses the user's sections and feed items and shows their JSON. The display
 * type, section id and item id come in as intent extras built by createIntent. onCreate resolves
 * the section and item for the current user and then builds one of four screens: a TOP menu of
 * applicable rows, a list of all sections, a section's item list (fetched through FeedUpdater
 * first when empty), or a single item's JSON loaded by ShowJsonTask. Clicks go to listener classes
 * that receive this activity, and onDestroy removes the section observer added while loading.
 */
package flipboard.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.SearchView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.format.DateUtils;
import android.text.style.BackgroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import flipboard.app.R;
import core.toolbox.Observer;
import flipboard.gui.AppTextView;
import flipboard.gui.FLMediaView;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.model.FeedItem;
import flipboard.model.Image;
import flipboard.service.AppManager;
import flipboard.service.FeedUpdater;
import flipboard.service.Section;
import flipboard.util.ImageManager;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

public class JsonExplorerActivity extends FlipboardActivity {

    /**
     * Ids from the intent and the section and item they resolve to; these are package-private, so
     * the listener and task classes given this activity can read them.
     */
    String sectionId;
    String feedItemId;
    Section section;
    FeedItem feedItem;
    /**
     * Which screen onCreate builds; it is TOP when the intent carries no displayType extra.
     */
    private DisplayType displayType;

    @Override
    protected void applyOrientation() {
        // SCREEN_ORIENTATION_USER follows the user's rotation preference, replacing the base
        // class's orientation choice for this screen.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
    }

    /**
     * ITEM shows one feed item's JSON, or its child items when it is a group; SECTION lists a
     * section's items; ALL_SECTIONS lists every section; TOP offers a menu of whichever of the
     * other three apply.
     */
    public enum DisplayType {
        ITEM, SECTION, ALL_SECTIONS, TOP
    }

    /**
     * Builds an intent back into this activity. The type travels as a Serializable extra that
     * onCreate reads with getSerializableExtra. Null ids are allowed, as the TOP fallback shows by
     * passing null for both.
     */
    public Intent createIntent(DisplayType type, String sectionId, String feedItemId) {
        Intent intent = new Intent(this, JsonExplorerActivity.class);
        intent.putExtra("sectionId", sectionId);
        intent.putExtra("feedItemId", feedItemId);
        intent.putExtra("displayType", type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Returns early once finish has been called, so no views are built for an activity that is
        // closing.
        if (isFinishing()) {
            return;
        }
        setContentView(R.layout.json_explorer_layout);

        listView = (ListView) findViewById(R.id.debug_listview);
        jsonView = (TextView) findViewById(R.id.json);
        loadingView = (ProgressBar) findViewById(R.id.loading);
        toolbar = (FLToolbar) findViewById(R.id.toolbar);
        SearchView searchView = (SearchView) findViewById(R.id.debug_json_search);

        setSupportActionBar(toolbar);
        toolbar.addOnMenuItemClickListener(new JsonExplorerMenuListener(this));

        Intent intent = getIntent();
        sectionId = intent.getStringExtra("sectionId");
        feedItemId = intent.getStringExtra("feedItemId");
        displayType = (DisplayType) intent.getSerializableExtra("displayType");
        // A missing extra falls back to TOP, which handles a null section and a null item.
        if (displayType == null) {
            displayType = DisplayType.TOP;
        }

        // A section that is not found finishes the activity for ITEM and SECTION, so those cases
        // use section without a null check.
        section = AppManager.getInstance().getUser().findSectionById(sectionId);

        if (section == null && (displayType == DisplayType.ITEM || displayType == DisplayType.SECTION)) {
            finish();
            return;
        }
        // The item lookup is tried only when a section exists; otherwise feedItem stays null,
        // which the ITEM and TOP branches check.
        feedItem = section == null ? null : section.findItemByRemoteId(feedItemId);

        switch (displayType) {
        case ALL_SECTIONS:
            toolbar.setTitle("JSON Explorer");
            List<Section> sectionList = AppManager.getInstance().getSections();
            // Stored in the adapter field so that onResume can refresh the item counts when the
            // user comes back from a section.
            adapter = new SectionListAdapter(sectionList);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new SectionItemClickListener(this));
            break;
        case ITEM:
            // With a section but no matching item, the object from section.getTocSection() is
            // shown as JSON instead, and the section's title is used.
            if (feedItem == null) {
                listView.setVisibility(View.GONE);
                autoRotate = false;
                // The list is hidden and the progress bar shown before the object is handed to
                // ShowJsonTask.
                loadingView.setVisibility(View.VISIBLE);
                showJson(section.getTocSection());
                toolbar.setTitle(section.getDisplayTitle());
                break;
            }
            // Group items list their child items the way a section does; any other item shows its
            // JSON, with the search view wired to JsonSearchListener.
            if (feedItem.isGroup()) {
                showFeedItems(feedItem.getItems(), feedItem.getTitle());
            } else {
                listView.setVisibility(View.GONE);
                autoRotate = false;
                loadingView.setVisibility(View.VISIBLE);
                showJson(feedItem);
                // A null or empty title is replaced by a placeholder so the toolbar never shows a
                // blank title.
                if (feedItem.getTitle() == null || feedItem.getTitle().length() == 0) {
                    toolbar.setTitle("~ No Title Found ~");
                } else {
                    toolbar.setTitle(feedItem.getTitle());
                }
                searchView.setOnQueryTextListener(new JsonSearchListener(this));
                setSupportActionBar(toolbar);
            }
            break;

        case SECTION:
            // A header button above the item rows opens the section's own JSON through
            // SectionJsonClickListener.
            Button rawJson = new Button(this);
            rawJson.setText("Section JSON");
            rawJson.setOnClickListener(new SectionJsonClickListener(this));
            listView.addHeaderView(rawJson);

            List<FeedItem> items = section.getOrLoadItems();
            // An empty section shows the spinner, registers SectionUpdateListener and forces a
            // feed update; a section that already has items is listed at once.
            if (items.size() == 0) {
                loadingView.setVisibility(View.VISIBLE);
                // Kept in a field so that onDestroy can remove it from the section.
                sectionListener = new SectionUpdateListener(this);
                section.addObserver(sectionListener);
                FeedUpdater.updateFeed(section, true);
            } else {
                showFeedItems(items, section.getDisplayTitle());
            }
            break;
        case TOP:
            // With neither an item nor a section there is nothing but the section list to offer,
            // so a new ALL_SECTIONS screen is started on top of this one.
            if (feedItem == null && section == null) {
                startActivity(createIntent(DisplayType.ALL_SECTIONS, null, null));
                break;
            }
            toolbar.setTitle("JSON Explorer");
            // Rows come in a fixed order: ITEM if an item was found, SECTION if a section was
            // found, then ALL_SECTIONS always. Example: a known section id with an unknown item id
            // gives two rows, SECTION and ALL_SECTIONS.
            List<DisplayType> types = new ArrayList<DisplayType>();
            if (feedItem != null) {
                types.add(DisplayType.ITEM);
            }
            if (section != null) {
                types.add(DisplayType.SECTION);
            }
            types.add(DisplayType.ALL_SECTIONS);
            TopLevelAdapter topLevelAdapter = new TopLevelAdapter(types);
            listView.setAdapter(topLevelAdapter);
            // The listener receives the adapter, from which the DisplayType of a clicked row can
            // be read.
            listView.setOnItemClickListener(new TopLevelItemClickListener(this, topLevelAdapter));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.debug_json_options, menu);
        return true;
    }

    /**
     * Set only in the SECTION branch for a section with no items; it stays null otherwise, which
     * onDestroy checks.
     */
    private Observer<Section, Section.Message, Object> sectionListener;
    private ListView listView;
    /**
     * Unlike the list and the toolbar, these two are not private, so other classes in the package
     * can reach them through the activity.
     */
    TextView jsonView;
    ProgressBar loadingView;
    private FLToolbar toolbar;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the observer added in onCreate so the section no longer calls back into a
        // destroyed activity.
        if (sectionListener != null && section != null) {
            section.removeObserver(sectionListener);
        }
    }

    /**
     * Holds the section list adapter or the latest feed item adapter; it is a raw type because the
     * two lists hold different element types.
     */
    private GenericListAdapter adapter;

    @Override
    protected void onResume() {
        super.onResume();
        // Section rows compute their "items loaded" count from getOrLoadItems at bind time, so
        // they are redrawn on return in case a section was loaded meanwhile.
        if (displayType == DisplayType.ALL_SECTIONS && adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    private void showJson(final Object object) {
        // Passes both this activity and the object to ShowJsonTask and runs it through
        // AppManager.execute.
        AppManager.getInstance().execute(new ShowJsonTask(this, object));
    }

    /**
     * Replaces the list contents with the given items and title. It is used for sections and group
     * items, and it is package-visible for other classes that hold this activity.
     */
    void showFeedItems(List<FeedItem> items, String title) {
        toolbar.setTitle(title);
        adapter = new FeedItemListAdapter(items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FeedItemClickListener(this));
    }

    // Strips accents so the search matches regardless of diacritics
    public static CharSequence highlightMatches(String query, String data) {
        // The query is searched in an accent-stripped, lower-cased copy of data, so the caller
        // must pass a lower-case query without accents. Spans go on the original text at the same
        // offsets. Example: query "cafe" and data "Le Café" give the copy "le cafe", a match at 3,
        // and a highlight over "Café".
        String decomposedData = Normalizer.normalize(data, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "").toLowerCase();
        int index = decomposedData.indexOf(query);
        // An empty query returns early because indexOf would find it at the same index every time
        // and the loop would never end.
        if (index < 0 || query.length() == 0) {
            return data;
        }
        Spannable spannable = new SpannableString(data);
        while (index >= 0) {
            // Clamped to data's length, since the stripped copy can differ in length from the
            // original and a span must stay inside the text.
            int start = Math.min(index, data.length());
            int end = Math.min(index + query.length(), data.length());
            spannable.setSpan(new BackgroundColorSpan(Color.YELLOW), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // The next search starts after the end of this match, so overlapping matches are
            // skipped: "aa" in "aaa" highlights only 0 to 2.
            index = decomposedData.indexOf(query, index + query.length());
        }
        return spannable;
    }

    @Override
    public String getScreenName() {
        return "json_explorer";
    }

    /**
     * Rows for every section. The image comes from the section's TOC item when there is one,
     * otherwise from the section's image URL, and the subtext shows the loaded item count or a
     * hint to select the row.
     */
    private class SectionListAdapter extends GenericListAdapter<Section> {

        public SectionListAdapter(List<Section> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are reused: a new row is inflated and its child views cached in a ViewHolder
            // tag only when no recycled view is offered.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.debug_item_row, null);
                holder = new ViewHolder();
                holder.image = (FLMediaView) convertView.findViewById(R.id.debug_item_row_image);
                holder.title = (AppTextView) convertView.findViewById(R.id.debug_item_row_title);
                holder.subtext = (AppTextView) convertView.findViewById(R.id.debug_item_row_subtext);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Section section = items.get(position);
            FeedItem item = section.getTocItem();
            if (item != null) {
                ImageManager.createLoader(JsonExplorerActivity.this)
                        .loadImage(item.getAvailableImage())
                        .into(holder.image);
            } else {
                ImageManager.createLoader(JsonExplorerActivity.this)
                        .load(section.getImageUrl())
                        .into(holder.image);
            }
            holder.title.setText(section.getDisplayTitle());
            // getOrLoadItems is called on every bind, so the count matches the section at the
            // moment the row is drawn.
            int itemCount = section.getOrLoadItems().size();
            if (itemCount == 0) {
                holder.subtext.setText("Select to fetch new items");
            } else {
                holder.subtext.setText(itemCount + " items loaded");
            }
            return convertView;
        }
    }

    /**
     * Rows for feed items showing each item's image, title and creation date and time.
     */
    private class FeedItemListAdapter extends GenericListAdapter<FeedItem> {

        public FeedItemListAdapter(List<FeedItem> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.debug_item_row, null);
                holder = new ViewHolder();
                holder.image = (FLMediaView) convertView.findViewById(R.id.debug_item_row_image);
                holder.title = (AppTextView) convertView.findViewById(R.id.debug_item_row_title);
                holder.subtext = (AppTextView) convertView.findViewById(R.id.debug_item_row_subtext);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            FeedItem item = items.get(position);
            ImageManager.createLoader(JsonExplorerActivity.this)
                    .loadImage(item.getAvailableImage())
                    .into(holder.image);
            holder.title.setText(item.getTitle());
            // getDateCreated is in seconds and is converted to milliseconds; multiplying by the
            // long 1000L keeps the product in long range. Example: 90 seconds becomes 90000 ms.
            long millis = item.getDateCreated() * 1000L;
            // The same instant is formatted twice with different flags to build the "created
            // <date> at <time>" text.
            String date = DateUtils.formatDateTime(JsonExplorerActivity.this, millis, 0);
            String time = DateUtils.formatDateTime(JsonExplorerActivity.this, millis, DateUtils.FORMAT_SHOW_TIME);
            holder.subtext.setText("created " + date + " at " + time);
            return convertView;
        }
    }

    /**
     * Base for this screen's adapters: a null list is replaced with an empty one so that getCount
     * always works, and row ids are simply positions.
     */
    static abstract class GenericListAdapter<E> extends BaseAdapter {
        List<E> items;

        public GenericListAdapter(List<E> items) {
            this.items = items == null ? new ArrayList<E>() : items;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public E getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }
    }

    /**
     * Child views of a debug_item_row, cached as the row's tag.
     */
    static class ViewHolder {
        FLMediaView image;
        AppTextView title;
        AppTextView subtext;
    }

    /**
     * Rows for the TOP menu. They read the activity's feedItem and section, and onCreate adds ITEM
     * or SECTION rows only when those are non-null.
     */
    class TopLevelAdapter extends GenericListAdapter<DisplayType> {

        public TopLevelAdapter(List<DisplayType> items) {
            super(items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.debug_item_row, null);
                holder = new ViewHolder();
                holder.image = (FLMediaView) convertView.findViewById(R.id.debug_item_row_image);
                holder.title = (AppTextView) convertView.findViewById(R.id.debug_item_row_title);
                holder.subtext = (AppTextView) convertView.findViewById(R.id.debug_item_row_subtext);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            DisplayType displayType = getItem(position);
            switch (displayType) {
            case ITEM:
                // This row exists only when feedItem is non-null, so it is used without a check;
                // no image load starts when the item has no image.
                Image itemImage = feedItem.getAvailableImage();
                if (itemImage != null) {
                    ImageManager.createLoader(JsonExplorerActivity.this)
                            .loadImage(itemImage)
                            .into(holder.image);
                }
                holder.title.setText(feedItem.getTitle());
                long millis = feedItem.getDateCreated() * 1000L;
                String date = DateUtils.formatDateTime(JsonExplorerActivity.this, millis, 0);
                String time = DateUtils.formatDateTime(JsonExplorerActivity.this, millis, DateUtils.FORMAT_SHOW_TIME);
                holder.subtext.setText("created " + date + " at " + time);
                break;

            case SECTION:
                // The section image is taken from the TOC item's image when a TOC item exists; the
                // section's image URL is tried only when there is no TOC item.
                FeedItem tocItem = section.getTocItem();
                if (tocItem != null) {
                    Image image = tocItem.getAvailableImage();
                    if (image != null) {
                        ImageManager.createLoader(JsonExplorerActivity.this)
                                .loadImage(image)
                                .into(holder.image);
                    }
                } else if (section.getImageUrl() != null) {
                    ImageManager.createLoader(JsonExplorerActivity.this)
                            .load(section.getImageUrl())
                            .into(holder.image);
                }
                holder.title.setText(section.getDisplayTitle());
                holder.subtext.setText(section.getOrLoadItems().size() + " items loaded");

                break;

            case ALL_SECTIONS:
                holder.title.setText("All Sections");
                // The section count is read from AppManager on every bind, so it reflects the
                // current section list.
                int size = AppManager.getInstance().getSections().size();
                holder.subtext.setText(size + " Sections");
                holder.image.setImageResource(R.drawable.ic_logo);
                break;
            }
            return convertView;
        }
    }
}
