package flipboard.activities;

import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import app.terms.TermsOfUse;
import flipboard.app.R;
import flipboard.flip.FlipView;
import flipboard.gui.FLStaticTextView;
import flipboard.gui.firstrun.FirstRunPagerAdapter;
import flipboard.gui.firstrun.SelectCategoriesGrid;
import flipboard.model.ConfigFirstLaunch;
import flipboard.model.FirstRunSection;
import flipboard.service.FlipboardManager;
import flipboard.util.FirstLaunchHelper;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.Set;

/**
 * The first-launch screen of the category experiment: a cover page, then a grid of categories to
 * pick; done builds the first sections from the picked categories and the default ones. Signing in
 * instead continues with the account. Extra {@code extra_first_launch_start_page} opens a page
 * other than the cover (the first-launch reminder opens the categories).
 */
public class FirstLaunchCategoryPickerActivity extends FlipboardActivity {

    /** The pages, under the names the usage events give them. */
    enum PageType {
        cover, category_selector
    }

    /** The page last reported to the usage events. */
    PageType currentPageType = PageType.cover;
    /** Whether the sign-in started from the cover went through. */
    boolean loginSucceeded;

    private FlipView flipView;
    private FirstRunPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ConfigFirstLaunch config = TermsOfUse.INSTANCE.loadFirstLaunchConfig();
        if (config == null) {
            finish();
            return;
        }
        flipView = new FlipView(this);
        adapter = new FirstRunPagerAdapter(this, config, new FirstLaunchSecondaryClickListener(this),
                new FirstLaunchSubmitClickListener(this), new TileClickListener(this), new FirstLaunchPrimaryClickListener(this));
        flipView.setAdapter(adapter);
        flipView.addFlipStateListener(new PageUsageTracker(this));
        setContentView(flipView);
        adapter.setDoneEnabled(!FlipboardManager.getInstance().getSelectedFirstRunSections().isEmpty());

        int startPage = getIntent().getIntExtra("extra_first_launch_start_page", 0);
        if (startPage > 0 && startPage < adapter.getCount()) {
            flipView.scrollToPage(startPage, false);
            currentPageType = getCurrentPageType();
        }
        // An install referral that is lengthened within 2 s opens its target instead.
        TermsOfUse.lengthenUrlSubject
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new FlipitReferralCallback(this, SystemClock.elapsedRealtime()));
    }

    PageType getCurrentPageType() {
        return flipView.getCurrentPageIndex() == 0 ? PageType.cover : PageType.category_selector;
    }

    /** The logo of the cover goes on to the categories. */
    void onPrimaryClicked() {
        flipView.scrollToPage(1, true);
    }

    /** Sign in from the cover. */
    void onSecondaryClicked() {
        AccountLoginActivity.startForResult(this, false, true, "firstlaunch", 1, false, new CategoryPickerLoginResultHandler(this));
    }

    /** Done: the picked categories become the first sections. */
    void onSubmitClicked() {
        FirstLaunchHelper.startFirstLaunch(this);
    }

    /** A tile picks its category, or drops it when it was picked. */
    void onTileClicked(View tile) {
        FirstRunSection category = (FirstRunSection) tile.getTag();
        Set<FirstRunSection> selected = FlipboardManager.getInstance().getSelectedFirstRunSections();
        boolean isSelected = !selected.remove(category);
        if (isSelected) {
            selected.add(category);
        }
        SelectCategoriesGrid.updateTileAppearance(this, tile, (FLStaticTextView) tile.findViewById(R.id.first_run_tile_title), category, isSelected);
        adapter.setDoneEnabled(!selected.isEmpty());
    }

    @Override
    public String getScreenName() {
        return "firstlaunch";
    }
}
