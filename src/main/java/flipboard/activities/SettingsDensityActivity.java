/*
 * Shows a list of density (prominence override) settings: one header, a row for the user's global
 * override and, when the user has the section, a row for that section. Rows are grouped into
 * categories. The adapter flattens these into list positions and chooses one of two layouts by
 * each row's header flag. A tap calls the row's onSelected. showDensityPicker offers the density
 * values in a single-choice dialog. A result code of 10 from a started activity rebuilds the rows
 * and refreshes the list.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;

import flipboard.app.R;
import app.ui.StringFormatter;
import flipboard.gui.FLMediaView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.FLTextView2;
import flipboard.gui.dialog.AlertDialogFragment;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.ImageManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsDensityActivity extends FlipboardActivity implements AdapterView.OnItemClickListener {
    /**
     * Opened in onCreate from the private "flipboard_settings" file; the adapter reads checkbox
     * states from it.
     */
    SharedPreferences prefs;
    /**
     * Created in onCreate after the first rebuildRows, so it is still null while the rows are
     * first built.
     */
    SettingsAdapter adapter;
    /**
     * Replaced with a new list on each rebuildRows. The adapter reads it on every call, so a
     * rebuild followed by notifyDataSetChanged is enough to refresh the list.
     */
    ArrayList<Category> categories;

    /**
     * A group of rows whose first row is always a header made from the constructor's title.
     */
    private static class Category {
        ArrayList<RowItem> rows = new ArrayList<RowItem>();

        public Category(String title) {
            rows.add(new RowItem(title, true));
        }
    }

    /**
     * Logical representation of a row of the ListView
     */
    static class RowItem {
        String text;
        /**
         * Key of the boolean preference the checkbox shows; read only when hasCheckbox is set.
         */
        String prefKey;
        boolean isHeader;
        boolean hasCheckbox;
        /**
         * Checkbox state shown when prefs holds no value under prefKey.
         */
        boolean defaultChecked;
        /**
         * When non-null, the row loads this image into its media view; otherwise the media view is
         * hidden.
         */
        String imageUrl = null;
        /**
         * Shown under the text when non-null; a null footer hides the footer view.
         */
        String footer;

        String getFooter() {
            return footer;
        }
        String getText2() {
            return text;
        }

        /**
         * Plain clickable row with no footer, preference or checkbox.
         */
        RowItem(String text) {
            this(text, null, null, false, false);
        }

        /**
         * Header constructor; footer, prefKey and imageUrl stay null.
         */
        RowItem(String text, boolean isHeader) {
            this.text = text;
            this.hasCheckbox = false;
            this.isHeader = isHeader;
        }

        RowItem(String text, String footer, String prefKey, boolean hasCheckbox, boolean defaultChecked) {
            this.text = text;
            this.footer = footer;
            this.prefKey = prefKey;
            this.hasCheckbox = hasCheckbox;
            this.defaultChecked = defaultChecked;
        }

        /**
         * Empty here. The list's click handler calls it for every row, headers included, so only a
         * row type that overrides it reacts to taps.
         */
        void onSelected() {

        }
    }

    /**
     * Builds a fresh category list: the display header, then a row for the user's global override
     * type, then a section row if one applies. That gives three rows with a section and two
     * without.
     */
    void rebuildRows() {
        categories = new ArrayList<Category>();

        Category display = new Category(getString(R.string.prominence_override_density_display));
        categories.add(display);

        String prominenceOverrideType = FlipboardManager.getInstance().getUser().getUserState().state.data.prominenceOverrideType;
        String defaultDisplay = FlipboardManager.getInstance().getResources().getString(R.string.prominence_override_density_global);
        RowItem item = new GlobalDensityRowItem(this, defaultDisplay,prominenceOverrideType);
        display.rows.add(item);

        String sectionId = getIntent().getStringExtra("extra_section_id");
        if (sectionId == null) {
            sectionId = "auth/flipboard/coverstories";
        }

        // getSectionById can give null when the user does not have that section; the section row
        // is then left out.
        Section section = FlipboardManager.getInstance().getUser().getSectionById(sectionId);
        if (section != null) {
            prominenceOverrideType = section.getTocSection().getProminenceOverrideType();
            defaultDisplay = FlipboardManager.getInstance().getResources().getString(R.string.prominence_override_density_section);
            // Puts the section's display title into the format string to make the section row's
            // label.
            String title = StringFormatter.format(defaultDisplay, section.getDisplayTitle());
            item = new SectionDensityRowItem(this, title, prominenceOverrideType, section);
            display.rows.add(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the result code matters and the request code is ignored. Any result other than 10
        // leaves the list as it was.
        switch (resultCode) {
            case 10: {
                // The rebuild must come before notifyDataSetChanged so the adapter counts and
                // reads the new categories.
                rebuildRows();
                adapter.notifyDataSetChanged();
                break;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // super.onCreate may already have finished the activity; returning here skips building
        // views for a screen that is closing.
        if (isFinishing()) {
            return;
        }

        setContentView(R.layout.settings_screen);
        getToolbar().setTitle(getText(R.string.settings_vc_title));

        final ListView listView = (ListView) findViewById(R.id.settings_listview);
        prefs = getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);

        // Must run before the adapter is created and set, because getCount and getItem walk
        // categories and would fail while it is null.
        rebuildRows();

        adapter = new SettingsAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Maps a stored density type to its label: "highDensity" gives the high label and "lowDensity"
     * the low label. Any other non-null string, including "smartDensity", gives auto. A null type
     * gives auto when forSection is true and same-as-everywhere when it is false.
     */
    public static String getDensityLabel(String type, boolean forSection) {
        String highString = FlipboardManager.getInstance().getResources().getString(R.string.prominence_override_high_density);
        String lowString = FlipboardManager.getInstance().getResources().getString(R.string.prominence_override_low_density);
        String autoString = FlipboardManager.getInstance().getResources().getString(R.string.prominence_override_auto_density);
        String sameAsEverywhereString = FlipboardManager.getInstance().getResources().getString(R.string.prominence_override_same_as_everywhere);

        if (type == null) {
            return forSection ? autoString : sameAsEverywhereString;
        }
        return type.equals("highDensity") ? highString : type.equals("lowDensity") ? lowString : autoString;
    }

    class SettingsAdapter extends BaseAdapter {
        SettingsDensityActivity getActivity() {
            return SettingsDensityActivity.this;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public int getCount() {
            int ret = 0;
            // Counts every category's rows, header rows included; one category with header, global
            // and section rows gives 3.
            for (Category c : categories) {
                ret += c.rows.size();
            }
            return ret;
        }

        @Override
        public RowItem getItem(int index) {
            // Subtracts each category's size until the index falls inside one. With sizes 3 and 2,
            // index 4 skips the first category (4 − 3 = 1) and returns row 1 of the second. An
            // index past the total returns null.
            for (int i = 0; i < categories.size(); i++) {
                Category c = categories.get(i);
                if (c.rows.size() > index) {
                    return c.rows.get(index);
                } else {
                    index -= c.rows.size();
                }
            }
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the ID, so the same row can get a different ID after a
            // rebuild.
            return position;
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts: type 0 for headers and 1 for clickable rows. The ListView only hands
            // getView a recycled view of the same type, so a convertView always matches the row's
            // kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            RowItem item = getItem(position);
            return item.isHeader ? 0 : 1;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RowItem item = getItem(position);

            if (item.isHeader) {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.settings_row_header, null);
                }

                FLStaticTextView titleView = (FLStaticTextView) convertView.findViewById(R.id.title);
                if (titleView == null) {
                    return convertView;
                }

                // Header text is shown in upper case.
                titleView.setText(item.text.toUpperCase());
            } else {
                if (convertView == null) {
                    convertView = getLayoutInflater().inflate(R.layout.settings_click_row, null);
                }

                FLTextView2 textView = (FLTextView2) convertView.findViewById(R.id.settings_click_row_text);
                if (textView == null) {
                    return convertView;
                }

                textView.setText(item.getText2());

                FLTextView2 footerView = (FLTextView2) convertView.findViewById(R.id.settings_click_row_footer);
                if (footerView != null) {
                    String footer = item.getFooter();
                    if (footer != null) {
                        footerView.setText(footer);
                        footerView.setVisibility(View.VISIBLE);
                    } else {
                        footerView.setVisibility(View.GONE);
                    }
                }

                CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.settings_click_row_checkbox);
                // Recycled rows keep their old click listener, so the else branch both clears it
                // and hides the box. INVISIBLE still keeps the box's space in the layout.
                if (item.hasCheckbox) {
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(prefs.getBoolean(item.prefKey, item.defaultChecked));
                    checkBox.setOnClickListener(new RowCheckListener(this, item, checkBox));
                } else {
                    checkBox.setOnClickListener(null);
                    checkBox.setVisibility(View.INVISIBLE);
                }

                FLMediaView mediaView = (FLMediaView) convertView.findViewById(R.id.settings_click_row_image);
                if (item.imageUrl != null) {
                    mediaView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    ImageManager.createLoader(SettingsDensityActivity.this)
                            .load(item.imageUrl)
                            .into(mediaView);
                    mediaView.setVisibility(View.VISIBLE);
                } else {
                    mediaView.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Header rows reach here too; their onSelected does nothing.
        RowItem item = adapter.getItem(position);
        item.onSelected();
    }

    /**
     * Opens a single-choice density dialog whose labels and values are parallel lists, so label i
     * stands for values.get(i). With a section there are four choices: null labelled
     * same-as-everywhere, then smart, high and low. Without a section there are three, with null
     * labelled auto.
     */
    void showDensityPicker(Section section, String mode) {
        AlertDialogFragment dialogFragment = new AlertDialogFragment();

        String highString = FlipboardManager.getInstance().getResources().getString(R.string.prominence_override_high_density);
        String lowString = FlipboardManager.getInstance().getResources().getString(R.string.prominence_override_low_density);
        String autoString = FlipboardManager.getInstance().getResources().getString(R.string.prominence_override_auto_density);
        String sameAsEverywhereString = FlipboardManager.getInstance().getResources().getString(R.string.prominence_override_same_as_everywhere);
        String labels[];
        List<String> values;
        if (section != null) {
            values = Arrays.asList(null, "smartDensity", "highDensity", "lowDensity");
            labels = new String[] { sameAsEverywhereString, autoString, highString, lowString };
        } else {
            values = Arrays.asList(null, "highDensity", "lowDensity");
            labels = new String[] { autoString, highString, lowString };
        }

        // indexOf also matches null, so a null mode checks the first choice. For example,
        // "lowDensity" gives index 3 with a section and 2 without. A mode that is not in the list
        // gives -1.
        int checked = values.indexOf(mode);
        dialogFragment.setSingleChoiceItems(labels, checked);
        dialogFragment.setTitle(FlipboardManager.getInstance().getAppContext().getString(R.string.prominence_override_density_display));
        // The listener receives the initial index, the section and the same value list that the
        // labels line up with.
        dialogFragment.setDialogListener(new DensityPickerListener(this, checked, section, values));

        dialogFragment.showIfActive(this, "display_options");
    }

    @Override
    public String getScreenName() {
        return "settings_density";
    }
}
