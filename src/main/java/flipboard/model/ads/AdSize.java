package flipboard.model.ads;

/**
 * The size an ad asks to be shown at, in dp.
 */
public class AdSize {

    public int width;
    public int height;

    public AdSize() {
    }

    public AdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
