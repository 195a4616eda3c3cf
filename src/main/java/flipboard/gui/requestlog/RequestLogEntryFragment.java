/*
 * Detail screen for one request log entry, which LogItemClickListener passes in through setEntry
 * before adding the fragment. Its view is built in code: a padded vertical ScrollView around a
 * HorizontalScrollView around one text view, so long lines can scroll sideways.
 */
package flipboard.gui.requestlog;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import flipboard.app.R.dimen;

import flipboard.activities.LifecycleFragment2;
import flipboard.gui.FLTextView;
import flipboard.model.RequestLogEntry;

public class RequestLogEntryFragment extends LifecycleFragment2 {
    RequestLogEntry entry;

    public void setEntry(RequestLogEntry entry) {
        this.entry = entry;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        int padding = context.getResources().getDimensionPixelSize(dimen.item_space);
        ScrollView scrollView = new ScrollView(context);
        scrollView.setPadding(padding, padding, padding, padding);
        // Stretches the content to at least the viewport's height.
        scrollView.setFillViewport(true);
        HorizontalScrollView scrollView2 = new HorizontalScrollView(context);
        scrollView.addView(scrollView2);
        FLTextView textView = new FLTextView(context);
        textView.setText("Parsing and formatting json...");
        scrollView2.addView(textView);
        // The text view starts with a placeholder and is given, with this fragment, to
        // JsonFormatTask.
        new JsonFormatTask(this, textView).execute(new Void[]{null});
        return scrollView;
    }
}
