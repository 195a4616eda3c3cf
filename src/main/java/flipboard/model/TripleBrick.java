package flipboard.model;

/**
 * A row of up to three tiles: this brick's section, then the next two sections' bricks.
 */
public class TripleBrick extends Brick {

    public Brick secondColumn;
    public Brick thirdColumn;
}
