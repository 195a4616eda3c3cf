package flipboard.model;

import java.util.List;

/**
 * The spotlight sections at the top of the content guide's first page, turned through one by one.
 */
public class CarouselCard implements ContentDrawerListItem {

    public List<ConfigSection> sections;

    @Override
    public int getItemType() {
        return TYPE_CAROUSEL;
    }

    @Override
    public List<ContentDrawerListItem> getChildren() {
        return null;
    }
}
