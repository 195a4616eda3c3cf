package flipboard.model;

/**
 * The author of a magazine.
 */
public class Author {

    public String authorUsername;
    public String authorDisplayName;
    public Image authorImage;
    public String userid;

    public Author() {
    }
}
