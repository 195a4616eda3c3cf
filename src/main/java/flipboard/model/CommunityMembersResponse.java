package flipboard.model;

import java.util.ArrayList;
import java.util.List;

import flipboard.model.flapresponse.FlipboardBaseResponse;

/**
 * A page of the members (or experts) of a community group.
 */
public class CommunityMembersResponse extends FlipboardBaseResponse {

    public List<Commentary> items = new ArrayList<>();
    /** The key of the next page, null at the end. */
    public String pageKey;
}
