/*
 * Exposes cached feed items to other apps as a read-only content provider. A query passes four
 * selection arguments: category id, language, region and content type name. These become a Locale
 * and a ContentType, FeedLibraryHelper maps them to a section id, and the section's disk-cached
 * items are filtered by type and written as MatrixCursor rows. Invalid input yields an empty
 * cursor rather than an exception, and insert, delete and update change nothing.
 */
package flipboard.remoteservice;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import flipboard.io.ItemCache;
import flipboard.model.FeedItem;
import flipboard.util.FlipLogger;

import java.util.List;
import java.util.Locale;

public class FLFeedItemContentProvider extends ContentProvider {
    /**
     * Code 1 matches the item-list path on both authorities. Code 2 matches that path followed by
     * a numeric id and is registered only on the non-debug authority.
     */
    private static final UriMatcher uriMatcher;
    static { // Static initializer

        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // If the application being connected to is debuggable, the URI is accepted with .debug appended to the content provider identifier
        uriMatcher.addURI("flipboard.remoteservice.feeds", "feeditems", 1);
        uriMatcher.addURI("flipboard.remoteservice.feeds.debug", "feeditems", 1);
        uriMatcher.addURI("flipboard.remoteservice.feeds", "feeditems/#", 2);

    }

    /**
     * Names must match the fourth selection argument exactly, since they are parsed with valueOf.
     * The name also fills the type column.
     */
    public enum ContentType {TEXT, AUDIO};


    @Override
    public String getType(Uri arg0) {
        // Example: the path feeditems followed by a number matches code 2 and gets the single-item
        // MIME type; any path not registered above throws.
        switch (uriMatcher.match(arg0)){
            case 1:
                return "vnd.android.cursor.dir/vnd.flipboard.feeditems";
            case 2:
                return "vnd.android.cursor.item/vnd.flipboard.feeditems";
            default:
                throw new IllegalArgumentException("Unsupported URI: " + arg0);
        }
    }

    @Override
    public boolean onCreate() {
        // Only sets up logging; returning true tells the system the provider loaded.
        FlipLogger.init(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri contentUri, String[] projection, String selection, String[] selectionParameters, String sorting) {
        // Column order must match the value order in addRowToCursor. Every value is a string, and
        // time is the decimal text of the creation date.
        String[] contentArray = new String[]{ "_id", "title", "text", "author", "type", "sourceurl", "pagekey", "time" };
        MatrixCursor cursor = new MatrixCursor(contentArray);
        Locale locale;
        String categoryId = null;
        String language = null;
        String region = null;
        ContentType contentType = null;
        // Projection, selection text and sort order are ignored; only the selection arguments
        // drive the query. Anything other than exactly four non-null values returns an empty
        // cursor.
        if(selectionParameters != null && selectionParameters.length == 4){
            if(selectionParameters[0] != null && selectionParameters[1] != null && selectionParameters[2] != null && selectionParameters[3] != null){
                try{
                    categoryId = selectionParameters[0];
                    language = selectionParameters[1];
                    region = selectionParameters[2];
                    // valueOf throws IllegalArgumentException for an unknown name such as "VIDEO",
                    // which ends the query with an empty cursor.
                    contentType = ContentType.valueOf(selectionParameters[3]);
                }
                catch(IllegalArgumentException e){
                    FlipLogger.MAIN.warnThrowable(e);
                    return cursor;
                }
                try{
                    
                    locale = new Locale(language, region);
                }
                catch(Exception e){
                    FlipLogger.MAIN.warnThrowable(e);
                    return cursor;
                }
                // Language only shapes the Locale, because the section key uses region and type. A
                // null id means no feed is configured for that key or the feeds file is not
                // available.
                String sectionId = FeedLibraryHelper.getSectionId(categoryId, locale, contentType);
                if(sectionId == null){
                    return cursor;
                }
                List<FeedItem> items = ItemCache.readItemsFromDisk(sectionId);
                    // Each cached item goes through addValidItem, and items that don't fit the
                    // requested type are dropped.
                    for(FeedItem item : items){
                        addValidItem(item, contentType, cursor);

                    }


                

            }
            else{
                FlipLogger.getLogger("Content provider").warn("Invalid selection parameters - selection parameters are required");

            }
        }
        else{
            FlipLogger.getLogger("Content provider").warn("Invalid selection parameters - selection parameters are required");
        }



        return cursor;


    }

    @Override
    public Uri insert(Uri arg0, ContentValues arg1) {
        // Writes are no-ops: insert echoes the URI back, and delete and update report zero rows.
        return arg0;
    }


    @Override
    public int delete(Uri arg0, String arg1, String [] arg2) {
        return 0;
    }


    @Override
    public int update(Uri arg0, ContentValues arg1, String arg2,
                      String[] arg3) {
        return 0;
    }

    /**
     * TEXT keeps posts with non-empty full text or excerpt, and AUDIO keeps audio items that have
     * an audio URL, possibly taken from the first inline item. Any other combination, such as a
     * post under AUDIO, is skipped without a log line.
     */
    private void addValidItem(FeedItem item, ContentType contentType, MatrixCursor cursor) {
        if(contentType == ContentType.TEXT && item.isPost()){
            if((item.getFullText() !=null && item.getFullText().length() > 0) || (item.getStrippedExcerptText() !=null && item.getStrippedExcerptText().length() > 0)){
                addRowToCursor(cursor, item, contentType);
            }
            else{
                FlipLogger.getLogger("Content provider").warn("Text item without text, skipping");
            }
        }
        else if(contentType == ContentType.AUDIO && item.isAudio()){
            // Fall back to the first inline item when it carries the audio URL
            if(item.getAudioURL() == null && item.getInlineItems() !=null && item.getInlineItems().size() > 0 && item.getInlineItems().get(0).getAudioURL() != null){
                // From here on the inline item supplies every row value, including id and title.
                item = item.getInlineItems().get(0);
            }

            if(item.getAudioURL() != null){
                addRowToCursor(cursor, item, contentType);
            }
            else{
                FlipLogger.getLogger("Content provider").warn("Audio item without a URL, skipping");
            }
        }
    }

    private void addRowToCursor(MatrixCursor cursor, FeedItem item, ContentType contentType) {
        String content = null;
        // Full text is used whenever it is non-null, and the excerpt only otherwise.
        if(item.getFullText() != null){
            content = item.getFullText();
        }
        else{
            content = item.getStrippedExcerptText();
        }
        cursor.addRow(new String[]{item.getId(), item.getStrippedTitle(), content, item.getPublisher(), contentType.name(), item.getSourceURL(), item.getNextPageKey(), String.valueOf(item.getDateCreated())});
    }
}
