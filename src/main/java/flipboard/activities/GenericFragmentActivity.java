/*
 * Hosts one of several screens in a single fragment, chosen by an integer type passed in the
 * launch intent. createIntent packs the title, type and navigation source into extras. onCreate
 * reads them back, builds the matching fragment, picks a layout with or without a toolbar, sets
 * the title and commits the fragment into the container. The stored type also picks the screen
 * name and, for the discover screen, a slide-down exit animation. Activity results are forwarded
 * to every attached fragment.
 */
package flipboard.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import flipboard.app.R.anim;
import flipboard.app.R.id;
import flipboard.app.R.layout;
import app.ui.MapUtils;
import flipboard.gui.PinValidatorFragment;
import flipboard.gui.actionbar.FLToolbar;
import flipboard.gui.discover.DiscoverFragment;
import flipboard.gui.personal.AccountsFragment;
import flipboard.gui.requestlog.RequestLogFragment;
import flipboard.gui.section.EmptyMagazineFragment;
import flipboard.gui.section.MagazineGridFragment;
import flipboard.gui.section.SuggestedUsersFragment;
import flipboard.gui.section.UserListFragment;

import java.util.List;

/**
 * A generic activity hosting a fragment. Handles management of titles.
 */
public class GenericFragmentActivity extends FlipboardActivity {

    /**
     * Type codes read from the "generic_fragment_type" extra. The values are not contiguous, and
     * any value outside this set builds no fragment and reports "unnamed_generic" as the screen
     * name.
     */
    public static final int ACCOUNTS_TYPE = 2;
    public static final int REQUEST_LOG_TYPE = 3;
    public static final int USER_LIST_TYPE = 4;
    public static final int SUGGESTED_USERS_TYPE = 5;
    public static final int MAGAZINE_GRID_TYPE = 10;
    public static final int EMPTY_MAGAZINE_VIEW_TYPE = 12;
    public static final int AUTHENTICATOR_TYPE = 13;
    public static final int LICENSES_VIEW_TYPE = 15;
    public static final int MAGAZINE_CONTRIBUTORS_VIEW_TYPE = 16;
    public static final int PIN_VALIDATOR_TYPE = 18;
    public static final int DISCOVER_VIEW_TYPE = 26;
    public static final int GENERIC_WEB_VIEW_TYPE = 27;

    // These types use the layout without a toolbar
    private static final List<Integer> fullscreenTypes = MapUtils.listOf(MAGAZINE_CONTRIBUTORS_VIEW_TYPE, DISCOVER_VIEW_TYPE);

    /**
     * Null when the type matched no case; onCreate and onDestroy both check for that.
     */
    private Fragment fragment;
    /**
     * Zero until onCreate reads the extra, and also when the extra is absent, since Bundle.getInt
     * defaults to 0; no type uses 0.
     */
    private int fragmentType;

    /**
     * Sets only the title, type and navigation source. Types that need a section id, user id, URL
     * or token URI read those extras in onCreate, so the caller must add them to the returned
     * intent.
     */
    public static Intent createIntent(Context context, String title, int fragmentType, String navFrom) {
        Intent intent = new Intent(context, GenericFragmentActivity.class);
        intent.putExtra("fragment_title", title);
        intent.putExtra("generic_fragment_type", fragmentType);
        intent.putExtra("extra_nav_from", navFrom);
        return intent;
    }

    @Override
    public void finish() {
        // The transition override follows super.finish() so it applies to this exit; only the
        // discover screen slides out to the bottom.
        super.finish();
        if (fragmentType == DISCOVER_VIEW_TYPE) {
            overridePendingTransition(anim.stay, anim.slide_out_to_bottom);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Sends the result to every attached fragment so one that started an activity still
        // receives it; null entries are skipped.
        for (Fragment frag : getSupportFragmentManager().getFragments()) {
            if (frag != null) {
                frag.onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without extras there is no fragment type to build, so the activity closes before its
        // own setup.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
            return;
        }
        fragmentType = extras.getInt("generic_fragment_type");
        String navFrom = extras.getString("extra_nav_from");
        // Only the user list gets the whole extras bundle as arguments; the others take single
        // extras or none. Suggested users and discover also turn autoRotate off.
        switch (fragmentType) {
            case REQUEST_LOG_TYPE:
                fragment = new RequestLogFragment();
                break;
            case ACCOUNTS_TYPE:
                fragment = AccountsFragment.newInstance(false);
                break;
            case USER_LIST_TYPE:
                fragment = new UserListFragment();
                fragment.setArguments(extras);
                break;
            case MAGAZINE_GRID_TYPE:
                fragment = MagazineGridFragment.newInstance(extras.getString("extra_section_id"), navFrom);
                break;
            case EMPTY_MAGAZINE_VIEW_TYPE:
                fragment = new EmptyMagazineFragment();
                break;
            case AUTHENTICATOR_TYPE:
                fragment = AuthenticatorFragment.newInstance((Uri) extras.getParcelable("extra_token_uri"));
                break;
            case GENERIC_WEB_VIEW_TYPE:
                fragment = GenericWebViewFragment.newInstance(extras.getString("extra_url"), navFrom);
                break;
            case LICENSES_VIEW_TYPE:
                fragment = LicensesFragment.newInstance();
                break;
            case SUGGESTED_USERS_TYPE:
                fragment = SuggestedUsersFragment.newInstance(extras.getString("extra_user_id"), navFrom);
                autoRotate = false;
                break;
            case MAGAZINE_CONTRIBUTORS_VIEW_TYPE:
                fragment = MagazineContributorsFragment.newInstance(extras.getString("extra_section_id"));
                break;
            case DISCOVER_VIEW_TYPE:
                fragment = new DiscoverFragment();
                autoRotate = false;
                break;
            case PIN_VALIDATOR_TYPE:
                fragment = PinValidatorFragment.newInstance();
                break;
        }
        // Stays null for fullscreen types, which also skips setting the title below.
        FLToolbar toolbar = null;
        String title = extras.getString("fragment_title");
        // For example, type 26 (discover) gets the plain container, while type 12 (empty magazine)
        // gets the toolbar layout and a divider.
        if (fullscreenTypes.contains(fragmentType)) {
            setContentView(layout.fragment_container);
        } else {
            setContentView(layout.fragment_container_with_toolbar);
            toolbar = (FLToolbar) findViewById(id.toolbar);
            setupToolbar(toolbar);
            if (fragmentType == EMPTY_MAGAZINE_VIEW_TYPE) {
                toolbar.setDividerEnabled(true);
            }
        }
        if (!(title == null || toolbar == null)) {
            toolbar.setTitle(title);
        }
        if (fragment != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // replace clears any fragment already in the container before adding this one under a
            // fixed tag.
            transaction.replace(id.fragment_container, fragment, "generic_fragment_type");
            transaction.commit();
            // Paired with the setUserVisibleHint(false) call in onDestroy, which runs only when a
            // fragment was created.
            fragment.setUserVisibleHint(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fragment != null) {
            fragment.setUserVisibleHint(false);
        }
    }

    @Override
    public String getScreenName() {
        // Each listed type maps to one screen name; the default covers 0 and any unlisted code.
        switch (fragmentType) {
            case ACCOUNTS_TYPE:
                return "accounts";
            case REQUEST_LOG_TYPE:
                return "request_log";
            case EMPTY_MAGAZINE_VIEW_TYPE:
                return "magazine_empty";
            case MAGAZINE_GRID_TYPE:
                return "magazine_grid";
            case LICENSES_VIEW_TYPE:
                return "licenses";
            case SUGGESTED_USERS_TYPE:
                return "suggested_users";
            case USER_LIST_TYPE:
                return "user_list";
            case MAGAZINE_CONTRIBUTORS_VIEW_TYPE:
                return "magazine_contributors";
            case DISCOVER_VIEW_TYPE:
                return "discover_generic";
            case AUTHENTICATOR_TYPE:
                return "barcode_authenticator";
            case PIN_VALIDATOR_TYPE:
                return "pin_validator";
            case GENERIC_WEB_VIEW_TYPE:
                return "generic_webview";
            default:
                return "unnamed_generic";
        }
    }
}
