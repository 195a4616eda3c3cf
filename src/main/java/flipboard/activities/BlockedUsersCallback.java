/*
 * Fills the blocked-users screen when the blocked-users response arrives: the adapter gets the
 * response items, and then every loaded row is marked checked.
 */
package flipboard.activities;

import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.model.flapresponse.BlockedUsersResponse;

class BlockedUsersCallback extends ObserverAdapter<BlockedUsersResponse> {
    final ManageBlockedUsersActivity activity;

    BlockedUsersCallback(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onNext(BlockedUsersResponse response) {
        activity.adapter.setItems(response.items);
        // Runs after setItems so getCount reflects the new items; an empty response checks
        // nothing.
        for (int i = 0; i < activity.adapter.getCount(); i++) {
            activity.blockedList.setItemChecked(i, true);
        }
    }
}
