/*
 * Snackbar event listener for the contributors fragment that reacts to one event only: when the
 * snackbar is dismissed because another replaces it, the owner's pending removal is committed; the
 * other callbacks do nothing.
 */
package flipboard.activities;

import com.nispok.snackbar.Snackbar;
import com.nispok.snackbar.listeners.EventListener;

class ContributorsAnimatorListener implements EventListener {

    final MagazineContributorsFragment owner;

    ContributorsAnimatorListener(MagazineContributorsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onShow(Snackbar snackbar) {

    }

    @Override
    public void onShowByReplace(Snackbar snackbar) {

    }

    @Override
    public void onShown(Snackbar snackbar) {

    }

    @Override
    public void onDismiss(Snackbar snackbar) {

    }

    @Override
    public void onDismissByReplace(Snackbar snackbar) {
        this.owner.commitPendingRemoval();
    }

    @Override
    public void onDismissed(Snackbar snackbar) {

    }
}
