package flipboard.activities;

import android.os.Bundle;

import flipboard.app.R;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.util.IntentFactory;

/**
 * Hosts one page (0..9) of SettingsFragment, chosen by the intent's page extra; an optional
 * preference key on that page is opened at once.
 */
public class SettingsActivity extends FlipboardActivity {
    private static final int[] PAGE_TITLES = {
            R.string.settings_title,
            R.string.settings_notifications_title,
            R.string.settings_advanced_title,
            R.string.settings_content_cache_title,
            R.string.settings_tools_title,
            R.string.settings_labs_title,
            R.string.settings_configure_logs_title,
            R.string.settings_experiments_title,
            R.string.settings_ads_title,
            R.string.settings_ads_partner_title
    };

    private FLToolbar toolbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_activity);
        toolbar = getToolbar();
        setupToolbar(toolbar);

        int page = getIntent().getIntExtra(IntentFactory.EXTRA_SETTINGS_PAGE, 0);
        String targetKey = getIntent().getStringExtra(IntentFactory.EXTRA_SETTINGS_TARGET_KEY);
        showPage(page, -1);
        // After a recreation the fragment manager restores the page itself.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction()
                    .replace(R.id.settings_content, SettingsFragment.newInstance(page, targetKey))
                    .commit();
        }
    }

    /**
     * Shows the title of settings page {@code page} in the toolbar, or {@code titleResId} when it
     * is not -1.
     */
    public void showPage(int page, int titleResId) {
        if (toolbar == null) {
            return;
        }
        if (titleResId != -1) {
            toolbar.setTitle(titleResId);
        } else if (page >= 0 && page < PAGE_TITLES.length) {
            toolbar.setTitle(PAGE_TITLES[page]);
        }
    }

    @Override
    public String getScreenName() {
        return "settings";
    }
}
