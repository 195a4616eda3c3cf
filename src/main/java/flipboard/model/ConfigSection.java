package flipboard.model;

import java.util.List;

/**
 * A section of a content guide folder; the subhead groups sections under a header, and a brick
 * shows the section as an image tile, several in a row.
 */
public class ConfigSection implements ContentDrawerListItem {

    public String remoteid;
    public String title;
    public String description;
    public String service;
    public String feedType;
    public String imageURL;
    public String subhead;
    public Brick brick;

    @Override
    public int getItemType() {
        return TYPE_SECTION;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        return null;
    }
}
