package sdk.core.util;

import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Pattern;

/**
 * Stand-in for the support SDK's link helper (the SDK is not served): Android's Linkify finds the
 * links, and each found link is made to report its URL to the given listener instead of opening it.
 */
public final class LinkUtils {
    private LinkUtils() {
    }

    public interface LinkClickListener {
        void onLinkClicked(String url);
    }

    public static void addLinks(TextView textView, int mask, LinkClickListener listener) {
        Linkify.addLinks(textView, mask);
        sendClicksTo(textView, listener);
    }

    public static void addPatternLinks(TextView textView, Pattern pattern, String scheme, Linkify.MatchFilter matchFilter,
                                       Linkify.TransformFilter transformFilter, LinkClickListener listener) {
        Linkify.addLinks(textView, pattern, scheme, matchFilter, transformFilter);
        sendClicksTo(textView, listener);
    }

    private static void sendClicksTo(TextView textView, final LinkClickListener listener) {
        if (!(textView.getText() instanceof Spannable)) {
            return;
        }
        Spannable text = (Spannable) textView.getText();
        for (URLSpan span : text.getSpans(0, text.length(), URLSpan.class)) {
            final String url = span.getURL();
            int start = text.getSpanStart(span);
            int end = text.getSpanEnd(span);
            text.removeSpan(span);
            text.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (listener != null) {
                        listener.onLinkClicked(url);
                    }
                }
            }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
