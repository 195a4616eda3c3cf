/*
 * Opens a detail view for a tapped request log entry. The entry at the tapped position goes into a
 * new RequestLogEntryFragment, which replaces the contents of fragment_container in a back-stacked
 * transaction, so Back returns to the list.
 */
package flipboard.gui.requestlog;

import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.AdapterView;

import flipboard.app.R.id;

import flipboard.model.RequestLogEntry;

import java.util.List;

class LogItemClickListener implements AdapterView.OnItemClickListener {
    final List entries;
    final RequestLogFragment fragment;

    LogItemClickListener(RequestLogFragment fragment, List entries) {
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long rowId) {
        // Position indexes this list, so it must hold the entries in the adapter's order.
        RequestLogEntry entry = (RequestLogEntry) this.entries.get(position);
        RequestLogEntryFragment fragment = new RequestLogEntryFragment();
        fragment.setEntry(entry);
        FragmentTransaction transaction = this.fragment.getFragmentManager().beginTransaction().replace(id.fragment_container, fragment);
        transaction.addToBackStack("single log entry");
        transaction.commit();
    }
}
