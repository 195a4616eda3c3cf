package flipboard.activities;

class BlockedUserIdMapper implements e.b.d.f_2<Integer, String> {
    final ManageBlockedUsersActivity activity;

    BlockedUserIdMapper(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public String apply(Integer integer) {
        return this.activity.adapter.getItem(integer.intValue()).userID;
    }
}
