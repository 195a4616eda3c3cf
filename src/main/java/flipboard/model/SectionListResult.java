package flipboard.model;

import java.util.List;

/**
 * A page of a service's sub-sections (e.g. the lists of a social account).
 */
public class SectionListResult {

    public boolean success;
    public String pageKey;
    public List<FeedSectionLink> items;
}
