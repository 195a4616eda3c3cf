package flipboard.model.flapresponse;

import java.util.List;

import flipboard.model.FeedSection;

/**
 * The user's favourite sections and the version of the list.
 */
public class FavoritesResponse extends FlipboardBaseResponse {

    public List<FeedSection> results;
    public int version;

    public FavoritesResponse() {
    }
}
