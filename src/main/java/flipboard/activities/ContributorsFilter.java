/*
 * Filters a contributors adapter's full item list by author name through Android's Filter
 * machinery: performFiltering builds the list of matches, and publishResults copies it into the
 * adapter's visible list and refreshes the view.
 */
package flipboard.activities;

import android.widget.Filter;

import flipboard.model.Commentary;

import java.util.ArrayList;
import java.util.List;

class ContributorsFilter extends Filter {
    final MagazineContributorsFragment.ContributorsAdapter adapter;

    ContributorsFilter(MagazineContributorsFragment.ContributorsAdapter adapter) {
        this.adapter = adapter;
    }

    private List<Commentary> filterByName(CharSequence constraint) {
        // An empty constraint returns the full list itself rather than a copy, so every item
        // becomes visible.
        if (constraint.length() == 0) {
            return adapter.allItems;
        }

        // Matching is partial and case-insensitive, so the constraint "ann" keeps an author shown
        // as "Joanne Smith".
        List<Commentary> newFilteredItems = new ArrayList<>();
        for (Commentary item : adapter.allItems) {
            // A substring test against the lowercased display name; the constraint is lowercased
            // the same way.
            if (item.authorDisplayName.toLowerCase().contains(constraint.toString().toLowerCase())) {
                newFilteredItems.add(item);
            }
        }
        return newFilteredItems;
    }

    @Override
    protected FilterResults performFiltering(CharSequence constraint) {
        List<Commentary> filtered = filterByName(constraint);
        FilterResults filterResults = new FilterResults();
        filterResults.values = filtered;
        filterResults.count = filtered.size();
        return filterResults;
    }

    @Override
    protected void publishResults(CharSequence constraint, FilterResults results) {
        // Clearing and then adding replaces the contents in place, so the adapter keeps the same
        // visible list instance.
        adapter.visibleItems.clear();
        adapter.visibleItems.addAll((List<Commentary>) results.values);
        adapter.notifyDataSetChanged();
    }
}
