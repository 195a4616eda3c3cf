package flipboard.model;

import java.util.List;

/**
 * A header row of a content guide list: a title and, optionally, a line under it.
 */
public class ContentDrawerListItemHeader implements ContentDrawerListItem {

    public String title;
    public String subtitle;

    public ContentDrawerListItemHeader(String title, String subtitle) {
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    public int getItemType() {
        return TYPE_HEADER;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        return null;
    }
}
