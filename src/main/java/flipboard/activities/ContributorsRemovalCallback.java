/*
 * Snackbar action handler that undoes a pending contributor removal: it clears the owner's
 * pendingRemoval, resets the adapter to the owner's section and refreshes the list.
 */
package flipboard.activities;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.ActionClickListener;

class ContributorsRemovalCallback implements ActionClickListener {

    final MagazineContributorsFragment owner;

    ContributorsRemovalCallback(MagazineContributorsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onActionClicked(Snackbar snackbar) {
        this.owner.pendingRemoval = null;
        this.owner.contributorsAdapter.setSection(this.owner.section);
        this.owner.contributorsAdapter.notifyDataSetChanged();
    }
}
