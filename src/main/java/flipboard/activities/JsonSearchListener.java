package flipboard.activities;

import android.support.v7.widget.SearchView;

import java.util.Locale;

/**
 * Highlights every match of the typed text in the JSON shown by the explorer.
 */
class JsonSearchListener implements SearchView.OnQueryTextListener {
    final JsonExplorerActivity activity;

    JsonSearchListener(JsonExplorerActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        return onQueryTextChange(query);
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // highlightMatches folds the JSON to lowercase, so the query is folded the same way.
        String json = activity.jsonView.getText().toString();
        activity.jsonView.setText(JsonExplorerActivity.highlightMatches(query.toLowerCase(Locale.ROOT), json));
        return true;
    }
}
