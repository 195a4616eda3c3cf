package flipboard.service;

import flipboard.model.FeedItem;

/**
 * Helpers for the items a screen is asked to show.
 */
public final class FeedItemHelper {
    private FeedItemHelper() {
    }

    /**
     * The item that carries what is shown for {@code item}: the item a status or an attribution
     * refers to, else the item itself (null for null).
     */
    public static FeedItem resolveItem(FeedItem item) {
        return item == null ? null : item.getPrimaryItem();
    }
}
