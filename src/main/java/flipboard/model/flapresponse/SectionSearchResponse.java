package flipboard.model.flapresponse;

import java.util.List;

import flipboard.model.SearchResultItem;

/**
 * Search results of one type.
 */
public class SectionSearchResponse extends FlipboardBaseResponse {

    public List<SearchResultItem> searchResultItems;
}
