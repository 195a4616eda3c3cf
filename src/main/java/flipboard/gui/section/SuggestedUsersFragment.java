/*
 * Hosts a tabbed pager of suggested people to follow, one tab per source service, with an
 * email-based tab added only when contacts can be read. The factory stores the user id and
 * navigation source in arguments and onCreate reads them back. onCreateView then builds the
 * service list, the pager and the tab strip, and logs a usage event the first time. The services
 * list and pageFragments are filled before the pager adapter, which receives this fragment, is
 * created.
 */
package flipboard.gui.section;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import flipboard.activities.LifecycleFragment2;
import flipboard.app.R;
import flipboard.gui.tabs.SlidingTabLayout;
import flipboard.service.FlapService.FollowListType;
import flipboard.toolbox.usage.UsageEvent;

import java.util.Arrays;
import java.util.List;

public class SuggestedUsersFragment extends LifecycleFragment2 {

    /**
     * Read from the arguments in onCreate; null until then.
     */
    String userId;

    private String navFrom;

    List<String> services;

    /**
     * Recreated empty each time the view is built.
     */
    SparseArray<Fragment> pageFragments;

    /**
     * Elapsed-realtime milliseconds of the last time the view was built; 0 means never, which
     * gates the usage event.
     */
    private long lastShownTime = 0;

    /**
     * The values go through the argument bundle rather than fields so they survive the fragment
     * being recreated.
     */
    public static SuggestedUsersFragment newInstance(final String userId, String navFrom) {
        SuggestedUsersFragment fragment = new SuggestedUsersFragment();
        Bundle args = new Bundle();
        args.putString("argument_user_id", userId);
        args.putString("argument_nav_from", navFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Checked on each view creation, so granting contacts later adds the email tab the next
        // time the view is built.
        final boolean contactsPermissionGranted =
                getActivity().getPackageManager().checkPermission(Manifest.permission.READ_CONTACTS, getActivity().getPackageName()) == PackageManager.PERMISSION_GRANTED;
        if (contactsPermissionGranted) {
            services = Arrays.asList(
                    "flipboard",
                    "facebook",
                    "twitter",
                    FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL.name());
        } else {
            services = Arrays.asList(
                    "flipboard",
                    "facebook",
                    "twitter");
        }

        pageFragments = new SparseArray<Fragment>();

        // Inflated with no parent; the fragment manager attaches the returned view.
        ViewGroup view = (ViewGroup) inflater.inflate(R.layout.suggested_users, null);

        ViewPager pager = (ViewPager) view.findViewById(R.id.suggested_users_pager);
        SuggestedUsersPagerAdapter adapter = new SuggestedUsersPagerAdapter(this, getChildFragmentManager());
        pager.setAdapter(adapter);

        SlidingTabLayout tabLayout = (SlidingTabLayout) view.findViewById(R.id.suggested_users_tab_strip);
        tabLayout.setViewPager(0, pager, adapter);

        // only log the first time the screen is shown
        if (lastShownTime == 0) {
            UsageEvent.create(UsageEvent.EventAction.show_find_friends, UsageEvent.EventCategory.social)
                    .set(UsageEvent.CommonEventData.nav_from, navFrom)
                    .submit();
        }
        // Set after the check, so a rebuilt view in the same fragment instance logs nothing more.
        lastShownTime = SystemClock.elapsedRealtime();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // The arguments must be present; a fragment made without newInstance would throw here.
        userId = args.getString("argument_user_id");
        navFrom = args.getString("argument_nav_from");
    }
}
