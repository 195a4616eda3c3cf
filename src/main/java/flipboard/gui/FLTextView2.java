package flipboard.gui;

/**
 * A view that shows text: the text, its colour and size can be set through this, whatever view
 * draws it.
 */
public interface FLTextView2 {

    void setText(CharSequence text);

    CharSequence getText();

    void setTextColor(int color);

    /**
     * Sets the size as a whole number in the given unit (a TypedValue.COMPLEX_UNIT_*).
     */
    void setTextSize(int unit, int size);

    float getTextSize();

    void setVisibility(int visibility);

    int getVisibility();
}
