package flipboard.model;

/**
 * Presentation hints attached to an item: the video to show in place of its image, and how a
 * gallery it belongs to is laid out.
 */
public class FeedItemCustomizer {

    /** The video to play for the item, or null. */
    public String url;
    public String type;
    public Customizations customizations;

    public FeedItemCustomizer() {
    }

    public FeedItemCustomizer(String url, String type, Customizations customizations) {
        this.url = url;
        this.type = type;
        this.customizations = customizations;
    }

    /** The customizations proper. */
    public static class Customizations {
        public FeedItem.RenderHints itemRenderHints;
    }
}
