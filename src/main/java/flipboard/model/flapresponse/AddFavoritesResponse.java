package flipboard.model.flapresponse;

import java.util.List;

import flipboard.model.FeedSection;

/**
 * The answer to adding favourites: the new list, or that the list is full.
 */
public class AddFavoritesResponse extends FlipboardBaseResponse {

    public boolean maxReached;
    public FavoritesResponse favorites;
    public List<FeedSection> results;
    public int version;
}
