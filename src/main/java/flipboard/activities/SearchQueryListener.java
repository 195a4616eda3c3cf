/*
 * Filters the contributors adapter on every text change, so the list narrows as the user types.
 * Submitting does nothing here, and returning false leaves the submit to the SearchView's default
 * handling.
 */
package flipboard.activities;

import android.support.v7.widget.SearchView;

class SearchQueryListener implements SearchView.OnQueryTextListener {

    final MagazineContributorsFragment owner;

    SearchQueryListener(final MagazineContributorsFragment owner) {
        super();
        this.owner = owner;
    }

    @Override
    public boolean onQueryTextChange(final String s) {
        this.owner.contributorsAdapter.getFilter().filter(s);
        return true;
    }

    @Override
    public boolean onQueryTextSubmit(final String s) {
        return false;
    }
}
