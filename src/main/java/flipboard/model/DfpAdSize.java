package flipboard.model;

/**
 * A banner size a DFP ad request accepts.
 */
public class DfpAdSize {

    public int height;
    public int width;

    public DfpAdSize(int height, int width) {
        this.height = height;
        this.width = width;
    }

    @Override
    public String toString() {
        return width + "x" + height;
    }
}
