package flipboard.model;

import java.util.List;

/**
 * Search results grouped by category.
 */
public class SearchResultStream {

    public List<SearchResultCategory> stream;
}
