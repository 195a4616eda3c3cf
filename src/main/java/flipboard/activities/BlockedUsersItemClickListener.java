package flipboard.activities;

import android.view.View;
import android.widget.AdapterView;

class BlockedUsersItemClickListener implements AdapterView.OnItemClickListener {
    final ManageBlockedUsersActivity activity;

    BlockedUsersItemClickListener(ManageBlockedUsersActivity activity) {
        this.activity = activity;
    }

    /**
     * A tap on any row only updates the activity's save menu item. The tapped position is not read.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
        activity.updateSaveMenuItem();
    }
}
