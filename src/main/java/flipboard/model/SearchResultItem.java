package flipboard.model;

/**
 * One search result: a section (topic, magazine, profile, source) or story.
 */
public class SearchResultItem {

    public static final String FEED_TYPE_TOPIC = "topic";
    public static final String FEED_TYPE_MAGAZINE = "magazine";
    public static final String FEED_TYPE_STORY = "story";
    public static final String FEED_TYPE_KEYWORD_SEARCH = "keywordSearch";

    /** The section's remote id; the server sends it as a string or a number. */
    public Object remoteid;
    public String title;
    public String description;
    public String feedType;
    public String service;
    public String imageURL;
    public boolean isFavicon;
    public String verifiedType;
    public String magazineAuthor;
    public String metricsDisplay;
    /** How a board of this topic may be customised ("none" when it cannot). */
    public String customizationType;
    public String categoryList;
    public String categoryTitle;
    public float categoryWeight;
    public float categoryListWeight;
}
