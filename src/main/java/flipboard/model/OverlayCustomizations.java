package flipboard.model;

/**
 * One element laid over a multipage item's page (a text or an image), with where and how to
 * place it.
 */
public class OverlayCustomizations {

    public String type;
    public String text;
    public Image image;
    public String color;
    /** The page of the item the element goes on; -1 for every page. */
    public int targetMultipageIndex = -1;
    public String fontWeight;
    public String fontType;
    public float fontSize;
    public float lineHeightMultiple = 1f;
    /** Where a tap on the element leads, or null. */
    public String clickOutURL;
    /** "top", "center" or "bottom". */
    public String verticalAlignment;
    /** "left", "right" or "center". */
    public String horizontalAlignment;
    /** Insets from the page's edges, in dp. */
    public float leftInset;
    public float rightInset;
    public float topInset;
    public float bottomInset;
    /** The largest size an image element is shown at, in dp. */
    public float imageMaxWidth;
    public float imageMaxHeight;
}
