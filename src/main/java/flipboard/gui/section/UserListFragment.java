package flipboard.gui.section;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import app.json.GsonHelper;
import flipboard.activities.LifecycleFragment2;
import flipboard.app.R;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlapService;
import flipboard.service.FlapService.FollowListType;
import flipboard.service.FlipboardManager;
import flipboard.service.User;
import io.reactivex.disposables.Disposable;

/**
 * A paged list of people to follow for one service: the suggestions of that service, or the
 * matches of the address book's e-mail addresses. Pages are loaded as the loading row at the end
 * scrolls into view. A service the user has not connected shows a login button instead; the list
 * starts loading once the account is added.
 */
public class UserListFragment extends LifecycleFragment2 implements FlapService.TypedResultObserver<Map<String, Object>> {

    public static final String ARG_USER_ID = "extra_user_id";
    public static final String ARG_SERVICE = "extra_service";
    public static final String ARG_FOLLOW_LIST_TYPE = "extra_follow_list_type";
    public static final String ARG_NAV_FROM = "extra_nav_from";

    String userId;
    String service;
    FollowListType followListType = FollowListType.SUGGESTED_FOLLOWERS;
    private String navFrom;

    final List<FeedSectionLink> users = new ArrayList<>();
    boolean hasMore = true;
    boolean isLoading;
    boolean loadEnded;
    String nextPageKey;

    UserListAdapter adapter;
    LinearLayoutManager layoutManager;

    private View emptyView;
    private Disposable accountSubscription;
    /** The address book's e-mail addresses, read once, and how many of them were looked up. */
    private List<String> contactEmails;
    private int emailOffset;

    /**
     * A list of [type] people for [service] ("flipboard", "facebook", "twitter" …) of the user
     * [userId].
     */
    public static UserListFragment newInstance(String userId, String service, FollowListType type, String navFrom) {
        UserListFragment fragment = new UserListFragment();
        Bundle args = new Bundle();
        args.putString(ARG_USER_ID, userId);
        args.putString(ARG_SERVICE, service);
        args.putString(ARG_FOLLOW_LIST_TYPE, type.name());
        args.putString(ARG_NAV_FROM, navFrom);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            userId = args.getString(ARG_USER_ID);
            service = args.getString(ARG_SERVICE);
            navFrom = args.getString(ARG_NAV_FROM);
            String type = args.getString(ARG_FOLLOW_LIST_TYPE);
            if (type != null) {
                followListType = FollowListType.valueOf(type);
            }
        }
        if (service == null) {
            service = "flipboard";
        }
        if (userId == null) {
            userId = FlipboardManager.getInstance().getUser().uid;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.user_list, container, false);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.user_list_recycler);
        emptyView = view.findViewById(R.id.user_list_empty);
        layoutManager = new LinearLayoutManager(getContext());
        adapter = new UserListAdapter(this, navFrom != null ? navFrom : "user_list");
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new ScrollLoadListener(this));
        view.findViewById(R.id.user_list_login_button).setOnClickListener(new LoginClickListener(this));
        view.findViewById(R.id.user_list_invite_button).setOnClickListener(new InviteClickListener(this));

        accountSubscription = User.eventBus.events().subscribe(new AccountAddedListener(this));
        if (needsLogin()) {
            // Nothing can be listed before the service is connected; AccountAddedListener starts
            // loading once it is.
            hasMore = false;
        } else {
            loadMore();
        }
        onItemsChanged();
        return view;
    }

    @Override
    public void onDestroyView() {
        if (accountSubscription != null) {
            accountSubscription.dispose();
            accountSubscription = null;
        }
        super.onDestroyView();
    }

    /** True for a service other than the app's own that the user has not connected. */
    private boolean needsLogin() {
        return !"flipboard".equals(service)
                && followListType != FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL
                && FlipboardManager.getInstance().getUser().getAccount(service) == null;
    }

    /**
     * Requests the next page, unless one is loading or the list has ended. E-mail suggestions
     * read the address book off the main thread first.
     */
    void loadMore() {
        if (isLoading || !hasMore || loadEnded || needsLogin()) {
            return;
        }
        isLoading = true;
        if (followListType == FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
            FlipboardManager.getInstance().runAsync(new LoadEmailsRunnable(this));
        } else {
            FlipboardManager.getInstance().getFlapService().followList(userId, nextPageKey, followListType,
                    "flipboard".equals(service), service, this);
        }
    }

    /** Shows the empty view (with the login or invite button) when there is nothing to list. */
    void onItemsChanged() {
        if (emptyView == null) {
            return;
        }
        boolean loginNeeded = needsLogin();
        boolean empty = users.isEmpty() && !hasMore && !isLoading;
        emptyView.setVisibility(empty || loginNeeded ? View.VISIBLE : View.GONE);
        TextView text = (TextView) emptyView.findViewById(R.id.user_list_empty_text);
        text.setText(loginNeeded ? R.string.user_list_login_prompt : R.string.user_list_empty);
        emptyView.findViewById(R.id.user_list_login_button).setVisibility(loginNeeded ? View.VISIBLE : View.GONE);
        emptyView.findViewById(R.id.user_list_invite_button).setVisibility(loginNeeded ? View.GONE : View.VISIBLE);
    }

    /**
     * The next [max] e-mail addresses of the address book that were not looked up yet (fewer at
     * its end, none once all were). Reads the contacts on the first call; runs off the main
     * thread.
     */
    ArrayList<String> collectEmails(int max) {
        if (contactEmails == null) {
            LinkedHashSet<String> emails = new LinkedHashSet<>();
            ContentResolver resolver = FlipboardManager.getInstance().getAppContext().getContentResolver();
            Cursor cursor = null;
            try {
                cursor = resolver.query(ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                        new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS}, null, null, null);
                while (cursor != null && cursor.moveToNext()) {
                    String email = cursor.getString(0);
                    if (email != null && email.contains("@")) {
                        emails.add(email.trim());
                    }
                }
            } catch (SecurityException e) {
                // Without the contacts permission there is nothing to look up.
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            contactEmails = new ArrayList<>(emails);
        }
        int end = Math.min(contactEmails.size(), emailOffset + Math.max(max, 1));
        ArrayList<String> result = new ArrayList<>(contactEmails.subList(emailOffset, end));
        emailOffset = end;
        return result;
    }

    /** True once every address of the address book was looked up. */
    private boolean emailsExhausted() {
        return contactEmails != null && emailOffset >= contactEmails.size();
    }

    @Override
    public void onSuccess(Map<String, Object> result) {
        List<FeedSectionLink> page = new ArrayList<>();
        Object items = result != null ? result.get("items") : null;
        if (items instanceof List) {
            for (Object item : (List<?>) items) {
                FeedSectionLink link = GsonHelper.fromJson(GsonHelper.toJson(item), FeedSectionLink.class);
                if (link != null) {
                    page.add(link);
                }
            }
        }
        Object pageKey = result != null ? result.get("pageKey") : null;
        FlipboardManager manager = FlipboardManager.getInstance();
        manager.postToMainThread(new AddUsersRunnable(this, page, pageKey instanceof String ? (String) pageKey : null));
        if (followListType == FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL && emailsExhausted()) {
            manager.postToMainThread(new ResetListRunnable(this));
        }
    }

    @Override
    public void onError(String message) {
        FlipboardManager.getInstance().postToMainThread(new ResetListRunnable(this));
    }
}
