/*
 * Builds and adjusts styled text for TextViews. It turns plain strings into spannables with URL
 * links and section links, appends styled or clickable runs to builders, and fits text to a width
 * or a line count. The linkify methods pass a color from linkifyText through linkifyTextWithColor
 * to linkifySpannable, which marks every web URL first and then each section link found in the
 * text, giving both a typeface span. The measuring and shrinking helpers read the view's own
 * Paint, so they reflect its current size and typeface.
 */
package flipboard.util;

import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.text.method.TransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.util.Patterns;
import android.util.TypedValue;
import android.widget.TextView;

import flipboard.app.R;

import flipboard.model.Ad;
import flipboard.model.FeedItem;
import flipboard.model.FeedSectionLink;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;

import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;

public class TextHelper {

    public static CharSequence authorDisplayText(final FeedItem item, Section section, String usageAction) {
        final FeedSectionLink authorSectionLink = item.getAuthorSectionLink();
        // The name is linked only when the item has an author section link whose remote id does
        // not contain the current section's id. In every other case, the plain display name is
        // returned.
        if (authorSectionLink != null && !authorSectionLink.remoteid.contains(section.getRemoteId())) {
            return linkifyText(item.getAuthorDisplayName(), Collections.singletonList(authorSectionLink), section, null, usageAction);
        }
        return item.getAuthorDisplayName();
    }

    public static void installTouchListener(TextView textView) {
        // Replaces any touch listener already set on the view.
        textView.setOnTouchListener(new ClickableSpanTouchListener());
    }

    /**
     * Bolds or italicizes the first occurrence of {@code text} in a {@link SpannableStringBuilder} based on the
     * style of the specified typeface.
     */
    public static SpannableStringBuilder applyStyleToSubstring(SpannableStringBuilder span, String
            text, Typeface style) {
        // Only the first occurrence is styled, and the builder is unchanged when the text is
        // absent. The span is added in place, so the returned builder is the same object that was
        // passed in.
        int index = span.toString().indexOf(text);
        if (index != -1) {
            span.setSpan(new StyleSpan(style.getStyle()), index, index + text.length(), 0);
        }

        return span;
    }

    public static CharSequence linkifyText(String text, List<FeedSectionLink> links, Section section, Ad ad, String usageAction) {
        // Uses gray40 as the link color and the app's default typeface.
        return linkifyTextWithColor(text, links, section, ad, usageAction, ContextCompat.getColor(FlipboardManager.getInstance().getAppContext(), R.color.gray40), null);
    }

    public static CharSequence linkifyTextWithColorFlag(String text, List<FeedSectionLink> links, Section section, Ad ad, String usageAction, boolean isTextColorWhite, Typeface typeface) {
        // Chooses white or gray40 as the link color. The typeface passes straight through, and
        // null means the app default.
        int colorValue = isTextColorWhite ? R.color.white : R.color.gray40;
        return linkifyTextWithColor(text, links, section, ad, usageAction, ContextCompat.getColor(FlipboardManager.getInstance().getAppContext(), colorValue), typeface);
    }

    public static CharSequence linkifyTextWithColor(String text, List<FeedSectionLink> links, Section section, Ad ad, String usageAction, int color, Typeface typeface) {
        // Null text gives an empty string instead of a spannable.
        if (text == null) {
            return "";
        }
        // URL auto-linking is always on through this entry point.
        final boolean autolink = true;
        SpannableString spannable = new SpannableString(text);
        CharSequence spannable1 = linkifySpannable(spannable, links, section, ad, usageAction, color, autolink, typeface);
        return spannable1;
    }

    public static CharSequence linkifySpannable(SpannableString spannable, List<FeedSectionLink> links, Section section, Ad ad, String usageAction, int color, boolean autolink, Typeface typeface) {
        if (spannable == null) {
            return "";
        }

        //Default typeface for our app.
        FlipboardManager flipboardManager = FlipboardManager.getInstance();
        // A null typeface falls back to the manager's medium typeface for every linked run.
        Typeface defaultTypeface = typeface != null ? typeface : flipboardManager.getMedium2();

        String text = spannable.toString();
        if (autolink) {
            // Each web URL found in the text gets a colored link span and a typeface span over the
            // same range.
            Matcher urlBlob = Patterns.WEB_URL.matcher(text);
            while (urlBlob.find()) {
                String url = urlBlob.group();
                int start = urlBlob.start();
                int end = urlBlob.end();
                spannable.setSpan(new FLURLSpan(url, color), start, end, 0);
                spannable.setSpan(new CustomTypefaceSpan(defaultTypeface), start, end, 0);
            }
        }

        if (links != null) {
            for (FeedSectionLink link : links) {
                if (link.referringText != null || link.title != null) {
                    // referringText takes priority over title as the text to search for. Only its
                    // first occurrence is linked, and a link whose text is not found (indexOf
                    // gives -1) is skipped.
                    int start = 0;
                    int length = 0;
                    if (link.referringText != null) {
                        start = text.indexOf(link.referringText);
                        length = link.referringText.length();
                    } else if (link.title != null) {
                        start = text.indexOf(link.title);
                        length = link.title.length();
                    }

                    if (start >= 0) {
                        // The link's own color is used unless it is 0, in which case the passed
                        // color is used.
                        ClickableSpan linkSpan = new SectionLinkSpan(link.linkColor != 0 ? link.linkColor : color, flipboardManager, usageAction, link, ad, section);
                        spannable.setSpan(linkSpan, start, start + length, 0);
                        //Set the custom typeface to section links too.
                        spannable.setSpan(new CustomTypefaceSpan(defaultTypeface), start, start + length, 0);
                    }
                }
            }
        }
        // Spans are set on the passed spannable, so the caller's object is modified and then
        // returned.
        return spannable;
    }

    public static void ellipsizeToLines(TextView textView, int maxLines) {
        CharSequence text = textView.getText();
        // Acts only on SpannedString text, and only after layout, because it reads the line count
        // and the layout.
        if (!(text instanceof SpannedString)) {
            return;
        }
        SpannedString spanned = (SpannedString) text;

        if (textView.getLineCount() > maxLines) {
            // Keeps the text up to the visible end of the last allowed line, drops three more
            // characters, and appends an ellipsis. For example, with maxLines 2 and the second
            // line ending visibly at 80, characters 0 to 76 are kept. The concatenation produces a
            // plain String, so the spans are not carried over.
            text = spanned.subSequence(0, textView.getLayout().getLineVisibleEnd(maxLines - 1) - 3);
            CharSequence ellipsizedString = text + "\u2026";
            textView.setText(ellipsizedString);
        }
    }

    public static boolean fitsWithinLines(double charsPerEm, int availableWidth, int availableHeight, int textLength, int maxLines, int fontSize, float lineSpacing) {
        // Characters per line is availableWidth*charsPerEm/fontSize, truncated to an int, and
        // lines is the ceiling of textLength divided by that. For example, width 300, charsPerEm
        // 1.5 and font size 15 give 30 characters per line, so 95 characters need 4 lines.
        int lineCount = (int) Math.ceil((float) textLength / (int) (availableWidth * charsPerEm / (double) fontSize));
        if (lineCount > maxLines) {
            return false;
        }
        // Each line takes fontSize plus lineSpacing. For example, 4 lines at size 15 with spacing
        // 3 need 72 pixels.
        return lineCount * (fontSize + lineSpacing) <= availableHeight;
    }

    /**
     * Returns the width of the specified {@code text} as it would be rendered in the given {@link TextView},
     * after applying the view's transformation method.
     */
    public static float measureTextWidth(TextView textView, CharSequence text) {
        if (text == null) {
            return 0;
        }

        TransformationMethod transformationMethod = textView.getTransformationMethod();
        if (transformationMethod != null) {
            // Applying the view's transformation first (all caps, for example) makes the width
            // match what is actually displayed.
            text = transformationMethod.getTransformation(text, textView);
        }

        Paint paint = textView.getPaint();
        return paint.measureText(text.toString());
    }

    /**
     * Reduces cumulatively the font size of the specified {@code textView} until the specified {@code text} fits
     * {@code maxWidthInPixels} or the size reaches {@code minSizeInPixels}.
     */
    public static void shrinkTextToFit(TextView textView, String text, int maxWidthInPixels, int minSizeInPixels, float shrinkIncrement) {
        Paint paint = textView.getPaint();
        float textWidth = paint.measureText(text);
        if (textWidth > maxWidthInPixels) {
            // setTextSize updates the view's Paint, so the next measurement uses the new size.
            // Each step shrinks by one increment, clamped at the minimum, and shrinking stops at
            // the minimum even if the text still overflows. For example, size 40, increment 4 and
            // minimum 30 go 36, 32, 30, then stop.
            float nextTextSize = Math.max(minSizeInPixels, textView.getTextSize() - shrinkIncrement);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, nextTextSize);
            if (nextTextSize > minSizeInPixels) {
                shrinkTextToFit(textView, text, maxWidthInPixels, minSizeInPixels, shrinkIncrement);
            }
        }
    }

    public static void enableLinkMovement(TextView tv) {
        MovementMethod movementMethod = tv.getMovementMethod();
        // Installs the shared LinkMovementMethod only when some other method (or none) is set and
        // the view's links are clickable.
        if (movementMethod == null || !(movementMethod instanceof LinkMovementMethod)) {
            if (tv.getLinksClickable()) {
                tv.setMovementMethod(LinkMovementMethod.getInstance());
            }
        }
    }

    public static SpannableStringBuilder appendClickableSpan(SpannableStringBuilder spannableStringBuilder, String text, ClickableSpan clickableSpan) {
        int spanIndexStart = spannableStringBuilder.length();
        spannableStringBuilder.append(text);
        int end = spanIndexStart + text.length();
        // The span covers exactly the appended text. INCLUSIVE_EXCLUSIVE means text inserted later
        // at the span's start joins it, but text appended at its end does not.
        spannableStringBuilder.setSpan(clickableSpan, spanIndexStart, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    public static SpannableStringBuilder appendTypefaceText(SpannableStringBuilder spannableStringBuilder, String text, Typeface typeface) {
        int spanIndexStart = spannableStringBuilder.length();
        spannableStringBuilder.append(text);
        int spanIndexEnd = spanIndexStart + text.length();
        // Same pattern as appendClickableSpan, with a typeface span.
        spannableStringBuilder.setSpan(new CustomTypefaceSpan(typeface), spanIndexStart, spanIndexEnd, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    public static SpannableStringBuilder appendColoredText(SpannableStringBuilder spannableStringBuilder, String text, int color) {
        int spanIndexStart = spannableStringBuilder.length();
        spannableStringBuilder.append(text);
        int end = spanIndexStart + text.length();
        // Same pattern as appendClickableSpan, with a foreground color span.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(color), spanIndexStart, end, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * Lets callers recolor a link span after it has been created.
     */
    public interface FLLinkSpan {
        void setLinkColor(int color);
    }

    /**
     * Base class for clickable spans that keep a changeable link color. It only stores the color;
     * getLinkColor exposes it for drawing.
     */
    public static abstract class FLClickableSpan extends ClickableSpan implements FLLinkSpan {
        private int linkColor;

        public FLClickableSpan(int linkColor) {
            this.linkColor = linkColor;
        }

        @Override
        public void setLinkColor(int linkColor) {
            this.linkColor = linkColor;
        }

        public int getLinkColor() {
            return linkColor;
        }
    }

    /**
     * URL span that carries its own color, which setLinkColor can change later.
     */
    public static class FLURLSpan extends URLSpan implements FLLinkSpan {

        private int linkColor;

        public FLURLSpan(String url, int linkColor) {
            super(url);
            this.linkColor = linkColor;
        }

        @Override
        public void setLinkColor(int linkColor) {
            this.linkColor = linkColor;
        }

        @Override
        public String getURL() {
            String originalUrl = super.getURL();
            //Fix links in articles that might be missing the scheme so they can be opened correctly.
            if (TextUtils.isEmpty(Uri.parse(originalUrl).getScheme())) {
                return "https://" + originalUrl;
            }

            return originalUrl;
        }

        /**
         * Draws the link text in its link color.
         *
         * @param ds TextPaint
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            // Only the color is set, so no underline is drawn for the link.
            ds.setColor(linkColor);
        }
    }
}
