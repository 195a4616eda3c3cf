/*
 * Static helpers for the UI and sharing paths: right-to-left checks, per-service icon choice,
 * opening the detail screen, styled snackbars, a sync broadcast to other packages, image
 * downscaling and saving, and session clearing. Most of them read shared state from the
 * FlipboardManager singleton, such as the app context, the user, the tokens and the fonts. The
 * image helpers chain together: downscaleImage and getImagePathFromUri end in saveShareImage,
 * which writes one fixed cache file through saveBitmapAsJpeg. broadcastUserSync and
 * AccessTokenObserver form the sync path: when a token is missing, the code starts a fetch instead
 * of broadcasting.
 */
package flipboard.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.media.ExifInterface;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.Button;
import android.widget.TextView;

import flipboard.app.R;
import app.ui.ActivityUtils;
import app.ui.StringFormatter;
import flipboard.gui.FLChameleonImageView;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.Magazine;
import flipboard.service.Account2;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.toolbox.usage.UsageEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FlipboardUtils {
    /**
     * Each entry gets its own targeted send from broadcastUserSync; the last three are the same
     * names as boxerPackages.
     */
    private static final String[] syncPackages = {
            "sstream.app",
            "com.sec.android.magazinewidget",
            "com.samsung.android.internal.headlines",
            "com.samsung.android.app.headlines",
            "com.samsung.android.internal.providers.news",
            "flipboard.boxer.debug",
            "flipboard.boxer.internal",
            "flipboard.boxer.app"
    };
    /**
     * The package names that hasBoxerInstalled matches against the installed packages.
     */
    private static final String[] boxerPackages = {"flipboard.boxer.app", "flipboard.boxer.internal", "flipboard.boxer.debug"};

    /**
     * True only when the default language is Arabic and the device is not a tablet; Persian is not
     * checked here, unlike getTextDirection.
     */
    public static boolean isRightToLeft() {
        return FlipboardUtils.isArabicLocale() && !FlipboardManager.getInstance().isTablet();
    }

    /**
     * The same as isRightToLeft.
     */
    public static boolean isRtl() {
        return isRightToLeft();
    }

    /**
     * Same test as isRightToLeft; SwipeGestureTracker uses it to mirror horizontal deltas.
     */
    public static boolean isRtlLayout() {
        return FlipboardUtils.isArabicLocale() && !FlipboardManager.getInstance().isTablet();
    }

    public static int getFlipIconRes() {
        return R.drawable.social_flip;
    }

    /**
     * Decides from the item's own language tag, not from the device: a tag starting with "ar" or
     * "fa" (e.g. "fa-IR") gives RTL, while null or any other tag gives LTR.
     */
    public static int getTextDirection(String itemLocale) {
        if (itemLocale != null && (itemLocale.startsWith("ar") || itemLocale.startsWith("fa"))) {
            return View.LAYOUT_DIRECTION_RTL;
        }
        return View.LAYOUT_DIRECTION_LTR;
    }

    /**
     * Keeps the items whose remote id does not match a section the user follows, so items with no
     * matching section stay in; it returns a new list and does not change the input.
     */
    public static List<FeedItem> filterVisibleItems(List<FeedItem> items) {
        List<FeedItem> filteredItems = new ArrayList<>();
        for (FeedItem item : items) {
            Section section = FlipboardManager.getInstance().getUser().findSection(item.getRemoteid());
            if (section == null || !section.isFollowing()) {
                filteredItems.add(item);
            }
        }
        return filteredItems;
    }

    /**
     * Reads the JVM default locale, so a default of "ar" matches and "en" does not.
     */
    private static boolean isArabicLocale() {
        return Locale.getDefault().getLanguage().startsWith("ar");
    }

    /**
     * Returns false only when the language is not "en" and compose_clear_msg still equals the
     * English text, i.e. that string has no translation for the current locale.
     */
    public static boolean isEnglishComposeMessage() {
        String enMessage = "All text and attachments will be removed.";
        String translatedMsg = FlipboardManager.getInstance().getAppContext().getString(R.string.compose_clear_msg);
        return Locale.getDefault().getLanguage().equals("en") || !translatedMsg.equals(enMessage);
    }

    /**
     * Scans every installed package for any name in boxerPackages; any exception from the package
     * manager is swallowed and reported as not installed.
     */
    public static boolean hasBoxerInstalled() {
        try {
            for (PackageInfo info : FlipboardManager.getInstance().getAppContext().getPackageManager().getInstalledPackages(0)) {
                for (String p : boxerPackages) {
                    if (info.packageName.equals(p)) {
                        return true;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return false;
    }

    /**
     * Shared builder for every public snackbar helper: it sets a brand_red background, the bold
     * font on the message view and white_70 on the action text, looking up both views by the
     * support library's ids.
     */
    private static Snackbar makeSnackbar(View view, Context context, CharSequence text, int duration) {
        Snackbar snackbar = Snackbar.make(view, text, duration);
        View sbView = snackbar.getView();
        sbView.setBackgroundColor(ContextCompat.getColor(context, R.color.brand_red));
        ((TextView) sbView.findViewById(android.support.design.R.id.snackbar_text)).setTypeface(FlipboardManager.getInstance().getBold2());
        ((Button) sbView.findViewById(android.support.design.R.id.snackbar_action)).setTextColor(ContextCompat.getColor(context, R.color.white_70));
        return snackbar;
    }

    /**
     * Resolves the string resource first, then uses the text overload.
     */
    private static Snackbar makeSnackbar(View view, Context context, int textResId, int duration) {
        return makeSnackbar(view, context, context.getString(textResId), duration);
    }

    /**
     * The same as buildUserAgent.
     */
    public static String formatFlipboardAndroidUserAgent(String uaString) {
        return buildUserAgent(uaString);
    }

    /**
     * Appends " Flipboard/" and the version name to the given agent, then adds ", Android" if the
     * result lacks that word; e.g. "Mozilla/5.0" with version 4.2 gives "Mozilla/5.0
     * Flipboard/4.2, Android".
     */
    public static String buildUserAgent(String uaString) {
        String userAgent = StringFormatter.format("%s Flipboard/%s", uaString, FlipboardManager.getInstance().getAppVersionName());
        if (!userAgent.contains("Android")) {
            userAgent += ", Android";
        }
        return userAgent;
    }

    /**
     * Maps the service's likeIconStyle to an action-bar drawable, using the filled variant when
     * liked; null counts as thumbsUp, and an unknown style returns 0 (no resource).
     */
    public static int getLikeActionIconRes(ConfigService service, boolean isLiked) {
        String likeImage = service.likeIconStyle;
        if (likeImage == null) {
            likeImage = "thumbsUp";
        }
        int res = 0;
        switch (likeImage) {
            case "star":
                res = isLiked ? R.drawable.actionbar_starred : R.drawable.actionbar_like_star;
                break;
            case "heart":
                res = isLiked ? R.drawable.ic_like_tall_filled : R.drawable.ic_like_tall;
                break;
            case "thumbsUp":
                res = isLiked ? R.drawable.actionbar_liked : R.drawable.actionbar_like_like;
                break;
            case "plusOne":
                res = isLiked ? R.drawable.actionbar_plussed : R.drawable.actionbar_like_plus;
                break;
        }
        return res;

    }

    /**
     * A service id of "twitter" gets the reply icon; any other id, including null, gets the
     * comment icon.
     */
    public static int getReplyActionIconRes(ConfigService service) {
        if ("twitter".equals(service.id)) {
            return R.drawable.actionbar_reply;
        }
        return R.drawable.actionbar_comment;
    }

    /**
     * Same service-id test as getReplyActionIconRes, but it picks the social drawables.
     */
    public static int getReplyLabelRes(ConfigService service) {
        if ("twitter".equals(service.id)) {
            return R.drawable.social_reply;
        }
        return R.drawable.social_comment;
    }

    /**
     * Unlike getLikeActionIconRes, this has no liked variant, and an unknown style falls back to
     * the star drawable instead of 0.
     */
    public static int getLikeIconRes(ConfigService service) {
        String likeImage = service.likeIconStyle;
        if (likeImage == null) {
            likeImage = "thumbsUp";
        }
        switch (likeImage) {
            case "star":
                return R.drawable.social_star;
            case "heart":
                return R.drawable.ic_like_filled;
            case "thumbsUp":
                return R.drawable.social_like;
            case "plusOne":
                return R.drawable.social_plus;
        }
        return R.drawable.social_star;
    }

    /**
     * Only "reblog" picks the reblog icon; null and every other style give retweet.
     */
    public static int getShareIconRes(ConfigService service) {
        String shareIcon = service.shareIconStyle;
        if (shareIcon == null) {
            shareIcon = "retweet";
        }
        if ("reblog".equals(shareIcon)) {
            return R.drawable.social_reblog;
        }
        return R.drawable.social_retweet;
    }

    /**
     * An unknown non-null style returns 0, unlike getShareIconRes, which falls back to retweet.
     */
    public static int getShareActionIconRes(ConfigService service) {
        String shareIcon = service.shareIconStyle;
        if (shareIcon == null) {
            shareIcon = "retweet";
        }
        int res = 0;
        switch (shareIcon) {
            case "reblog":
                res = R.drawable.actionbar_reblog;
                break;
            case "retweet":
                res = R.drawable.actionbar_retweet;
                break;
        }
        return res;
    }

    /**
     * Tints white for a dark style and black otherwise, with brand red as the second color, then
     * applies the checked state.
     */
    public static void applyChameleonStyle(FLChameleonImageView imageView, boolean toDark, boolean isChecked) {
        imageView.setColorResources(toDark ? R.color.white : R.color.black, R.color.brand_red);
        imageView.setChecked(isChecked);
    }

    /**
     * Without a context the app context is used, starting the screen in a new task. The url may
     * be null.
     */
    public static void openDetailActivity(Context context, String url, String navFrom, boolean fullView) {
        // With no context, the app context is used.
        Context startContext = context != null ? context : FlipboardManager.getInstance().getAppContext();
        Intent intent = IntentFactory.createDetailActivityIntent(startContext, null, navFrom, fullView, null);
        if (url != null) {
            intent.putExtra("detail_open_url", url);
        }
        // Starting an activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK, or
        // startActivity fails.
        if (!(startContext instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        startContext.startActivity(intent);
    }

    /**
     * Unlike the four-argument overload, this uses the context as given, always opens in full
     * view, always sets the url extra and adds no task flag.
     */
    public static void openDetailActivity(Context context, String url, String navFrom) {
        Intent intent = IntentFactory.createDetailActivityIntent(context, null, navFrom, true, null);
        intent.putExtra("detail_open_url", url);
        context.startActivity(intent);
    }

    /**
     * Opens the url in the detail screen, within the given section when there is one.
     */
    public static void openUrl(Activity activity, String url, String sectionId) {
        Intent intent = IntentFactory.createDetailActivityIntent(activity, sectionId, null, true, null);
        intent.putExtra("detail_open_url", url);
        activity.startActivity(intent);
    }

    /**
     * Request code 101 lets the calling activity's onActivityResult pick out this result; the
     * viewport choice travels as the use_wide_viewport extra.
     */
    public static void openDetailActivityForResult(Activity activity, String url, boolean useWideViewport) {
        Intent intent = IntentFactory.createDetailActivityIntent(activity, null, null, true, null);
        intent.putExtra("detail_open_url", url);
        intent.putExtra("use_wide_viewport", useWideViewport);
        activity.startActivityForResult(intent, 101);
    }

    /**
     * Either broadcasts the current tokens and account change to syncPackages, or, when tokens are
     * missing, starts a token fetch and sends nothing.
     */
    public static void broadcastUserSync(Account2 account, String defaultSectionId, String serviceName, boolean removed) {
        String uid = null;
        if (account != null) {
            uid = account.uid;
        }
        String accessToken = FlipboardManager.getInstance().getAccessToken();
        String refreshToken = FlipboardManager.getInstance().getRefreshToken();
        // A removal skips this check, so it is broadcast even when both tokens are null.
        if ((refreshToken == null || accessToken == null) && !removed) {
            // A uid of "0" is treated like having no account, so no fetch is made.
            if (uid == null || uid.equals("0")) {
                return;
            }
            FlipLogger.logFormatted(FlipLogger.Level.DEBUG, "Send request to fetch api accesstoken from flap (uid is %s)", uid);
            // The observer only logs the result, so this call ends without a broadcast.
            FlipboardManager.getInstance().fetchApiAccessToken(account, new AccessTokenObserver());
            return;
        }
        Intent intent = new Intent("flipboard.app.broadcast.SYNC_USER_CHANGE");
        intent.putExtra("uid", uid);
        intent.putExtra("tuuid", defaultSectionId);
        intent.putExtra("service_name", serviceName);
        // 0 marks a removal and 1 any other change.
        intent.putExtra("sstream.api.action.id", removed ? 0 : 1);
        // Without this flag, packages in the stopped state (installed but never launched, or
        // force-stopped) would not receive the broadcast.
        intent.addFlags(Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
        intent.putExtra("sstream.api.access.token", accessToken);
        intent.putExtra("sstream.api.refresh.token", refreshToken);

        for (String p : syncPackages) {
            // The same intent is retargeted on each pass; passing a permission means only
            // receivers that hold sstream.app.broadcast.SYNC_USER get it.
            intent.setPackage(p);
            FlipboardManager.getInstance().getAppContext().sendBroadcast(intent, "sstream.app.broadcast.SYNC_USER");
            // Both tokens go through maskSecret before logging, while uid and service are logged
            // as they are.
            FlipLogger.logFormatted(FlipLogger.Level.DEBUG, "Broadcast sync intent to api lib package %s [userid: %s]  [service: %s]  [logout: %s] [accessToken: %s]  [refreshToken: %s]",
                    p,
                    uid,
                    serviceName,
                    removed,
                    FlipLogger.maskSecret(6, accessToken),
                    FlipLogger.maskSecret(6, refreshToken));
        }
    }

    /**
     * Submits one create/magazine usage event. magazine_type is set only for default magazines,
     * from ActivityUtils.addPrefix with "default_" and the title. type is public_mag or
     * private_mag depending on visibility.
     */
    public static void submitMagazineUsage(Magazine magazine, String navFrom) {
        String remoteId = magazine.getAuthStrippedRemoteId();
        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.create, UsageEvent.EventCategory.magazine);
        if (magazine.magazineIsDefault) {
            String target1 = ActivityUtils.addPrefix("default_", magazine.title);
            event.set(UsageEvent.CommonEventData.magazine_type, target1);
        }
        event.set(UsageEvent.CommonEventData.magazine_id, remoteId)
                .set(UsageEvent.CommonEventData.magazine_category, magazine.magazineCategory)
                .set(UsageEvent.CommonEventData.magazine_name, magazine.title)
                .set(UsageEvent.CommonEventData.type, magazine.isMagazineVisible() ? UsageEvent.EventDataType.public_mag : UsageEvent.EventDataType.private_mag)
                .set(UsageEvent.CommonEventData.nav_from, navFrom).submit();
    }

    /**
     * A duration of -1 is Snackbar.LENGTH_SHORT; the callback is optional.
     */
    public static void showSnackbarWithCallback(View rootView, Context context, int messageId, Snackbar.Callback callback) {
        Snackbar snackbar = makeSnackbar(rootView, context, messageId, -1);
        if (callback != null) {
            snackbar.addCallback(callback);
        }
        snackbar.show();
    }

    /**
     * duration takes Snackbar's LENGTH constants or a positive time in milliseconds.
     */
    public static void showSnackbar(View rootView, Context context, int messageId, int duration) {
        Snackbar snackbar = makeSnackbar(rootView, context, messageId, duration);
        snackbar.show();
    }

    /**
     * Takes the message as text instead of a resource id.
     */
    public static void showSnackbarText(View rootView, Context context, CharSequence messageId, int duration) {
        Snackbar snackbar = makeSnackbar(rootView, context, messageId, duration);
        snackbar.show();
    }

    public static void showSnackbarAction(View rootView, Context context, int messageId, int actionId, View.OnClickListener callback) {
        // A positive duration counts as milliseconds, so the action stays offered for 5 seconds.
        Snackbar snackbar = makeSnackbar(rootView, context, messageId, 5000);
        snackbar.setAction(actionId, callback);
        snackbar.show();
    }

    /**
     * Downscales to roughly approxMaxPixelSize pixels while keeping the aspect ratio, and returns
     * the path of the saved cache copy; an image already within the limit returns its original
     * path unchanged.
     */
    public static String downscaleImage(Context context, String imagePath, int approxMaxPixelSize) throws IOException {
        // To get the width and height without bitmap
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(imagePath, options);
        // The ratio of the actual pixel count to the limit; e.g. 4000x3000 with a limit of
        // 3,000,000 gives 4.0.
        double scalingFactor = (double) options.outWidth * options.outHeight / approxMaxPixelSize;
        if (scalingFactor > 1.0) {
            Bitmap originalBitmap = BitmapFactory.decodeFile(imagePath);
            // EXIF is read from the original file so that chosen tags can be copied onto the new
            // JPEG, because Bitmap.compress writes none.
            ExifInterface exif = new ExifInterface(imagePath);
            // Pixel count grows with the square of the side length, so each side is divided by the
            // square root; a ratio of 4.0 halves each side, giving 2000x1500.
            double scaleFactor = Math.sqrt(scalingFactor);
            Bitmap cpy = Bitmap.createScaledBitmap(originalBitmap, (int) (options.outWidth / scaleFactor), (int) (options.outHeight / scaleFactor), true);
            // The full-size bitmap is freed at once; saveShareImage recycles the scaled copy.
            originalBitmap.recycle();
            imagePath = saveShareImage(context, cpy, exif);
        }
        return imagePath;
    }

    /**
     * Resolves a content Uri to a file path. It tries the MediaStore DATA column first, then the
     * Uri's own path when the query returns no cursor, and finally decodes the stream into the
     * shared cache file. It returns null for a null Uri, an empty query or any exception, which is
     * printed instead of thrown.
     */
    public static String getImagePathFromUri(Uri localImageUri, Activity activity) {
        if (localImageUri == null) {
            return null;
        }
        try {
            String[] filePathColumn = {MediaStore.Images.Media.DATA};
            String filePath = null;
            // Rewrite legacy gallery3d provider URIs to the Google gallery provider
            if (localImageUri.toString().startsWith("content://com.android.gallery3d.provider")) {
                // Only the provider authority is swapped; the rest of the Uri is kept.
                localImageUri = Uri.parse(localImageUri.toString().replace("com.android.gallery3d", "com.google.android.gallery3d"));
            }
            // managedQuery leaves the cursor's lifecycle to the activity, so the cursor is not
            // closed here.
            Cursor cursor = activity.managedQuery(localImageUri, filePathColumn, null, null, null);
            if (cursor != null) {
                // Retrieve the image path stored by the content provider.
                int columnIdx = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                cursor.moveToFirst();
                // An empty result returns null at once, without trying the stream fallback.
                if (cursor.getCount() == 0) {
                    return null;
                }
                filePath = cursor.getString(columnIdx);
            } else {
                filePath = localImageUri.getPath();
            }
            if (filePath != null) {
                return filePath;
            } else {
                // No file path available: decode the stream and save it to the cache.
                try {
                    // The finally block closes the stream even if decoding throws; a null decode
                    // falls through and returns null.
                    InputStream in = activity.getContentResolver().openInputStream(localImageUri);
                    Bitmap bitmap;
                    try {
                        bitmap = BitmapFactory.decodeStream(in);
                    } finally {
                        if (in != null) {
                            in.close();
                        }
                    }
                    if (bitmap != null) {
                        // This path copies no EXIF data.
                        return saveShareImage(activity, bitmap, null);
                    }
                } catch (IOException e) {
                    FlipLogger.main.warn("Error sharing image to somewhere else, %s", e);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @SuppressLint("InlinedApi")
    private static String saveShareImage(Context context, Bitmap image, ExifInterface oldExif) throws IOException {
        File cacheDir = context.getCacheDir();
        StringBuilder sb = new StringBuilder(cacheDir.getAbsolutePath());
        // Adds a separator only when the cache path lacks a trailing slash.
        if (sb.charAt(sb.length() - 1) != '/') {
            sb.append("/");
        }
        sb.append("share_image.jpg");
        File fullImageFile = new File(sb.toString());
        fullImageFile.delete();
        fullImageFile.createNewFile();

        // saveBitmapAsJpeg logs a write error instead of throwing, so the path is returned even
        // then.
        saveBitmapAsJpeg(image, fullImageFile);
        image.recycle();

        if (oldExif != null) {
            ExifInterface newExif = new ExifInterface(fullImageFile.getAbsolutePath());
            List<String> attributes = new ArrayList<>();
            attributes.add("FNumber");
            attributes.add("ExposureTime");
            attributes.add("ISOSpeedRatings");
            attributes.add("GPSAltitude");
            attributes.add("GPSAltitudeRef");
            attributes.add("DateTime");
            attributes.add("Flash");
            attributes.add("FocalLength");
            attributes.add("GPSDateStamp");
            attributes.add("GPSLatitude");
            attributes.add("GPSLatitudeRef");
            attributes.add("GPSLongitude");
            attributes.add("GPSLongitudeRef");
            attributes.add("GPSProcessingMethod");
            attributes.add("GPSTimeStamp");
            attributes.add("ImageLength");
            attributes.add("ImageWidth");
            attributes.add("Make");
            attributes.add("Model");
            // Orientation is copied so viewers rotate the re-encoded image the same way as the
            // original.
            attributes.add("Orientation");
            attributes.add("WhiteBalance");
            copyExifAttributes(oldExif, newExif, attributes);
        }

        return fullImageFile.getAbsolutePath();
    }

    /**
     * Copies the specified attributes to newExif and saves it.
     * Existing data in newExif is not cleared.
     */
    private static void copyExifAttributes(ExifInterface oldExif, ExifInterface newExif, List<String> attributes) throws IOException {
        for (String attributeKey : attributes) {
            String attribute = oldExif.getAttribute(attributeKey);
            if (attribute != null) {
                newExif.setAttribute(attributeKey, attribute);
            }
        }
        // One save writes all the tags set above back into the file.
        newExif.saveAttributes();
    }

    /**
     * Clears the image and download caches and all WebView cookies. API 21 and up use the
     * asynchronous removeAllCookies with no callback; older versions use the synchronous
     * deprecated call.
     */
    public static void clearSessionData() {
        ImageManager.clearDownloadCache();
        DownloadCache.clearCache();
        if (Build.VERSION.SDK_INT >= 21) {
            CookieManager.getInstance().removeAllCookies(null);
        } else {
            //noinspection deprecation
            CookieManager.getInstance().removeAllCookie();
        }
    }

    /**
     * Off the main thread, this reports a crash instead of throwing, so the caller carries on; the
     * message goes only to ActivityUtils.isMainThread.
     */
    public static void assertUiThread(String message) {
        if (!ActivityUtils.isMainThread(message)) {
            CrashReporter.reportCrash(new RuntimeException("checkUIThread failed"), null);
        }
    }

    /**
     * Tries each source in order and stops at the first non-null target: the item, the section's
     * meta, the user's magazine matching the section's remote id, then the first referring item.
     * Returns null when none has a target; sec must be non-null because its meta is always read.
     */
    public static String getMagazineTarget2(Section sec, FeedItem metadataSource) {
        String magazineTarget = null;
        if (metadataSource != null) {
            magazineTarget = metadataSource.getMagazineTarget();
        }
        if (magazineTarget == null) {
            magazineTarget = sec.getMeta2().getMagazineTarget();
        }
        if (magazineTarget == null) {
            Magazine selectedMagazine = FlipboardManager.getInstance().getUser().findMagazine(sec.getRemoteId());
            if (selectedMagazine != null) {
                magazineTarget = selectedMagazine.magazineTarget;
            }
        }
        if (magazineTarget == null && metadataSource != null && metadataSource.hasReferredByItems()) {
            FeedItem suBlocks = metadataSource.getReferredByItems().get(0);
            magazineTarget = suBlocks.getMagazineTarget();
        }
        return magazineTarget;
    }

    /**
     * The same as saveBitmapAsJpeg.
     */
    public static void saveBitmap(Bitmap bitmap, File file) {
        saveBitmapAsJpeg(bitmap, file);
    }

    /**
     * Compresses at JPEG quality 80, and finally closes the stream once it is open; any
     * IOException, including a failure to open the file, is logged and not thrown.
     */
    public static void saveBitmapAsJpeg(Bitmap bitmap, File file) {
        try {
            OutputStream fOut = new FileOutputStream(file);
            try {
                int quality = 80;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, fOut);
            } finally {
                fOut.close();
            }
        } catch (IOException e) {
            FlipLogger.main.errorThrowable(e);
        }
    }
}
