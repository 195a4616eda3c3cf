/*
 * Sorts muted authors with compareToIgnoreCase on display names, so "alice" and "Alice" compare
 * equal and "bob" sorts after both.
 */
package flipboard.activities;

import java.util.Comparator;

/**
 * Orders muted authors by display name, ignoring case.
 */
class AuthorComparator implements Comparator<MuteActivity.MuteListAdapter.Author> {
    final MuteActivity.MuteListAdapter adapter;

    AuthorComparator(MuteActivity.MuteListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int compare(MuteActivity.MuteListAdapter.Author first, MuteActivity.MuteListAdapter.Author second) {
        return first.getDisplayName().compareToIgnoreCase(second.getDisplayName());
    }
}
