/*
 * Triggers loading of the next page whenever scrolling brings the trailing loading row into view.
 */
package flipboard.gui.section;

import android.support.v7.widget.RecyclerView;

class ScrollLoadListener extends RecyclerView.OnScrollListener {
    final UserListFragment owner;

    ScrollLoadListener(UserListFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        // the loading row has come into view
        if (owner.layoutManager.findLastVisibleItemPosition() == owner.users.size()) {
            // This fires on every scroll step while that row is visible, so loadMore may be called
            // repeatedly.
            owner.loadMore();
        }
    }
}
