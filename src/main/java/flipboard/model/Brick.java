package flipboard.model;

/**
 * A section shown as an image tile: perRow tells how many tiles share a row.
 */
public class Brick {

    public int perRow;
    public String imageURL;
    /** The section the tile opens; set when tiles are put together in a row. */
    public transient ConfigSection section;

    /** Takes over the other brick's values. */
    public void setBrick(Brick brick) {
        perRow = brick.perRow;
        imageURL = brick.imageURL;
        section = brick.section;
    }
}
