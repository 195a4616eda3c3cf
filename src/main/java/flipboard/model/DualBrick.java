package flipboard.model;

/**
 * A row of two tiles: this brick's section and, when there is one, the next section's brick.
 */
public class DualBrick extends Brick {

    public Brick childBrick;
}
