/*
 * Pager adapter with one page for each entry of the owner's services list. Each page is a
 * UserListFragment for the owner's user. The e-mail entry gets the e-mail suggestions under the
 * "flipboard" service, and every other entry gets that service's suggested followers. Each
 * fragment created here is also stored by position in the owner's pageFragments.
 */
package flipboard.gui.section;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import flipboard.app.R;
import flipboard.service.FlapService.FollowListType;
import flipboard.service.FlipboardManager;

/**
 * The pages of the suggested-users screen: one user list per entry of the fragment's services;
 * the entry named after the e-mail list type lists matches from the address book.
 */
class SuggestedUsersPagerAdapter extends FragmentPagerAdapter {
    private final SuggestedUsersFragment owner;

    SuggestedUsersPagerAdapter(SuggestedUsersFragment owner, FragmentManager fragmentManager) {
        super(fragmentManager);
        this.owner = owner;
    }

    private boolean isEmailPage(int position) {
        // Matches the entry against the enum constant's name as a string.
        return FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name().equals(owner.services.get(position));
    }

    @Override
    public Fragment getItem(int position) {
        Fragment page;
        if (isEmailPage(position)) {
            page = UserListFragment.newInstance(owner.userId, "flipboard", FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL, "suggested_users");
        } else {
            page = UserListFragment.newInstance(owner.userId, owner.services.get(position), FollowListType.SUGGESTED_FOLLOWERS, "suggested_users");
        }
        // FragmentPagerAdapter calls getItem only when it has no fragment for the position, so
        // this map holds the fragments created so far.
        owner.pageFragments.put(position, page);
        return page;
    }

    @Override
    public int getCount() {
        return owner.services.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles are checked in this order: the contacts tab, then the app name for "flipboard",
        // then the configured service's name.
        if (isEmailPage(position)) {
            return owner.getString(R.string.suggested_users_contacts_tab);
        }
        String service = owner.services.get(position);
        if ("flipboard".equals(service)) {
            return owner.getString(R.string.app_name);
        }
        return FlipboardManager.getInstance().getConfigService(service).getName();
    }
}
