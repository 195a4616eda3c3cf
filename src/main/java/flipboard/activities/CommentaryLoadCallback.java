/*
 * Snackbar action handler that removes one contributor entry from MagazineContributorsFragment's
 * list. It records the commentary as the fragment's pendingRemoval, drops it from the adapter and
 * refreshes the list. The undo snackbar is shown only after pendingRemoval is set.
 */
package flipboard.activities;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

import flipboard.model.Commentary;

class CommentaryLoadCallback implements ActionClickListener {

    final MagazineContributorsFragment owner;

    final Commentary commentary;

    CommentaryLoadCallback(final MagazineContributorsFragment owner, final Commentary commentary) {
        super();
        this.owner = owner;
        this.commentary = commentary;
    }

    @Override
    public void onActionClicked(final Snackbar snackbar) {
        this.owner.pendingRemoval = this.commentary;
        this.owner.contributorsAdapter.remove(this.owner.pendingRemoval);
        this.owner.contributorsAdapter.notifyDataSetChanged();
        this.owner.showRemoveUndoSnackbar();
    }
}
