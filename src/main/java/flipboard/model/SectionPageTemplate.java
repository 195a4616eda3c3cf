package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A page layout of a section (templates.json): the areas items are laid into, as fractions of
 * the page, for phones and for tablets.
 */
public class SectionPageTemplate {

    public String name;
    public int numberOfItems;
    public boolean tweetList;
    public List<Area> areas = new ArrayList<>();
    public List<Area> tabletAreas;

    public SectionPageTemplate() {
    }

    /** One area of a page: position and size as fractions of the page width and height. */
    public static class Area {
        public float x;
        public float y;
        public float width;
        public float height;
        /** The same area on a tablet page, where it differs. */
        public Float tabletY;
        public Float tabletWidth;
        public Float tabletHeight;
        public boolean fullBleedPortrait;
        public boolean fullBleedLandscape;

        public float getY(boolean tablet) {
            return tablet && tabletY != null ? tabletY : y;
        }

        public float getWidth(boolean tablet) {
            return tablet && tabletWidth != null ? tabletWidth : width;
        }

        public float getHeight(boolean tablet) {
            return tablet && tabletHeight != null ? tabletHeight : height;
        }

        public boolean getFullBleedPortrait() {
            return fullBleedPortrait;
        }

        public boolean getFullBleedLandscape() {
            return fullBleedLandscape;
        }
    }

    public String getName() {
        return name;
    }

    /** The areas of the page on a tablet or a phone. */
    public List<Area> getAreas(boolean tablet) {
        return tablet && tabletAreas != null ? tabletAreas : areas;
    }

    @Override
    public String toString() {
        return name;
    }
}
