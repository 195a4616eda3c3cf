package flipboard.model;

/**
 * An invitation to contribute to a magazine, carried by a section's meta item.
 */
public class Invite {

    public String inviteToken;
    public String magazineTarget;
    public String title;
    public String authorDisplayName;
    public Image authorImage;
}
