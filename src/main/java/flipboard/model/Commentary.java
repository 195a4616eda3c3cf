package flipboard.model;

import java.util.List;

/**
 * One piece of social activity on an item or magazine: a comment, like, share, or a
 * contributor entry, with its author.
 */
public class Commentary {

    /** How the user voted on a comment. */
    public enum CommentVote {
        UP, DOWN, NONE
    }

    public String id;
    public String type;
    public String service;
    public String text;
    public String userid;
    public String name;
    public String authorDisplayName;
    public String authorUsername;
    public String authorDescription;
    public Image authorImage;
    public Image image;
    public long dateCreated;
    public int commentCount;
    public boolean canDelete;
    public boolean isResponse;
    public boolean hidden;
    public CommentVote commentVoteState = CommentVote.NONE;
    public CommentVote userVoteState = CommentVote.NONE;
    public List<FeedSectionLink> sectionLinks;
    /** The replies to this comment. */
    public List<Commentary> referredByItems;
    public List<Metric> profileMetrics;

    public Commentary() {
    }

    public boolean isComment() {
        return "comment".equals(type);
    }

    public boolean isShare() {
        return "share".equals(type);
    }

    /** The link to the magazine a share flipped the item into, if it names one. */
    public FeedSectionLink findMagazineSectionLink() {
        if (sectionLinks != null) {
            for (FeedSectionLink link : sectionLinks) {
                if ("magazine".equals(link.type) || "magazine".equals(link.feedType)) {
                    return link;
                }
            }
        }
        return null;
    }

    /** The link to the author's profile among the section links, else the first link. */
    public FeedSectionLink findAuthorSectionLink() {
        if (sectionLinks == null || sectionLinks.isEmpty()) {
            return null;
        }
        for (FeedSectionLink link : sectionLinks) {
            if ("user".equals(link.type) || "author".equals(link.type)) {
                return link;
            }
        }
        return sectionLinks.get(0);
    }
}
