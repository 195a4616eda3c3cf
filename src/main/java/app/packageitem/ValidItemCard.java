package app.packageitem;

import java.util.List;

import app.packageitem.PackageAdapter.Companion.ViewType;
import flipboard.model.FeedItem;
import flipboard.model.ValidImage;
import flipboard.model.ValidItem;
import flipboard.model.ValidSectionLink;

/**
 * A post-like card (post, album, audio, video): images, a headline line, a description and an
 * optional rank number. The subclasses pick which item fields fill which line; the getters here
 * give the defaults for lines a kind of card does not have.
 */
public abstract class ValidItemCard<T extends ValidItem<FeedItem>> extends ValidItemBase<T> {
    private final Integer count;

    public ValidItemCard(T item, ValidItem.Size size, Integer count, boolean isInGroup) {
        super(viewTypeFor(size), item, isInGroup);
        this.count = count;
    }

    private static ViewType viewTypeFor(ValidItem.Size size) {
        switch (size) {
            case Small:
                return ViewType.ITEM_POST_SMALL;
            case Medium:
                return ViewType.ITEM_POST_MEDIUM;
            default:
                return ViewType.ITEM_POST_LARGE;
        }
    }

    /** The rank shown before the description, or null when the card is not numbered. */
    public Integer getCount() {
        return count;
    }

    /** The author line. */
    public String getTitle() {
        return getAuthorName();
    }

    public String getAuthorName() {
        return null;
    }

    /** The line naming where the item comes from. */
    public String getHeadline() {
        return null;
    }

    public String getSubhead() {
        return null;
    }

    /** The main text of the card. */
    public String getDescription() {
        return null;
    }

    public String getSubtitle() {
        return null;
    }

    public List<ValidImage> getImages() {
        return null;
    }

    /** The section of the author (or publisher) of the item. */
    public ValidSectionLink getSectionLink() {
        return getAuthorSectionLink();
    }

    public ValidSectionLink getAuthorSectionLink() {
        return null;
    }

    /** The topic the item is tagged with. */
    public ValidSectionLink getSourceLink() {
        return null;
    }

    public boolean showsPlayControl() {
        return false;
    }

    public boolean isPromoted() {
        return false;
    }

    /** True when the author line says something the headline does not. */
    public boolean isTitleDistinct() {
        String title = getTitle();
        return title != null && !title.equals(getHeadline());
    }
}
