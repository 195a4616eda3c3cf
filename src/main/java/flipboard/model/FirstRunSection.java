package flipboard.model;

/**
 * A section offered on first launch, with the images of its tile.
 */
public class FirstRunSection {

    public String remoteid;
    public String title;
    public String feedType;
    public String maskImageName;
    public String selectedImageName;

    /** Two entries stand for the same section when their remote ids match. */
    @Override
    public boolean equals(Object other) {
        return other instanceof FirstRunSection && remoteid != null && remoteid.equals(((FirstRunSection) other).remoteid);
    }

    @Override
    public int hashCode() {
        return remoteid != null ? remoteid.hashCode() : 0;
    }
}
