/*
 * Ends loading for good: marks the load finished, clears the cursor and turns off paging so the
 * adapter drops its loading row, then redraws.
 */
package flipboard.gui.section;

class ResetListRunnable implements Runnable {
    final UserListFragment owner;

    ResetListRunnable(UserListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.loadEnded = true;
        owner.isLoading = false;
        owner.hasMore = false;
        owner.nextPageKey = null;
        owner.adapter.notifyDataSetChanged();
        owner.onItemsChanged();
    }
}
