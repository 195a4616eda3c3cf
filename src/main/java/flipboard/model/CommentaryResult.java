package flipboard.model;

import java.util.ArrayList;
import java.util.List;

/**
 * The server's answer to a social activity request: one entry per item asked about.
 */
public class CommentaryResult {

    public List<Item> items;
    public List<Metric> profileMetrics;
    /** The key of the next page of a paged list (likes), null at its end. */
    public String pageKey;

    public CommentaryResult() {
    }

    /** The social activity of one item: counts and the commentary itself. */
    public static class Item {

        public String id;
        public int ttl;
        public int commentCount;
        public int likeCount;
        public int shareCount;
        /** The counts over every service, when the server gives them. */
        public Item global;
        /** The item this activity belongs to, when the server sends it along. */
        public FeedItem item;
        public List<Commentary> commentary = new ArrayList<>();
        /** The profile counts of a user (for a profile cover), or null. */
        public List<Metric> profileMetrics;

        /** An empty entry, used until the real activity of an item is known. */
        public static Item make() {
            return new Item();
        }

        /** The count for "comments", "likes" or "shares"; 0 for any other type. */
        public int getCountForType(String type) {
            switch (type) {
                case "comments":
                    return commentCount;
                case "likes":
                    return likeCount;
                case "shares":
                    return shareCount;
                default:
                    return 0;
            }
        }

        @Override
        public String toString() {
            return "Item{" + id + ", comments=" + commentCount + ", likes=" + likeCount + ", shares=" + shareCount + "}";
        }
    }
}
