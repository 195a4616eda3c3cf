/*
 * Turns a list position into the userID of the row held at that position by the blocked-users
 * activity's adapter, as an Rx mapping function.
 */
package flipboard.activities;

import io.reactivex.functions.Function;

class BlockedUserIdMapper implements Function<Integer, String> {
    final ManageBlockedUsersActivity activity;

    BlockedUserIdMapper(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public String apply(Integer integer) {
        return this.activity.adapter.getItem(integer.intValue()).userID;
    }
}
