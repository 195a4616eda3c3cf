package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One category of search results (topics, magazines, stories…) with its first results.
 */
public class SearchResultCategory {

    public String category;
    public String categoryTitle;
    /** The page key that gives more results of this category, or null. */
    public String moreResult;
    public List<SearchResultItem> searchResultItems = new ArrayList<>();
}
