package flipboard.model;

/**
 * A link from an item or comment to a section (an author's profile, a topic, a magazine), as
 * the server sends it.
 */
public class FeedSectionLink {

    public String remoteid;
    public String type;
    public String feedType;
    public String title;
    public String description;
    public String shortSummary;
    public String subhead;
    public String service;
    public String sourceURL;
    public String userID;
    public String username;
    public String verifiedType;
    public String referringText;
    public int[] referringTextLoc;
    /** The colour of the link text, 0 for the default. */
    public int linkColor;
    public String topicTag;
    public Image image;
    public boolean _private;
    public boolean isFollowingAuthor;

    public FeedSectionLink() {
    }

    public FeedSectionLink(String remoteid, String title) {
        this.remoteid = remoteid;
        this.title = title;
    }
}
