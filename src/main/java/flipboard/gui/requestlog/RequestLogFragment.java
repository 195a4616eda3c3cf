/*
 * Lists the requests recorded by RequestLogger.INSTANCE, reading them when the view is created and
 * again when the flipboard_api_requests menu item is chosen. showEntries puts the entries into a
 * LogEntryAdapter and attaches click and long-click listeners to the list, building all three anew
 * on each call.
 */
package flipboard.gui.requestlog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import flipboard.app.R.id;
import flipboard.app.R.layout;

import flipboard.activities.LifecycleFragment2;
import flipboard.gui.FLStaticTextView;
import flipboard.io.RequestLogger;
import flipboard.model.RequestLogEntry;

import java.util.ArrayList;
import java.util.List;

public class RequestLogFragment extends LifecycleFragment2 {
    private ListView listView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        listView = (ListView) View.inflate(context, layout.left_drawer_listview, null);
        showEntries(RequestLogger.INSTANCE.readEntries());
        setHasOptionsMenu(true);
        return listView;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == id.flipboard_api_requests) {
            showEntries(RequestLogger.INSTANCE.readEntries());
        }
        // Returns true for every item, including ones it does not handle.
        return true;
    }

    private void showEntries(List<RequestLogEntry> entries2) {
        // A copy, so changes to the list readEntries returned do not reach the adapter and click
        // listener; the long-click listener is given the list as read.
        List<RequestLogEntry> entries = new ArrayList<>(entries2);
        LogEntryAdapter adapter = new LogEntryAdapter(this, entries);
        listView.setAdapter(adapter);
        this.listView.setOnItemClickListener(new LogItemClickListener(this, entries));
        this.listView.setOnItemLongClickListener(new LogItemLongClickListener(this, entries2));
    }

    /**
     * View holder that LogEntryAdapter stores in each row's tag so a reused row skips
     * findViewById.
     */
    static class Holder {
        FLStaticTextView text;
        FLStaticTextView footer;

        Holder() {
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(flipboard.app.R.menu.requests_log, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
}
