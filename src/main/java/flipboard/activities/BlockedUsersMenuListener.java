/*
 * Handles toolbar menu taps on the blocked-users screen, sending the save item to the activity's
 * unblockUncheckedUsers.
 */
package flipboard.activities;

import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import flipboard.app.R;

class BlockedUsersMenuListener implements Toolbar.OnMenuItemClickListener {
    final ManageBlockedUsersActivity activity;

    BlockedUsersMenuListener(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.save) {
            activity.unblockUncheckedUsers();
            // True marks the save tap as handled; any other item returns false and is left
            // unconsumed.
            return true;
        }
        return false;
    }
}
