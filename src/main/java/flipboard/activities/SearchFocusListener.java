/*
 * Focus handler for the contributors search field. When the field loses focus, it collapses the
 * menu item's action view and clears the query without submitting it. Gaining focus does nothing.
 */
package flipboard.activities;

import android.support.v7.widget.SearchView;
import android.view.MenuItem;
import android.view.View;

class SearchFocusListener implements View.OnFocusChangeListener {

    final MagazineContributorsFragment owner;

    final MenuItem menuItem;

    final SearchView searchView;

    SearchFocusListener(final MagazineContributorsFragment owner, final MenuItem menuItem, final SearchView searchView) {
        super();
        this.owner = owner;
        this.menuItem = menuItem;
        this.searchView = searchView;
    }

    @Override
    public void onFocusChange(final View view, final boolean b) {
        if (!b) {
            this.menuItem.collapseActionView();
            this.searchView.setQuery("", false);
        }
    }
}
