package flipboard.model;

/**
 * How a package section lays out its header and items.
 */
public class NglFeedConfig {

    public String headerAuthorName;
    public String headerAuthorRemoteId;
    public String headerAuthorAvatarURL;
    public String headerDescription;
    public String headerImageURL;
    public boolean hideHeaderBrackets;
    public boolean numberFirst10Items;
    public boolean firstItemOfGroupLarge;
    public CampfireFeedInfo campfireFeedInfo;

    /** The discussion ("campfire") a package feed belongs to. */
    public static class CampfireFeedInfo {
        public java.util.Map<String, Object> campfireSectionMetadata;
    }
}
