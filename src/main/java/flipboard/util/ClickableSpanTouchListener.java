/*
 * Touch handler for an FLTextView that maps the touch point to a character offset and fires the
 * ClickableSpan found there. Both the down and the up over a span are consumed, so the view keeps
 * receiving the gesture. The click itself fires only on the up, and touches away from a span
 * return false so they pass through.
 */
package flipboard.util;

import android.text.Layout;
import android.text.Spannable;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;

import flipboard.gui.FLTextView;

final class ClickableSpanTouchListener implements View.OnTouchListener {
    ClickableSpanTouchListener() {
    }

    @Override
    public boolean onTouch(View widget, MotionEvent event) {
        FLTextView textView = (FLTextView) widget;
        CharSequence text = textView.getText();
        // The view's text is wrapped in a new Spannable only so that spans can be queried at an
        // offset.
        Spannable buffer = Spannable.Factory.getInstance().newSpannable(text);
        int action = event.getAction();
        boolean handled = false;
        // 1 is MotionEvent.ACTION_UP and 0 is ACTION_DOWN. Moves and cancels are never handled.
        if (action == 1 || action == 0) {
            int x2 = (int) event.getX();
            int y2 = (int) event.getY();
            // If reading the padding throws, the crash is reported and the unpadded coordinates
            // are used.
            try {
                x2 -= textView.getTotalPaddingLeft();
                y2 -= textView.getTotalPaddingTop();
            } catch (Exception e) {
                CrashReporter.reportCrash(e, null);
            }
            // Adding the scroll offsets turns view coordinates into layout coordinates, so
            // scrolled text still resolves to the right character.
            int x3 = x2 + textView.getScrollX();
            int y3 = y2 + textView.getScrollY();
            Layout layout = textView.getLayout();
            if (layout != null) {
                int off = layout.getOffsetForHorizontal(layout.getLineForVertical(y3), x3);
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);
                if (link.length != 0) {
                    // A down only claims the gesture. The click runs on the matching up, and only
                    // the first span at the offset is used.
                    if (action == 1) {
                        link[0].onClick(textView);
                    }
                    handled = true;
                }
            }
        }
        return handled;
    }
}
