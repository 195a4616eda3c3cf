/*
 * Carries a section's metadata and first items as public fields that callers read and set
 * directly; its one method only checks whether any items came with it.
 */
package flipboard.model;

import java.util.List;

/**
 * The section metadata the server sends at the start of a section's stream.
 */
public class FeedSection {

    public String remoteid;
    public String title;
    public String description;
    public String service;
    public String feedType;
    public String image;
    public Image tileImage;
    public String boardId;
    public String userid;
    public boolean _private;
    public boolean isBlockingAuthor;
    public boolean dynamicFeed;
    public boolean enumerated;
    public boolean isMember;
    /**
     * Starts true, unlike every other flag here, which starts false, so a new instance allows
     * adding unless something sets it false.
     */
    public boolean canAddToFlipboard = true;
    public boolean magazineContributorsCanInviteOthers;
    public Image mastheadLogoLight;
    public Image mastheadLogoDark;
    public Image brick;
    public String contentService;
    public String partnerId;
    public String ecommerceCheckoutURL;
    public String campaignTarget;
    public String authorDisplayName;
    public String authorUsername;
    public String authorDescription;
    public Image authorImage;
    public String magazineTarget;
    public String magazineVisibility;
    public String joinTarget;
    /** The profile of the person whose section this is. */
    public FeedSectionLink profileSectionLink;
    public String noContentDisplayStyle;
    public FeedItem reason;
    public Author sponsoredAuthor;
    public AdHints adhints;
    public List<TopicInfo> subsections;
    public List<FeedItem> items;

    /**
     * A null list and an empty one both count as having no items.
     */
    public boolean hasItems() {
        return items != null && !items.isEmpty();
    }
}
