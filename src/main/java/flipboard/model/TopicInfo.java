package flipboard.model;

import java.util.List;

/**
 * A topic or board as search, the topic picker and boards show it.
 */
public class TopicInfo {

    public String remoteid;
    public String title;
    public String service;
    public String feedType;
    public String description;
    public String imageURL;
    public int followers;
    public boolean isQuasiTopic;
    public boolean isSelected;
    /** How a board of this topic may be customised ("none" when it cannot). */
    public String customizationType;
    public List<TopicInfo> subsections;

    public TopicInfo() {
    }

    /** The topic's id: its remote id. */
    public String getId() {
        return remoteid;
    }

    public boolean isTopic() {
        return "topic".equals(feedType) || (remoteid != null && remoteid.startsWith("flipboard/topic"));
    }
}
