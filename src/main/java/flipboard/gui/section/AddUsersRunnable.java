/*
 * Applies one loaded page of users to the list fragment: it appends the rows, stores the next
 * cursor, decides whether paging goes on and redraws.
 */
package flipboard.gui.section;

import flipboard.service.FlapService.FollowListType;

import java.util.List;

class AddUsersRunnable implements Runnable {
    final UserListFragment owner;
    final List users;
    final String cursor;

    AddUsersRunnable(UserListFragment owner, List users, String cursor) {
        this.owner = owner;
        this.users = users;
        this.cursor = cursor;
    }

    @Override
    public void run() {
        owner.isLoading = false;
        owner.users.addAll(users);
        owner.nextPageKey = cursor;
        // A null cursor ends paging, except on the email-suggestion list, which leaves hasMore as
        // it was.
        if (owner.nextPageKey == null && owner.followListType != FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL) {
            owner.hasMore = false;
        }
        owner.adapter.notifyDataSetChanged();
        owner.onItemsChanged();
    }
}
