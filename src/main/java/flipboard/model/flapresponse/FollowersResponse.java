package flipboard.model.flapresponse;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.FeedSectionLink;

/**
 * A page of the followers of a user or section.
 */
public class FollowersResponse extends FlipboardBaseResponse {

    public List<FeedSectionLink> items = new ArrayList<>();
    /** The key of the next page, null at the end. */
    public String pageKey;
    public int followerCount;
}
