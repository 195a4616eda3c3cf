/*
 * On a long press, copies the URL of the request log entry at that position to the clipboard and
 * confirms with a short toast.
 */
package flipboard.gui.requestlog;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import app.ui.ActivityUtils;

import flipboard.model.RequestLogEntry;

import java.util.List;

class LogItemLongClickListener implements AdapterView.OnItemLongClickListener {
    final List entries;
    final RequestLogFragment fragment;

    LogItemLongClickListener(RequestLogFragment fragment, List entries) {
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public boolean onItemLongClick(AdapterView parent, View view, int position, long id) {
        RequestLogEntry entry = (RequestLogEntry) this.entries.get(position);
        ActivityUtils.copyToClipboard(fragment.getActivity(), entry.url);
        Toast.makeText(fragment.getActivity(), "URL copied to clipboard.", Toast.LENGTH_SHORT).show();
        // Returning true consumes the long press, so no item click follows it.
        return true;
    }
}
