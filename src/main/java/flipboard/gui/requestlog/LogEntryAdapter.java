/*
 * Feeds request log entries into a list view, one settings_click_row per entry, showing its URL
 * and, in the footer, how long ago the request started. Rows are reused through a
 * RequestLogFragment.Holder kept in each view's tag.
 */
package flipboard.gui.requestlog;

import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import flipboard.app.R.id;
import flipboard.app.R.layout;

import flipboard.gui.FLStaticTextView;
import flipboard.model.RequestLogEntry;
import flipboard.util.TimeFormatter;

import java.util.List;

class LogEntryAdapter extends BaseAdapter {
    /**
     * Untyped list whose elements getItem casts to RequestLogEntry; any other element type fails
     * with ClassCastException.
     */
    final List entries;
    final RequestLogFragment fragment;

    LogEntryAdapter(RequestLogFragment fragment, List entries) {
        super();
        this.fragment = fragment;
        this.entries = entries;
    }

    @Override
    public int getCount() {
        return entries.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RequestLogFragment.Holder holder;
        View view;
        // Styling is applied only when a row is first inflated; a recycled row keeps it, so only
        // the text changes per position.
        if (convertView == null) {
            view = View.inflate(fragment.getActivity(), layout.settings_click_row, null);
            holder = new RequestLogFragment.Holder();
            view.setTag(holder);
            holder.text = (FLStaticTextView) view.findViewById(id.settings_click_row_text);
            holder.text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            holder.text.setMaxLines(8);
            holder.footer = (FLStaticTextView) view.findViewById(id.settings_click_row_footer);
            holder.footer.setVisibility(View.VISIBLE);
        } else {
            view = convertView;
            holder = (RequestLogFragment.Holder) view.getTag();
        }
        RequestLogEntry entry = getItem(position);
        holder.text.setText(entry.url);
        // Age is measured from startTimeUTC at bind time, so it does not update until the row is
        // bound again.
        holder.footer.setText(TimeFormatter.formatShortAge(fragment.getActivity(), entry.startTimeUTC));
        return view;
    }

    @Override
    public RequestLogEntry getItem(int position) {
        return (RequestLogEntry) entries.get(position);
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }
}
