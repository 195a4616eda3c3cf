package flipboard.model;

import java.util.List;

/**
 * A row of the content guide's lists: a header, a section (maybe shown as a brick), a carousel of
 * sections, or a folder that holds more rows.
 */
public interface ContentDrawerListItem {

    int TYPE_HEADER = 0;
    int TYPE_CAROUSEL = 1;
    int TYPE_FOLDER = 3;
    int TYPE_SECTION = 4;

    int getItemType();

    /** The rows this one holds; null for all but folders. */
    List<ContentDrawerListItem> getChildren();
}
