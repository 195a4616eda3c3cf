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
}
