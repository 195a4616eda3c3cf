package flipboard.model;

import com.google.gson.Gson;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.annotations.JsonAdapter;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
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
        /**
         * The item this activity belongs to, when the server sends it along. It is read but not
         * written: the comments list points it at its own item, whose activity this is, and the
         * item cache would write that loop without end.
         */
        @JsonAdapter(ReadOnly.class)
        public FeedItem item;
        public List<Commentary> commentary = new ArrayList<>();
        /** The profile counts of a user (for a profile cover), or null. */
        public List<Metric> profileMetrics;

        /** Reads a value as Gson does; writes none. */
        static final class ReadOnly implements TypeAdapterFactory {
            @Override
            public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
                TypeAdapter<T> reader = gson.getAdapter(type);
                return new TypeAdapter<T>() {
                    @Override
                    public void write(JsonWriter out, T value) throws IOException {
                        out.nullValue();
                    }

                    @Override
                    public T read(JsonReader in) throws IOException {
                        return reader.read(in);
                    }
                };
            }
        }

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
