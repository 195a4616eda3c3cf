/*
 * Resolves a category, region and content type to a section id by building a key and looking it up
 * in a JSON map held in a remote cached file. The same lookup is used to open a single item in an
 * activity. Both methods log problems and return null or false instead of throwing.
 */
package flipboard.remoteservice;

import android.content.Context;
import android.content.Intent;

import app.json.GsonHelper;
import app.ui.MapUtils;

import flipboard.service.CachedFile;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipLogger;
import flipboard.util.IntentFactory;

import java.util.Locale;
import java.util.Map;

public class FeedLibraryHelper {
    /**
     * Returns null when the category is null or empty, the locale is null, the feeds file is not
     * ready or the key is absent from the map.
     */
    public static String getSectionId(String categoryId, Locale locale, FLFeedItemContentProvider.ContentType contentType){
        if(categoryId == null || categoryId.length() == 0 || locale == null){
            FlipLogger.logFormatted(FlipLogger.Level.ERROR, "Get section id null. Either categoryId is null/empty or locale is none");
            return null;
        }
        CachedFile watchFile = FlipboardManager.getInstance().getRemoteFile("externalLibraryFeeds.json");
        watchFile.load();
        // Readiness is checked right after load(); a file that is not ready at that moment yields
        // null.
        if(!watchFile.isReady()){
            FlipLogger.logFormatted(FlipLogger.Level.ERROR, "Get section id null. WatchFile not ready");
            return null;
        }
        String result = null;
        byte[] data = watchFile.getContents();
        if(data != null){
            Map<String, String> externalLibraryFeeds = GsonHelper.fromJsonBytes(data, Map.class);
            String region = locale.getCountry().toLowerCase(Locale.US);
            // Example: category "news", Locale("en","US") and TEXT give "news_us_text", while a
            // locale without a country gives "news_unknown_text". Language never enters the key.
            String key = categoryId + "_" + (region.length() == 0 ? "unknown": region)+ "_" + contentType.toString().toLowerCase(Locale.US);
            result = MapUtils.get(externalLibraryFeeds, key, null);
            FlipLogger.logFormatted(FlipLogger.Level.DEBUG, "Found section for API lib [Key: %s] [result: %s]", key, result);
        }
        else{
            FlipLogger.logFormatted(FlipLogger.Level.ERROR, "Feeds file was supposed to be ready, but it had no data");
        }
        return result;
    }
    /**
     * Returns true only after starting the item activity. A null argument, a malformed region, an
     * unknown type name or a missing section all give false.
     */
    public static boolean openLibraryItem(Context context, String category, String region, String contentType, String id){
        FlipLogger.logFormatted(FlipLogger.Level.DEBUG, "Handle url from fliplib showLibraryItem  [category: %s]  [contentType: %s]  [locale: %s]  [itemId: %s]", category, contentType, region, id);
        if(category != null && region != null && contentType != null && id != null){

            try{
                // Region must be of the form "en_US": the first two parts become language and
                // country, and any further parts are ignored. A single part such as "en" throws
                // and is caught below.
                String[] localeStrings = region.split("_");
                if(localeStrings.length < 2){
                    throw new IllegalArgumentException("Invalid locale: " + region);
                }
                Locale locale = new Locale(localeStrings[0], localeStrings[1]);
                FLFeedItemContentProvider.ContentType type = FLFeedItemContentProvider.ContentType.valueOf(contentType);
                String sectionId = getSectionId(category, locale, type);
                FlipLogger.logFormatted(FlipLogger.Level.DEBUG, "Handle url from fliplib get section [sectionId %s]  [itemId: %s]", sectionId, id);
                if(sectionId != null){
                    Intent i = IntentFactory.createItemIntent(context, id, sectionId, false, "flipboard_data_lib");
                    context.startActivity(i);
                    return true;
                }
                else{
                    FlipLogger.logFormatted(FlipLogger.Level.WARN, "Could not find the feed this item belongs to. The parameters are invalid or there is a configuration issue on the Acme servers. category: %s, locale: %s, contentType: %s, itemId: %s", category, region, contentType, id);

                }


            }
            catch(IllegalArgumentException e){
                // Catches both the region check above and valueOf on an unknown type name.
                FlipLogger.logFormatted(FlipLogger.Level.WARN, "Can't open item, not a valid ContentType: %s or Locale: %s", contentType, region);
            }
        }
        else{
            FlipLogger.logFormatted(FlipLogger.Level.WARN, "Can't open item, parameters are not valid: category: %s, locale: %s, contentType: %s, itemId: %s", category, region, contentType, id);

        }
        return false;
    }
}
