package flipboard.activities;

import io.reactivex.functions.Predicate;

class BlockedUserFilter implements Predicate<Integer> {
    final ManageBlockedUsersActivity activity;

    BlockedUserFilter(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    /**
     * Every row starts checked (still blocked); the rows the user unchecked are the ones to
     * unblock.
     */
    @Override
    public boolean test(Integer position) {
        return !activity.blockedList.isItemChecked(position);
    }
}
