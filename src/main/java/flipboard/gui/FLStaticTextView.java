/*
 * A custom Android View that lays out and draws plain text itself rather than through the
 * platform's text layout. Text is filtered into a char array by copyFilteredChars, measured per
 * character and broken by layoutText into Segment runs, each with its own x and baseline; onDraw
 * replays those runs. For any non-exact spec, onMeasure runs layoutText and takes the width from
 * the widest line and the height from the line count. layoutText caches on the full width and
 * height, so a draw at the measured size reuses the runs. Setters that change the text, the
 * blocked corner or the line cap clear _segments so the next pass rebuilds them.
 */
package flipboard.gui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import flipboard.app.R;
import app.ui.ActivityUtils;
import app.ui.StringFormatter;
import app.ui.StringUtil;
import app.ui.text.TextHost;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipLogger;
import flipboard.util.FlipboardUtils;

import java.util.ArrayList;
import java.util.List;

public class FLStaticTextView extends View implements TextHost, FLTextView2 {
    /**
     * When enabled, onDraw paints a debug overlay, and layoutText logs its steps and runs
     * verifySegments after an ellipsis.
     */
    private static final FlipLogger textLog = FlipLogger.getLogger("text");
    /**
     * When enabled, onMeasure counts its calls in _measureCount and adds its elapsed nanoseconds
     * to _totalMeasureNano.
     */
    private static final FlipLogger measureLog = FlipLogger.getLogger("measure");
    /**
     * Filled by Paint.getTextWidths with one width per filtered char, so charWidths[i] is the
     * advance of _text[i]. It is static, so all instances share it and each layoutText pass
     * overwrites it. Its length caps how many filtered chars a layout handles, because layoutText
     * clamps nchars to it.
     */
    private static final float[] charWidths = new float[8192];

    /**
     * Set when the text or the blocked area changes, so that measureContent re-runs layoutText
     * even when the spec size matches the cached one; measureContent clears it after that layout.
     */
    private boolean _layoutDirty;
    /**
     * When true, Segment.draw places runs from the right edge, measureSegment measures with the
     * paint, no ellipsis segment is added, and setRtlAlignment turns justification off.
     */
    boolean _rtl;
    final Paint _paint;
    /**
     * With _blockType, this marks a rectangle on the right; lines that overlap its vertical span
     * are limited to _blockTextWidth minus the left padding.
     */
    private int _blockTextWidth;
    private int _blockTextHeight;
    /**
     * Gap from the font metrics added between lines, so the distance from one baseline to the next
     * is _scaledFontH + leading.
     */
    public float leading;
    /**
     * Filtered copy of _s; only the first nchars entries from the latest layout hold live text,
     * and Segment start and end index into it. It only ever grows.
     */
    char[] _text;
    private int _textColor;
    private float _lineSpacingMultiplier = 1.0f;
    /**
     * _h times the line spacing multiplier: the height of one line box without leading.
     */
    private float _scaledFontH;
    /**
     * Fixed line count from android:lines; when it is positive, measureContent sizes the height
     * for that many lines.
     */
    private int _lines;
    private int _measureCount;
    private long _totalMeasureNano;
    /**
     * Runs from the last layoutText in draw order; null means the next layoutText must rebuild
     * even at the cached size.
     */
    private List<Segment> _segments;
    /**
     * Cached width of a space; zero marks the space, hyphen and ellipsis widths as stale, so
     * layoutText reads all three again.
     */
    private float _spaceWidth;
    /**
     * Unscaled font height, bottom minus top of the font metrics.
     */
    private float _h;
    /**
     * Full size, padding included, of the last layoutText; together with _layoutHeight it is the
     * cache key.
     */
    private int _layoutWidth;
    private int _layoutHeight;
    private CharSequence _s;
    private boolean _justify;
    /**
     * Widest line extent, in content coordinates, from the last layout; measureContent adds
     * padding to it to get a wrap-content width.
     */
    private float _measuredWidth;
    /**
     * Zero means no cap, and a negative value makes layoutText place nothing.
     */
    private int _maxLines;
    private int _minLines;
    /**
     * Lines placed by the last layout; zero when layoutText left early.
     */
    private int _lineCount;
    private float _ellipsisWidth;
    private float _hyphenWidth;
    private int _textSize;

    private void ensureLayout() {
    }

    /**
     * Decides whether a line may break between two adjacent non-space chars inside a word. The
     * checks run in order and the first match wins: a next char from the first list may not start
     * a line; a prev char from the second list may not end one; a prev char from the third list
     * allows a break; a char from 0x4e00–0x9faf on either side allows one; crossing into or out of
     * 0x3040–0x309f or 0x31f0–0x31ff allows one. Otherwise there is no break. Example: prev '-'
     * and next 'a' give true, but prev '-' and next ')' give false, because the first switch wins.
     */
    private boolean canBreakBetween(char prev, char next) {
        switch (next) {
            case ' ':
            case '!':
            case '%':
            case ')':
            case ',':
            case '.':
            case ':':
            case ';':
            case '>':
            case '?':
            case ']':
            case '}':
            case '\u00a2':
            case '\u00a8':
            case '\u00b0':
            case '\u00b7':
            case '\u00bb':
            case '\u02c7':
            case '\u02c9':
            case '\u2015':
            case '\u2016':
            case '\u2019':
            case '\u201d':
            case '\u201e':
            case '\u201f':
            case '\u2020':
            case '\u2021':
            case '\u203a':
            case '\u2103':
            case '\u2236':
            case '\u3001':
            case '\u3002':
            case '\u3003':
            case '\u3006':
            case '\u3009':
            case '\u300b':
            case '\u300c':
            case '\u300d':
            case '\u300e':
            case '\u300f':
            case '\u3011':
            case '\u3015':
            case '\u3017':
            case '\u3019':
            case '\u301e':
            case '\u301f':
            case '\ufe35':
            case '\ufe39':
            case '\ufe3d':
            case '\ufe3f':
            case '\ufe43':
            case '\ufe58':
            case '\ufe5a':
            case '\ufe5c':
            case '\uff01':
            case '\uff02': // "
            case '\uff05': // %
            case '\uff07': // '
            case '\uff09': // )
            case '\uff0c': // ,
            case '\uff0e': // .
            case '\uff1a': // :
            case '\uff1b': // ;
            case '\uff1f': // ?
            case '\uff3d': // ]
            case '\uff40': // `
            case '\uff5c': // backslash
            case '\uff5d': // }
            case '\uff5e': // ~
            case '\uff60':
                return false;
        }

        // Reached only when next did not forbid the break.
        switch (prev) {
            case '$':
            case '(':
            case '*':
            case ',':
            case '[':
            case '\u00a3':
            case '\u00a5':
            case '\u00ab':
            case '\u00b7':
            case '\u2018':
            case '\u201c':
            case '\u3008':
            case '\u300a':
            case '\u300c':
            case '\u300e':
            case '\u3010':
            case '\u3014':
            case '\u3016':
            case '\u3018':
            case '\u301d':
            case '\ufe57':
            case '\ufe59':
            case '\ufe5b':
            case '\uff04':
            case '\uff08':
            case '\uff0e':
            case '\uff3b':
            case '\uff5b':
            case '\uff5f':
            case '\uffe1':
            case '\uffe5':
                return false;
        }

        // A break after these chars is allowed once neither earlier switch said no.
        switch (prev) {
            case '-':
            case '\u00b7':
            case '\u3001':
            case '\u3002':
            case '\u3009':
            case '\u300b':
            case '\u3011':
            case '\uff02': // "
            case '\uff07': // '
            case '\uff09': // )
            case '\uff0c': // ,
            case '\uff0e': // .
            case '\uff1f': // ?
            case '\uff5d': // }
                return true;
            default:
                break;
        }

        if (prev >= 0x4e00 && prev <= 0x9faf) {
            return true;
        }

        if (next >= 0x4e00 && next <= 0x9faf) {
            return true;
        }

        // Only one of these four branches runs. For example, two chars that are both in
        // 0x3040–0x309f give no break here and fall through to false.
        if (prev >= 0x3040 && prev <= 0x309f) {
            if (next < 0x3040 || next > 0x309f) {
                return true;
            }
        } else if (next >= 0x3040 && next <= 0x309f) {
            if (prev < 0x3040 || prev > 0x309f) {
                return true;
            }
        } else if (prev >= 0x31f0 && prev <= 0x31ff) {
            if (next < 0x31f0 || next > 0x31ff) {
                return true;
            }
        } else if (next >= 0x31f0 && next <= 0x31ff) {
            if (prev < 0x31f0 || prev > 0x31ff) {
                return true;
            }
        }

        return false;
    }

    /**
     * Copies s[start,end) into out and compacts it in place, returning the filtered length.
     * Because each kept code point writes no more chars than it consumed, the write index n never
     * passes the read index i. CRLF becomes one newline and a lone CR becomes a newline. Soft
     * hyphens are kept only when hyphenate is set, and zero-width and no-break spaces are kept.
     * Other space chars collapse into one ' ', and are dropped at the start and after another
     * space. Control and private-use chars are dropped, and all other chars pass through. Example:
     * "a  b\r\nc" gives "a b\nc" and returns 5.
     */
    private static int copyFilteredChars(CharSequence s, int start, int end, char[] out, int maxLines, boolean hyphenate) {
        TextUtils.getChars(s, start, end, out, 0);

        int n = 0;
        int lines = 0;
        for (int i = 0; i < end; ) {
            int c = Character.codePointAt(out, i, end);
            i += Character.charCount(c);
            // The CR is skipped when a LF follows, so the LF alone records the line break.
            if (c == '\r') {
                if (i < end && out[i] == '\n') {
                    continue;
                }
                c = '\n';
            } else if (c != '\n' && (c <= ' ' || c >= 0x7f)) {
                if (c == 0xad) { // soft hyphen
                    if (!hyphenate) {
                        continue;
                    }
                } else if (c == 0x200b // zero width space
                        || c == 0x00a0) { // non-breaking space
                    // kept as is
                } else if (Character.isSpaceChar(c)) {
                    if (n == 0 || Character.isSpaceChar(out[n - 1])) {
                        continue;
                    }
                    c = ' ';
                } else if (Character.isISOControl(c) || Character.getType(c) == Character.PRIVATE_USE) {
                    continue;
                }
            }
            // Counting newlines makes the copy stop at the maxLines-th one; with maxLines 2, the
            // text ends before the second newline and later lines never reach layout. A space
            // before a newline is removed.
            if (c == '\n') {
                lines++;
                if (maxLines > 0 && lines >= maxLines) {
                    break;
                }
                if (n > 0 && out[n - 1] == ' ') {
                    n--;
                }
            }
            n += Character.toChars(c, out, n);
        }
        // trim trailing whitespace
        while (n > 0 && Character.isSpaceChar(out[n - 1])) {
            --n;
        }
        return n;
    }

    /**
     * A run of _text[start,end) drawn with its baseline at the given y. Its x is measured from the
     * left edge in LTR and from the right edge in RTL. endsWithSpace marks a run followed by a
     * space and counts as a gap for justification.
     */
    class Segment {
        int start;
        int end;
        boolean endsWithSpace;
        float x;
        float baseline;
        float width;

        Segment(int start, int end, float x, float baseline, float width) {
            this.start = start;
            this.end = end;
            this.x = x;
            this.baseline = baseline;
            this.width = width;
        }

        /**
         * In RTL, width is measured again and the run is drawn at getWidth() - width - x, which
         * mirrors its LTR position; onDraw has already shifted the canvas left by the right
         * padding.
         */
        void draw(Canvas canvas) {
            if (_rtl) {
                width = _paint.measureText(new String(_text, start, end - start));
                canvas.drawText(_text, start, end - start, getWidth() - width - x, baseline, _paint);
            } else {
                canvas.drawText(_text, start, end - start, x, baseline, _paint);
            }
        }

        @Override
        public String toString() {
            return StringFormatter.format("%d-%d,%f,%f,%f,%s%s",
                    start, end, x, baseline, width, endsWithSpace ? "#," : "", getText3());
        }

        /**
         * Returns the run's chars as a String, for toString and verifySegments.
         */
        String getText3() {
            return new String(FLStaticTextView.this._text, start, end - start);
        }
    }

    /**
     * A run that draws its own string, the hyphen or the ellipsis, instead of a slice of _text. It
     * is drawn at x with no RTL mirroring.
     */
    class FixedSegment extends Segment {
        final String text;

        FixedSegment(String text, float x, float baseline, float width) {
            super(0, text.length(), x, baseline, width);
            this.text = text;
        }

        @Override
        void draw(Canvas canvas) {
            canvas.drawText(text, x, baseline, _paint);
        }

        @Override
        public String toString() {
            return StringFormatter.format("%f,%f,%s", x, baseline, text);
        }

        @Override
        String getText3() {
            return text;
        }
    }

    public FLStaticTextView(Context context) {
        this(context, null);
    }

    public FLStaticTextView(Context context, AttributeSet attrs) {
        this(context, attrs, R.style.FLStaticTextView);
    }

    /**
     * Reads the view's attributes, then sets up the paint's typeface, size, color and optional
     * shadow. Attributes are handled one at a time, and the defaults declared below apply to any
     * that are absent.
     */
    public FLStaticTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Resources.Theme theme = context.getTheme();

        _paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        _s = "";
        ActivityUtils.applyFontDefaults(context, _paint);

        // get style attrs
        int flStyle;
        int androidStyle;
        if (defStyle != 0) {
            flStyle = R.style.FLStaticTextView;
            androidStyle = defStyle;
        } else {
            flStyle = defStyle;
            androidStyle = R.style.FLStaticTextView;
        }
        TypedArray a = theme.obtainStyledAttributes(attrs, R.styleable.FLStaticTextView, flStyle, androidStyle);
        String weight = null;
        int linesAttr = 0;
        int maxLinesAttr = 0;
        int minLinesAttr = 0;
        int textSize = 14;
        int textColor = 0xFF000000;
        int shadowColor = 0;
        float shadowRadius = 2;
        float shadowDx = 0;
        float shadowDy = 0;
        // getIndexCount and getIndex visit only the attributes that were actually given, so unset
        // ones keep the defaults above.
        for (int i = 0, n = a.getIndexCount(); i < n; ++i) {
            int attr = a.getIndex(i);
            if (attr == R.styleable.FLStaticTextView_android_lines) {
                linesAttr = a.getInt(attr, 0);
            } else if (attr == R.styleable.FLStaticTextView_android_maxLines) {
                maxLinesAttr = a.getInt(attr, 0);
            } else if (attr == R.styleable.FLStaticTextView_android_minLines) {
                minLinesAttr = a.getInt(attr, 0);
            } else if (attr == R.styleable.FLStaticTextView_android_text) {
                _s = a.getText(attr);
                setContentDescription(_s);
            } else if (attr == R.styleable.FLStaticTextView_android_textSize) {
                // getDimensionPixelSize converts to pixels, and setTextSize on the paint below
                // uses that pixel value directly.
                textSize = a.getDimensionPixelSize(attr, textSize);
            } else if (attr == R.styleable.FLStaticTextView_fontweight) {
                weight = a.getString(attr);
            } else if (attr == R.styleable.FLStaticTextView_justification) {
                String justification = a.getString(attr);
                if ("full".equals(justification)) {
                    _justify = true;
                }
            } else if (attr == R.styleable.FLStaticTextView_android_lineSpacingMultiplier) {
                _lineSpacingMultiplier = a.getFloat(attr, 1f);
            } else if (attr == R.styleable.FLStaticTextView_android_textColor) {
                textColor = a.getInt(attr, 0);
            } else if (attr == R.styleable.FLStaticTextView_android_shadowColor) {
                shadowColor = a.getInt(attr, 0);
            } else if (attr == R.styleable.FLStaticTextView_android_shadowDx) {
                shadowDx = a.getFloat(attr, 0);
            } else if (attr == R.styleable.FLStaticTextView_android_shadowDy) {
                shadowDy = a.getFloat(attr, 0);
            } else if (attr == R.styleable.FLStaticTextView_android_shadowRadius) {
                shadowRadius = a.getFloat(attr, 0);
            } else if (attr == R.styleable.FLStaticTextView_textAlignment) {
                // Value 0 forces LTR, 1 forces RTL, 2 follows FlipboardUtils.isRtl(), and any
                // other value leaves the alignment unchanged.
                switch (a.getInt(attr, 0)) {
                    case 0:
                        setRtlAlignment(false);
                        break;
                    case 1:
                        setRtlAlignment(true);
                        break;
                    case 2:
                        setRtlAlignment(FlipboardUtils.isRtl());
                        break;
                    default:
                        break;
                }
            }
        }
        a.recycle();

        // With no fontweight attribute, the raw android:textStyle string is read, and only the
        // exact strings "0x1" or "0x3" select "bold".
        if (weight == null) {
            weight = "normal";
            if (attrs != null) {
                String style = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "textStyle");
                if (style != null && (style.equals("0x1") || style.equals("0x3"))) {
                    weight = "bold";
                }
            }
        }

        _lines = linesAttr;
        _maxLines = maxLinesAttr;
        _minLines = minLinesAttr;
        _textSize = textSize;

        // Edit-mode previews skip the FlipboardManager font lookup, so the paint keeps what
        // applyFontDefaults set.
        if (!this.isInEditMode()) {
            _paint.setTypeface(FlipboardManager.getInstance().getFontByName(weight));
        }

        _paint.setTextSize(textSize);
        setTextColor(textColor);
        // A zero shadow color means no shadow layer is set, whatever the radius and offsets are.
        if (shadowColor != 0) {
            _paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }
    }

    @Override
    public boolean resolveRtl(boolean rtl) {
        // Returns its argument unchanged.
        return rtl;
    }

    /**
     * Null is treated as empty, and text equal to the current text changes nothing. Otherwise the
     * runs are dropped and the layout is marked dirty, so the next measure rebuilds them. Only an
     * RTL direction changes the alignment; any other direction keeps whatever alignment was
     * already set.
     */
    public void setTextWithDirection(CharSequence s, String direction) {
        ensureLayout();
        if (s == null) {
            s = "";
        }
        if (!s.equals(_s)) {
            setContentDescription(s);
            _s = s;
            _segments = null;
            _layoutDirty = true;
            invalidate();
            requestLayout();

            if (FlipboardUtils.getTextDirection(direction) == View.LAYOUT_DIRECTION_RTL) {
                setRtlAlignment(true);
            }
        }
    }

    /**
     * Zero before the first layout and after any layoutText that left early.
     */
    public int getLineCount() {
        return _lineCount;
    }

    /**
     * Zero until a layout pass, or a measure with a fixed line count, has read the font metrics.
     */
    public float getLineHeight() {
        return _scaledFontH + leading;
    }

    public int getMaxLines() {
        return _maxLines;
    }

    public int getMinLines() {
        return _minLines;
    }

    public Paint getPaint() {
        return _paint;
    }

    public CharSequence getText() {
        return _s;
    }

    @Override
    public float getTextSize() {
        return _textSize;
    }

    /**
     * Lays out at the view's actual size before drawing. This reuses the measured runs when the
     * size matches, and otherwise rebuilds them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        if (textLog.isEnabled()) {
            Paint debug = new Paint();
            debug.setColor(0x25E04020);
            canvas.drawRect(0, 0, getWidth(), getHeight(), debug);
            debug.setColor(0x25F05040);
            canvas.drawRect(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom(), debug);
            debug.setColor(0xff0000ff);
            canvas.drawLine(0, 0, getWidth(), getHeight(), debug);
            canvas.drawLine(0, getHeight(), getWidth(), 0, debug);
            if (_blockTextWidth > 0 || _blockTextHeight > 0) {
                debug.setColor(0xff8833ee);
                canvas.drawRect(_blockTextWidth, 0, getWidth(), _blockTextHeight, debug);
            }
        }
        layoutText(getWidth(), getHeight());
        _paint.setColor(_textColor);
        // RTL runs compute their x from getWidth(), so shifting left by the right padding keeps
        // that padding clear; LTR shifts right by the left padding.
        if (_rtl) {
            canvas.translate(-getPaddingRight(), getPaddingTop());
        } else {
            canvas.translate(getPaddingLeft(), getPaddingTop());
        }
        // Each line box is _scaledFontH tall but the glyphs span only _h, so the text moves down
        // by half the difference. Example: _h 20 with multiplier 1.5 gives 30, a shift of 5.
        if (_lineSpacingMultiplier != 1f) {
            canvas.translate(0, (_scaledFontH - _h) / 2f);
        }
        // layoutText always leaves _segments non-null, because it either returns a cached list or
        // assigns a new one before any early exit.
        for (Segment segment : _segments) {
            segment.draw(canvas);
        }
    }

    /**
     * Both branches measure the same way; the logged branch also times the call.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (measureLog.isEnabled()) {
            ++_measureCount;
            long start = System.nanoTime();

            measureContent(widthMeasureSpec, heightMeasureSpec);

            _totalMeasureNano += System.nanoTime() - start;
        } else {
            measureContent(widthMeasureSpec, heightMeasureSpec);
        }
    }

    /**
     * Turns the specs into a measured size. Height for n lines is padding + ceil(_scaledFontH + (n
     * - 1) * (_scaledFontH + leading)). When both modes are EXACTLY, no layout runs here and
     * onDraw lays out later.
     */
    private void measureContent(int widthMeasureSpec, int heightMeasureSpec) {
        int mw = View.MeasureSpec.getSize(widthMeasureSpec);
        int mh = View.MeasureSpec.getSize(heightMeasureSpec);

        int mwm = View.MeasureSpec.getMode(widthMeasureSpec);
        int mhm = View.MeasureSpec.getMode(heightMeasureSpec);

        // handle fixed number of lines
        if (_lines > 0) {
            Paint.FontMetrics metrics = _paint.getFontMetrics();
            _h = metrics.bottom - metrics.top;
            _scaledFontH = _h * _lineSpacingMultiplier;
            leading = metrics.leading;
            if (mhm == View.MeasureSpec.AT_MOST) {
                int maxLines = Math.min(_lines, (int) ((mh - _scaledFontH) / (_scaledFontH + leading)) + 1);
                mh = getPaddingTop() + (int) Math.ceil(_scaledFontH + (maxLines - 1) * (_scaledFontH + leading)) + getPaddingBottom();
                mhm = View.MeasureSpec.EXACTLY;
            } else if (mhm == View.MeasureSpec.UNSPECIFIED) {
                mh = getPaddingTop() + (int) Math.ceil(_scaledFontH + (_lines - 1) * (_scaledFontH + leading)) + getPaddingBottom();
                mhm = View.MeasureSpec.EXACTLY;
            }
        }

        // UNSPECIFIED becomes Integer.MAX_VALUE, which layoutText treats as unbounded.
        if (mwm != View.MeasureSpec.EXACTLY || mhm != View.MeasureSpec.EXACTLY) {
            if (mwm == View.MeasureSpec.UNSPECIFIED) {
                mw = Integer.MAX_VALUE;
            }
            if (mhm == View.MeasureSpec.UNSPECIFIED) {
                mh = Integer.MAX_VALUE;
            }

            // Relayout is skipped when the height matches and the width either matches or equals
            // the wrap width reported last time, and the layout is not dirty. Example: a layout at
            // width 500 gave _measuredWidth 120.3 and no padding, so 121 was reported; a follow-up
            // AT_MOST 121 keeps the runs from the 500-wide layout.
            if (mh != _layoutHeight || (mw != _layoutWidth && mw != getPaddingLeft() + (int) Math.ceil(_measuredWidth) + getPaddingRight()) || _layoutDirty) {
                layoutText(mw, mh);
                _layoutDirty = false;
            }

            if (mwm != View.MeasureSpec.EXACTLY) {
                mw = getPaddingLeft() + (int) Math.ceil(_measuredWidth) + getPaddingRight();
            }

            if (mhm != View.MeasureSpec.EXACTLY) {
                // When _lineCount is 0, this formula gives the padding minus leading; Math.max
                // below clamps any negative result to 0.
                mh = getPaddingTop() + (int) Math.ceil(_scaledFontH + (_lineCount - 1) * (_scaledFontH + leading)) + getPaddingBottom();
            }
        }
        setMeasuredDimension(Math.max(0, mw), Math.max(0, mh));
    }

    /**
     * Breaks the filtered text into runs for a full size of mw by mh, padding included, and caches
     * on that size. Each loop pass handles one word: chars up to a space, newline, zero-width
     * space, the end, or a canBreakBetween point. Soft hyphens inside a word split it into pieces,
     * and w2 holds the width of the pieces already placed. x is the pen position, y the baseline,
     * firstSegment and spaceCount cover the current line for justification, and lastSegment is the
     * run being extended.
     */
    private void layoutText(int mw, int mh) {
        ensureLayout();

        if (_segments != null && _layoutWidth == mw && _layoutHeight == mh) {
            return;
        }

        textLog.debug("formatText mw=%d/%d, mh=%d/%d", mw, _layoutWidth, mh, _layoutHeight);

        Paint.FontMetrics metrics = _paint.getFontMetrics();
        _h = metrics.bottom - metrics.top;
        _scaledFontH = _h * _lineSpacingMultiplier;
        leading = metrics.leading;
        _layoutWidth = mw;
        _layoutHeight = mh;
        // The list is assigned before any early exit, so callers always see a non-null list, empty
        // when nothing fits.
        _segments = new ArrayList<Segment>(10);
        _lineCount = 0;
        _measuredWidth = 0;

        mw -= getPaddingLeft() + getPaddingRight();
        mh -= getPaddingTop() + getPaddingBottom();

        int textLength = _s.length();
        // Nothing is placed when there is no width, less than one line of height, a negative line
        // cap, no text, or too little height for _minLines lines. Example: _minLines 3,
        // _scaledFontH 20 and mh 50 give 50 < 60, an empty layout and _lineCount 0.
        if (mw <= 0 || mh < _scaledFontH || _maxLines < 0 || textLength == 0 || (_minLines > 0 && mh < _scaledFontH * _minLines)) {
            return;
        }

        if (_text == null || _text.length < textLength) {
            _text = new char[textLength];
        }
        // Soft hyphens are kept only when more than one line is allowed, and chars beyond the
        // width buffer are not laid out.
        int nchars = Math.min(copyFilteredChars(_s, 0, textLength, _text, _maxLines, _maxLines != 1), charWidths.length);
        if (nchars == 0) {
            return;
        }
        _paint.getTextWidths(_text, 0, nchars, charWidths);

        // Space, hyphen and ellipsis widths are read together in one call, and only again after
        // _spaceWidth is zeroed.
        if (_spaceWidth == 0) {
            float[] charWidths = new float[3];
            _paint.getTextWidths(" -\u2026", 0, 3, charWidths);
            _spaceWidth = charWidths[0];
            _hyphenWidth = charWidths[1];
            _ellipsisWidth = charWidths[2];
        }

        char ch;
        char[] text = _text;

        int s = 0;
        float x = 0;
        // metrics.top is negative, so the first baseline sits low enough for the ascent to fit.
        float y = -metrics.top;
        boolean firstWordInLine = true;
        boolean lastLine = false;
        Segment lastSegment = null;
        _lineCount = 1;
        int firstSegment = 0;
        int spaceCount = 0;

        // The cap is the smaller of _maxLines (0 meaning unbounded) and the number of lines that
        // fit in mh. Example: mh 100, _scaledFontH 20, leading 2: (100 - 20) / 22 = 3, plus 1
        // gives 4.
        int maxLines = _maxLines == 0 ? Integer.MAX_VALUE : _maxLines;
        maxLines = Math.min(maxLines, (int) ((mh - _scaledFontH) / (_scaledFontH + leading)) + 1);

        // When only one line is allowed, the first line is already the last, so ellipsis handling
        // applies to it.
        if (_lineCount >= maxLines) {
            lastLine = true;
        }

        // ch == 0 serves as the end-of-text sentinel; copyFilteredChars drops control chars, so a
        // real NUL never appears in text.
        ch = text[s];

        do {
            // lines beside the blocked area are narrower
            int mmw = mw;
            // y + metrics.top is the top of the current line; TOP_RIGHT narrows lines that start
            // above the block's height. BOTTOM_RIGHT narrows lines where y - metrics.top passes
            // the block's top edge at mh - _blockTextHeight.
            if (_blockType == BlockType.TOP_RIGHT && y + metrics.top < _blockTextHeight) {
                mmw = _blockTextWidth - getPaddingLeft();
            } else if (_blockType == BlockType.BOTTOM_RIGHT && y - metrics.top > mh - _blockTextHeight) {
                mmw = _blockTextWidth - getPaddingLeft();
            }

            _measuredWidth = Math.min(_measuredWidth, mw);

            // At the end of the text, the final line's width is recorded before stopping.
            if (ch == 0) {
                _measuredWidth = Math.max(_measuredWidth, x);
                break;
            }
            // Consumes the single separator left by the previous word; the width of a space was
            // already added to x when that word was placed.
            if (ch == ' ' || ch == 0x200b) {
                if (++s == nchars) {
                    ch = 0;
                } else {
                    ch = text[s];
                }
            }
            // Snapshot used for rollback: the run count before this word, and the last soft-hyphen
            // point where a break with a hyphen still fits.
            int segmentsAtWordStart = _segments.size();
            int segmentsAtWhiteSpace = segmentsAtWordStart;
            float xAtWhiteSpace = 0f;
            int iAtWhiteSpace = s;
            float w2 = 0;
            boolean moreThanOneWord = false;

            int i = iAtWhiteSpace;
            float w = 0;
            while (ch != 0 && ch != '\n' && ch != ' ' && ch != 0x200b) {
                // When the text so far plus a hyphen fits, the piece before the soft hyphen
                // becomes its own run. The soft hyphen itself is skipped, since s = i + 1, and
                // adds no width.
                if (ch == 0xad) { // soft hyphen
                    if (x + w2 + w + _hyphenWidth <= mmw) {
                        _segments.add(new Segment(s, i, x + w2, y, w));
                        s = i + 1;
                        w2 += w;
                        if (x + w2 + _hyphenWidth <= mmw) {
                            segmentsAtWhiteSpace = _segments.size();
                            xAtWhiteSpace = w2;
                            iAtWhiteSpace = s;
                            moreThanOneWord = true;
                        }
                        firstWordInLine = false;
                        w = 0;
                        lastSegment = null;
                    }
                } else {
                    w += charWidths[i];
                }
                if (++i == nchars) {
                    ch = 0;
                } else {
                    ch = text[i];
                }

                // Ends the word early at a break opportunity; ch then holds the next char, which
                // is not a space, so the following run joins with no gap.
                if (ch != 0 && canBreakBetween(text[i - 1], ch)) // Breakable
                {
                    textLog.debug("needsspace=false, ch='%c', ch=0x%x", ch, (int) ch);
                    break;
                }
            }

            // A word that starts a line and still overflows is cut char by char from its end until
            // it fits, or until nothing of it is left.
            if (firstWordInLine) {
                if (x + w2 + measureSegment(text, iAtWhiteSpace, i - iAtWhiteSpace, w) > mmw) {
                    // word is too long for one line, trim word to fit on line
                    while (i > s && x + w2 + measureSegment(text, iAtWhiteSpace, i - iAtWhiteSpace, w) > mmw) {
                        w -= charWidths[--i];
                        ch = text[i];
                    }

                    // On the last line the cut word shrinks further to leave room for an ellipsis,
                    // and layout stops. RTL gets no ellipsis run.
                    if (lastLine) {
                        int wordLen = i - iAtWhiteSpace;
                        float ww = measureSegment(text, iAtWhiteSpace, wordLen, w);
                        // add ellipsis
                        while (i > s && x + w2 + ww + _ellipsisWidth > mmw) {
                            w -= charWidths[--i];
                            ww = measureSegment(text, iAtWhiteSpace, i - iAtWhiteSpace, w);
                        }
                        if (s < i) {
                            _segments.add(new Segment(s, i, x + w2, y, ww));
                        }
                        textLog.debug("word ellipsis firstWord=%s, s=%d, i=%d, nchars=%d/%d, text=%s",
                                firstWordInLine, s, i, nchars, textLength, _s);
                        if (!_rtl) {
                            _segments.add(new FixedSegment("\u2026", x + w2 + ww, y, _ellipsisWidth));
                        }
                        _measuredWidth = Math.max(_measuredWidth, x + w2 + ww + _ellipsisWidth);
                        break;
                    }

                    // Otherwise the part that fits is placed and the rest of the word starts the
                    // next line. The trim loop already set ch to text[i], so continue re-enters
                    // the scan at s = i.
                    _segments.add(new Segment(s, i, x + w2, y, w));
                    _measuredWidth = Math.max(_measuredWidth, x + w2 + w);
                    s = i;
                    ++_lineCount;
                    y += _scaledFontH + leading;
                    if (_lineCount >= maxLines) {
                        lastLine = true;
                    }
                    lastSegment = null;
                    firstSegment = _segments.size();
                    firstWordInLine = true;
                    x = 0;
                    spaceCount = 0;
                    continue;
                }
            }

            // RTL uses the paint's measurement, and LTR uses the sum of char widths.
            float wordWidth = measureSegment(text, iAtWhiteSpace, i - iAtWhiteSpace, w);
            if (lastLine) {
                // An ellipsis is needed only when this word overflows once ellipsis room is
                // reserved (that room is added only when text follows) and the whole remaining
                // text would not fit either. Example: mmw 100, x + w2 + wordWidth 95, ellipsis 8
                // gives 103 > 100 and a remainder of 5. If the rest of the text is 4 wide, no
                // ellipsis is used; if it is 6 wide, an ellipsis is used. At the end of the text
                // the remainder starts at -1, so an overflowing final word always gets one.
                if (x + w2 + wordWidth + (ch != 0 ? _ellipsisWidth : 0) > mmw) {
                    textLog.debug("x=%f, ww=%f, cw=%f, ch=0x%x, mw=%f, sum=%f, i=%d, nchars=%d/%d, text=%s",
                            x, w2, wordWidth, (int) ch, mmw, x + w2 + wordWidth, i, nchars, textLength, _s);
                    float remainder = ch == 0 ? -1 : (mmw - (x + w2 + wordWidth));

                    // check whether the rest of the text would still fit
                    for (int j = i; j < nchars; ++j) {
                        if (remainder < 0) {
                            break;
                        }
                        remainder -= charWidths[j];
                    }

                    textLog.debug("remainder=%f", remainder);
                    if (remainder < 0) {
                        textLog.debug("ellipsis y=%f, lh=%f, mh=%f, lc=%d, ml=%d, x=%f, mw=%f, ew=%f",
                                y, _scaledFontH, mh, _lineCount, _maxLines, x + w2 + wordWidth, mmw, _ellipsisWidth);
                        // The runs of this word are dropped, and the ellipsis goes where the word
                        // would have started.
                        _segments.subList(segmentsAtWordStart, _segments.size()).clear();
                        if (!_rtl) {
                            _segments.add(new FixedSegment("\u2026", x, y, _ellipsisWidth));
                        }
                        _measuredWidth = Math.max(_measuredWidth, x + _ellipsisWidth);
                        if (textLog.isEnabled()) {
                            verifySegments("ellipsis", mmw);
                        }
                        break;
                    }
                }
            }

            if (x + w2 + wordWidth > mmw) {
                // line can't fit this word, move to next line
                if (segmentsAtWordStart < segmentsAtWhiteSpace) {
                    w2 = xAtWhiteSpace;
                }

                ch = iAtWhiteSpace == nchars ? 0 : text[iAtWhiteSpace];
                _segments.subList(segmentsAtWhiteSpace, _segments.size()).clear();
                // moreThanOneWord is set only at a soft-hyphen point where a hyphen fits, so the
                // hyphen drawn here stays within the line.
                if (moreThanOneWord) {
                    _segments.add(new FixedSegment("-", x + xAtWhiteSpace, y, _hyphenWidth));
                    w2 += _hyphenWidth;
                }

                // justify all lines but the last
                if (_justify && !lastLine && mmw > 50 * _spaceWidth) {
                    // don't count the space after the last word
                    if (_justify && lastSegment != null && lastSegment.endsWithSpace) {
                        // The space after the line's final word is not a gap between words on this
                        // line.
                        --spaceCount;
                    }
                    if (spaceCount > 0) {
                        // Example: mmw 300, line width 270 and 3 gaps give 10 each, under the
                        // limit of 15 for a space width of 5. The first run stays in place, and
                        // each run after a space-ending run shifts by a further 10.
                        float justifyWidth = (mmw - (x + w2)) / spaceCount;
                        if (justifyWidth < 3 * _spaceWidth) {
                            float xx = 0;
                            for (int segIndex = firstSegment; segIndex < _segments.size(); ++segIndex) {
                                Segment segment = _segments.get(segIndex);
                                segment.x += xx;
                                if (segment.endsWithSpace) {
                                    xx += justifyWidth;
                                }
                            }
                            _measuredWidth = mmw;
                        }
                    }
                }

                _measuredWidth = Math.max(_measuredWidth, x + w2);
                // On the last line, the word that did not fit is left out and layout ends.
                if (lastLine) {
                    break;
                }
                x = 0;
                ++_lineCount;
                y += _scaledFontH + leading;
                if (_lineCount >= maxLines) {
                    lastLine = true;
                }
                lastSegment = null;
                firstWordInLine = true;
                firstSegment = _segments.size();
                spaceCount = 0;
                // The next line restarts at the rewound position: the word start or the
                // soft-hyphen point.
                s = iAtWhiteSpace;
            } else {
                if (s < i) {
                    // Without justification, words on a line merge into one run by extending
                    // lastSegment across the space. Justification keeps one run per word so each
                    // run can shift.
                    if (lastSegment == null || _justify) {
                        lastSegment = new Segment(s, i, x + w2, y, wordWidth);
                        _segments.add(lastSegment);
                        // Only a plain space marks a gap; zero-width spaces and break
                        // opportunities do not count for justification.
                        if (ch == ' ') {
                            lastSegment.endsWithSpace = true;
                            ++spaceCount;
                        }
                    } else {
                        lastSegment.end = i;
                        lastSegment.width = x + w2 + wordWidth - lastSegment.x;
                    }
                }

                x += w2 + wordWidth;
                // A newline is a hard break: the newline char is skipped and the next line starts
                // after it.
                if (ch == '\n') {
                    _measuredWidth = Math.max(_measuredWidth, x);
                    if (lastLine) {
                        break;
                    }

                    x = 0;
                    firstWordInLine = true;
                    ++_lineCount;
                    y += _scaledFontH + leading;
                    if (_lineCount >= maxLines) {
                        lastLine = true;
                    }
                    lastSegment = null;
                    firstSegment = _segments.size();
                    spaceCount = 0;
                    s = ++i;
                    ch = i == nchars ? 0 : text[i];
                } else {
                    firstWordInLine = false;
                    if (ch == 0) {
                        s = i;
                    } else if (ch == 0x200b) {
                        s = i;
                    } else if (ch == ' ') {
                        s = i;
                        x += _spaceWidth;
                    } else {
                        s = i;
                    }
                }
            }
        } while (true);

        if (textLog.isEnabled()) {
            textLog.info("format mw=%f, mh=%f, ml=%d, lc=%d, wl=%f, fc=%d, \"%s\"",
                    mw, mh, _maxLines, _lineCount, _measuredWidth, _segments.size(), StringUtil.truncate(getText().toString(), 65));
        }
    }

    /**
     * In RTL the paint's measurement is truncated to an int; in LTR the summed width passed in is
     * returned unchanged.
     */
    private float measureSegment(char[] chars, int start, int length, float adjustedLength) {
        return _rtl ? (int) _paint.measureText(chars, start, length) : adjustedLength;
    }

    /**
     * Logging check used after an ellipsis. It warns about any run that extends past mmw, starts
     * at a negative x, or has a stored width different from the paint's measurement of its text.
     */
    private void verifySegments(final String msg, int mmw) {
        if (_segments != null) {
            for (Segment segment : _segments) {
                if (segment.x + segment.width > mmw) {
                    FlipLogger.MAIN.warn("invalid line width: %f > %f, %s",
                            segment.x + segment.width, mmw, segment);
                }
                if (segment.x < 0) {
                    FlipLogger.MAIN.warn("invalid x position: %s", segment);
                }
                if (segment.width != _paint.measureText(segment.getText3())) {
                    FlipLogger.MAIN.warn("invalid string width: %f != %f, %s",
                            segment.width, _paint.measureText(segment.getText3()), segment);
                }
            }
            StringBuilder sb = new StringBuilder();
            for (Segment segment : _segments) {
                if (sb.length() > 0) {
                    sb.append("|");
                }
                sb.append(segment.toString());
            }
        }
    }

    /**
     * Only an actual change rebuilds the runs. forceLayout marks the view for layout on the next
     * pass without requesting one, and _layoutDirty makes measureContent lay out again.
     */
    public void setBlock(BlockType blockType, int width, int height) {
        ensureLayout();
        if (width != _blockTextWidth || height != _blockTextHeight || blockType != _blockType) {
            _blockTextWidth = width;
            _blockTextHeight = height;
            _blockType = blockType;
            _segments = null;
            _layoutDirty = true;
            forceLayout();
        }
    }

    /**
     * Stored only; a rebuild in layoutText and the centering offset in onDraw read it.
     */
    public void setLineSpacingMultiplier(float multiplier) {
        _lineSpacingMultiplier = multiplier;
    }

    /**
     * Clearing the cached size and the runs makes the next layoutText rebuild. No layout or redraw
     * is requested here.
     */
    public void setMaxLines(int maxLines) {
        _layoutHeight = 0;
        _layoutWidth = 0;
        _segments = null;
        _maxLines = maxLines;
    }

    /**
     * Read by the early exit in layoutText, which places nothing when the height cannot hold this
     * many lines.
     */
    public void setMinLines(int minLines) {
        _minLines = minLines;
    }

    /**
     * RTL turns justification off, and switching back to LTR does not turn it on again.
     */
    public void setRtlAlignment(boolean rtl) {
        _rtl = rtl;
        if (_rtl) {
            _justify = false;
        }
    }

    public void setText(int resid) {
        CharSequence s = getContext().getString(resid);
        setText(s);
    }

    @Override
    public void setText(CharSequence s) {
        setTextWithDirection(s, null);
    }

    /**
     * Which right-hand corner the blocked area given to setBlock occupies.
     */
    public enum BlockType {
        TOP_RIGHT,
        BOTTOM_RIGHT,
    }

    /**
     * Null means no block, and then neither narrowing case in layoutText applies.
     */
    private BlockType _blockType;

    /**
     * The color reaches the paint only in onDraw, so a redraw is enough and no relayout is needed.
     */
    @Override
    public void setTextColor(int textColor) {
        _textColor = textColor;
        invalidate();
    }

    public void setTextColorResource(int colorId) {
        setTextColor(ContextCompat.getColor(getContext(), colorId));
    }

    public Typeface getTypeface() {
        ensureLayout();
        return _paint.getTypeface();
    }

    /** The text in the direction of its language. */
    public void setText(CharSequence s, String language) {
        // The language string is passed as the direction, so only a value that
        // FlipboardUtils.getTextDirection maps to RTL changes the alignment.
        setTextWithDirection(s, language);
    }

    /**
     * Zeroing _spaceWidth makes the next rebuild read the space, hyphen and ellipsis widths again;
     * runs cached at the same size are left as they are.
     */
    public void setTypeface(Typeface font) {
        ensureLayout();
        _paint.setTypeface(font);
        _spaceWidth = 0;
    }

    @Override
    public void setTextSize(int units, int size) {
        ensureLayout();
        // The size is converted to pixels from the given units, but _textSize keeps the
        // unconverted size argument, while the constructor stores a pixel size.
        _paint.setTextSize(TypedValue.applyDimension(units, size, getContext().getResources().getDisplayMetrics()));
        _spaceWidth = 0;
        _textSize = size;
    }

}
