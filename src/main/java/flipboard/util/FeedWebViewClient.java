/*
 * Drives a WebView that shows a feed item. It reports every page and resource URL to the network
 * manager, can answer resource requests from local caches, and sends clicked links to in-app
 * handlers, to other apps or back to the WebView. shouldInterceptRequest serves cached bytes,
 * using the image loader for images and the download cache for everything else, and falls back to
 * a normal network load when nothing usable is cached. shouldOverrideUrlLoading tests each URL
 * against a fixed sequence of cases, and the first case that matches decides the outcome. The
 * firstPageLoad flag is cleared at the end of the first onPageFinished, and it decides whether
 * onHistoryLoaded and onExternalNavigation are called, so subclasses can react to the initial
 * load.
 */
package flipboard.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import app.purchase.ButtonUrlOpener;
import flipboard.app.R;
import app.ui.ActivityUtils;

import flipboard.activities.FlipboardActivity;
import flipboard.gui.FLWebView;
import flipboard.gui.MessageHelper;
import flipboard.model.FeedItem;
import flipboard.service.AppConfig;
import flipboard.service.CacheStats;
import flipboard.service.FlipboardManager;
import flipboard.service.FlipboardUrlHandler;

import okhttp3.HttpUrl;
import okhttp3.MediaType;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.nio.charset.Charset;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Pattern;

public class FeedWebViewClient extends WebViewClient {
    public static final FlipLogger LOG = FlipLogger.getLogger("FLWebViewClient");
    /**
     * Used with find(), so it can match anywhere in the URL. It matches a youtube.com watch link
     * with a v parameter, or a vimeo.com link with a digit somewhere after the slash. Matching
     * URLs open in the video player instead of the WebView.
     */
    private static final Pattern VIDEO_URL_PATTERN = Pattern.compile("(.*youtube.com/watch\\?v=.*)|(.*vimeo.com/.*\\d+)");
    /**
     * Matched with matches() against only the last path segment, for example a request ending in
     * /flipmag-app.js. When offline, such scripts are redirected to the last saved copy.
     */
    private static final Pattern FLIPMAG_SCRIPT_PATTERN = Pattern.compile("flipmag-.*.js");
    protected Context context;
    /**
     * When false, load errors are only logged and a mailto link with no email app fails silently.
     * The public constructor always passes true.
     */
    private boolean showErrorMessages;
    private final FeedItem item;
    /**
     * Read once from AppConfig at construction. When true, every request first tries the caches,
     * even when the network is available.
     */
    private final boolean allowPreloadedContent;
    /**
     * Read once at construction. When true, image URLs are served from the image cache even when
     * online.
     */
    private final boolean allowSharingImageData;
    /**
     * True until the first onPageFinished completes. It decides whether onHistoryLoaded runs and
     * whether external links trigger onExternalNavigation.
     */
    private boolean firstPageLoad = true;
    /**
     * Must be set before any page after the first finishes on a different URL, because
     * onPageFinished calls it directly.
     */
    private UrlContentChange urlContentChange;

    /**
     * Callbacks for content replacement. This class only ever calls onContentReady.
     */
    public interface UrlContentChange {
        void onContentChanged();
        void onContentReady();
    }

    /**
     * Enables error messages. The preloaded-content and image-sharing flags are taken from
     * AppConfig.
     */
    public FeedWebViewClient(Context context, FeedItem item) {
        this(context, item, true);
    }

    public void setUrlContentChange(UrlContentChange urlContentChange) {
        this.urlContentChange = urlContentChange;
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        super.onLoadResource(view, url);
        // Every subresource URL the page loads is reported here, alongside the page URLs reported
        // from onPageStarted.
        FlipboardManager.getInstance().getNetworkManager2().recordUrl(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // getOriginalUrl is the URL first requested for this page, before any redirects, so a
        // redirect away from the source URL still compares as the source.
        String currentUrl = view.getOriginalUrl();
        // On the first finished page only the back/forward list size is reported; the
        // content-change check applies from the second page on.
        if (firstPageLoad) {
            WebBackForwardList history = view.copyBackForwardList();
            if (history != null) {
                // Passes the list's total size. The hook does nothing in this class.
                onHistoryLoaded(history.getSize());
            }
        } else if (currentUrl != null) {
            // A later page whose original url is not the item's source url means the content was replaced
            if (item != null && !currentUrl.equals(item.getSourceURL()) && !currentUrl.equals(item.getSourceAMPURL())) {
                urlContentChange.onContentReady();
            }
        }
        // Cleared after every call, so every later load is treated as navigation within the item.
        firstPageLoad = false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        FlipboardManager.getInstance().getNetworkManager2().recordUrl(url);
    }

    /**
     * Hook for subclasses, called once with the history size when the first page finishes.
     */
    public void onHistoryLoaded(int forwardHistoryLength) {
    }

    /**
     * Hook for subclasses, called when a link leaves the WebView for another app while the first
     * page has not yet finished.
     */
    public void onExternalNavigation() {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        LOG.log("Error code: %d - %s - %s", errorCode, description, failingUrl);
        // With error messages off, the method only logs; it neither blanks the page nor shows a
        // message.
        if (!showErrorMessages) {
            return;
        }
        // The failed page is replaced with a blank one before the message is shown. The context is
        // cast to FlipboardActivity, so a client that shows errors must be built with such an
        // activity.
        view.loadUrl("about:blank");
        if (!FlipboardManager.getInstance().getNetworkManager2().isNetworkAvailable()) {
            MessageHelper.showMessage((FlipboardActivity)context, context.getResources().getString(R.string.network_not_available));
        } else {
            MessageHelper.showMessage((FlipboardActivity)context, context.getResources().getString(R.string.please_try_again_later));
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        WebResourceResponse ret = null;
        HttpUrl parsedUrl = null;
        try {
            // HttpUrl.parse returns null for anything that is not an http or https URL. A thrown
            // error is reported and leaves parsedUrl null.
            parsedUrl = HttpUrl.parse(url);
        } catch (Throwable t) {
            CrashReporter.reportCrash(t, null);
        }

        boolean canAccessNetwork = FlipboardManager.getInstance().getNetworkManager2().isConnected();
        boolean isImage = allowSharingImageData && parsedUrl != null && isImageUrl(parsedUrl);
        // The cache is tried when offline, when preloaded content is allowed, or for an image URL
        // when image sharing is allowed. For example, online with both flags false, a .png request
        // skips the cache and goes to the network.
        boolean useCached = !canAccessNetwork || allowPreloadedContent || isImage;
        if (useCached) {
            try {
                // Flipmag scripts may be swapped for the saved URL. A null parsedUrl stays null,
                // which skips the cache.
                HttpUrl resolvedUrl = resolveFlipmagUrl(parsedUrl);
                if (resolvedUrl != null) {
                    ret = buildCachedResponse(resolvedUrl);
                }
            } catch (Throwable t) {
                CrashReporter.reportCrash(t, null);
            }
        }
        // On a cache miss or an exception, the default WebViewClient behaviour loads the resource
        // normally.
        return ret != null ? ret : super.shouldInterceptRequest(view, url);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, final String url) {
        // file: links are swallowed, because returning true stops the WebView from loading them.
        if (url.startsWith("file://")) {
            return true;
        }

        if (ButtonUrlOpener.isButtonUrl(url, false)) {
            // The button opener receives a callback that can load the URL in this WebView; the
            // WebView does not navigate on its own here.
            ButtonUrlOpener.open(url, context, null, item, "", false, new LoadUrlAction(this,view,url));

            return true;
        }
        boolean navigatedExternally = false;
        Uri uri = Uri.parse(url);
        String scheme = uri.getScheme();

        // Schemes outside HANDLED_SCHEMES never load in the WebView. The method returns true for
        // every one of them, whether or not anything was opened.
        if (!FLWebView.HANDLED_SCHEMES.contains(scheme)) {
            if ("intent".equals(scheme)) {
                try {
                    // The browsable category and the cleared component and selector limit the
                    // parsed intent to activities that accept browsable links, rather than a
                    // target named in the URL.
                    final Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    intent.setSelector(null);
                    boolean isIntentSafe = ActivityUtils.canHandleIntent(context, intent);
                    if (isIntentSafe) {
                        context.startActivity(intent);
                        navigatedExternally = true;
                    } else {
                        // When no app can handle the intent, its browser_fallback_url extra is
                        // loaded in this WebView. Without that extra, the link counts as external
                        // even though nothing opens.
                        String fallbackUrl = intent.getStringExtra("browser_fallback_url");
                        if (fallbackUrl != null) {
                            view.loadUrl(fallbackUrl);
                        } else {
                            navigatedExternally = true;
                        }
                    }
                } catch (URISyntaxException e) {
                    FlipLogger.MAIN.errorThrowable(e);
                    // A malformed intent URL shows a message and also counts as external
                    // navigation.
                    MessageHelper.showMessage((FlipboardActivity)context, context.getString(R.string.activity_to_resolve_intent_not_found));
                    navigatedExternally = true;
                }
            } else if (FLWebView.EXTERNAL_SCHEMES.contains(scheme)) {
                ActivityUtils.openUri(context, uri);
                navigatedExternally = true;
            }

            // The hook fires only before the first page finishes; external links opened after that
            // do not call it.
            if (navigatedExternally && firstPageLoad) {
                onExternalNavigation();
            }

            return true;
        }

        if (url.startsWith("flipmag:")) {
            // The bridge is marked ready in the page before the subclass handler runs. The
            // handler's boolean result is ignored, and the URL is always consumed.
            ActivityUtils.evaluateJavascript(view, "FLBridge.setReady(true);");
            try {
                handleFlipmagUrl(url.substring("flipmag:".length()), uri, view);
            } catch (UnsupportedEncodingException e) {
                FlipLogger.MAIN.errorThrowable(e);
            }
            return true;
        }

        if (url.startsWith("flipboard:")) {
            // Same sequence as for flipmag: links: mark the bridge ready, pass the rest of the URL
            // to handleFlipboardUrl, and consume the URL whatever the handler returns.
            ActivityUtils.evaluateJavascript(view, "FLBridge.setReady(true);");
            try {
                handleFlipboardUrl(url.substring("flipboard:".length()), uri, view);
            } catch (UnsupportedEncodingException e) {
                FlipLogger.MAIN.errorThrowable(e);
            }
            return true;
        }

        if (url.startsWith("mailto:")) {
            // mailto: links go to an email app through ACTION_SENDTO. When no such app exists, a
            // message appears only if error messages are on.
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setType("text/html");
            intent.setData(Uri.parse(url));
            boolean isIntentSafe = ActivityUtils.canHandleIntent(context, intent);
            if (isIntentSafe) {
                context.startActivity(intent);
            } else if (showErrorMessages) {
                MessageHelper.showMessage((FlipboardActivity)context, context.getString(R.string.activity_to_resolve_email_intent_not_found));
            }
            return true;
        }

        // Any other URL the app's URL handler recognises is handled in the app, with detail as its
        // source.
        if (FlipboardUrlHandler.handleUrl(context, uri, "detail", null)) {
            return true;
        }

        if (VIDEO_URL_PATTERN.matcher(url).find()) {
            // Section and item IDs are passed as null when the client has no item.
            String sectionId = item != null ? item.getSectionID() : null;
            String itemId = item != null ? item.getIdString() : null;
            VideoLauncher.playVideoUrl((FlipboardActivity) context, sectionId, itemId, url, "detail");
            return true;
        }

        // Builds a view intent with a chooser title and skips apps on the config blacklist. A null
        // result means no app should take the URL, so it stays in the WebView.
        Intent launchIntent = ActivityUtils.buildViewIntent(context, url, FlipboardManager.getInstance().getResources().getString(R.string.view_with_app), AppConfig.get().getWebViewAppIntentBlacklist());
        if (launchIntent != null) {
            try {
                context.startActivity(launchIntent);
                if (firstPageLoad) {
                    onExternalNavigation();
                }
            } catch (Exception ex) {
                // If starting the activity throws, returning false lets the WebView load the URL
                // itself.
                ex.printStackTrace();
                return false;
            }
            return true;
        }

        // A plain web URL that no case matched loads in the WebView.
        return false;
    }

    /**
     * Attempt to handle a {@code flipboard:} URL, most likely by calling {@link FlipboardUrlHandler#handleUrl}
     *
     * @param path the URL without the {@code flipboard:} prefix
     * @return {@code true} if the URL was handled, {@code false} otherwise
     */
    protected boolean handleFlipboardUrl(String path, Uri uri, WebView view) throws UnsupportedEncodingException {
        // The sign-out path logs the user out instead of going through the URL handler.
        if ("request-app-sign-out".equals(path)) {
            FlipboardManager.getInstance().logout2((FlipboardActivity)context);
            return true;
        }

        // The source name comes from the URL's from query parameter and defaults to
        // articleDetailView.
        return FlipboardUrlHandler.handleUrl(context, uri, getSourceFrom(uri), null);
    }

    /**
     * Attempt to handle a {@code flipmag:} URL. Does nothing here; subclasses may override it.
     *
     * @param path the URL without the {@code flipmag:} prefix
     * @return {@code true} if the URL was handled, {@code false} otherwise
     */
    protected boolean handleFlipmagUrl(String path, Uri uri, WebView view) throws UnsupportedEncodingException {
        return false;
    }

    /**
     * Reads the two config flags only once, so later config changes do not affect an existing
     * client.
     */
    private FeedWebViewClient(Context context, FeedItem item, boolean showErrorMessages) {
        this.context = context;
        this.showErrorMessages = showErrorMessages;
        this.item = item;
        allowPreloadedContent = AppConfig.get().getAllowUsingPreloadedArticleContent();
        allowSharingImageData = AppConfig.get().getAllowSharingImageData();
    }

    private WebResourceResponse buildCachedResponse(HttpUrl url) {
        byte[] bytes;
        MediaType mediaType;
        if (isImageUrl(url)) {
            // Image URLs go through the image loader and other URLs through the download cache.
            // Each returns a pair of bytes and media type, or null.
            Pair<byte[], MediaType> byteArrayMediaTypePair = ImageManager.createLoader(context).load(url.toString()).getBytesAndMediaType();
            bytes = byteArrayMediaTypePair != null ? byteArrayMediaTypePair.first : null;
            mediaType = byteArrayMediaTypePair != null ? byteArrayMediaTypePair.second : null;
        } else {
            Pair<byte[], MediaType> byteArrayMediaTypePair = DownloadCache.fetchBytes(url.toString());
            bytes = byteArrayMediaTypePair != null ? byteArrayMediaTypePair.first : null;
            mediaType = byteArrayMediaTypePair != null ? byteArrayMediaTypePair.second : null;
        }

        String mimeType = mediaTypeOf(mediaType);
        String charsetName = charsetNameOf(mediaType);
        // A response is built only for non-empty bytes with a known MIME type. Otherwise null is
        // returned and the request goes to the network.
        if (bytes != null && mimeType != null && bytes.length > 0) {
            AtomicInteger requests;
            AtomicLong bytesServed;
            // Each served response is counted in exactly one bucket: image MIME types first, then
            // any resource of a flipmag item, then other. For example, a CSS file for a flipmag
            // item adds 1 to flipmagCount and its byte length to flipmagBytes.
            if (mimeType != null && mimeType.startsWith("image")) {
                requests = CacheStats.imageCount;
                bytesServed = CacheStats.imageBytes;
            } else if (item != null && item.isFlipmagItem()) {
                requests = CacheStats.flipmagCount;
                bytesServed = CacheStats.flipmagBytes;
            } else {
                requests = CacheStats.otherCount;
                bytesServed = CacheStats.otherBytes;
            }
            requests.incrementAndGet();
            bytesServed.addAndGet(bytes.length);
            // The charset name is null when the media type names no charset.
            return new WebResourceResponse(mimeType, charsetName, new ByteArrayInputStream(bytes));
        }

        return null;
    }

    private static String charsetNameOf(MediaType mediaType) {
        if (mediaType != null) {
            // Reads the charset parameter of the media type. Null comes back when either the type
            // or the parameter is missing.
            Charset charset = mediaType.charset();
            return charset == null ? null : charset.name();
        }

        return null;
    }

    private static boolean isImageUrl(HttpUrl parsedUrl) {
        // Only the end of the encoded path is checked, so a query string does not matter. For
        // example, /a/b.png?x=1 counts as an image, but /photo.webp does not.
        String path = parsedUrl.encodedPath();
        return path.endsWith("jpg") || path.endsWith("jpeg") || path.endsWith("png") || path.endsWith("gif");
    }

    private static HttpUrl resolveFlipmagUrl(HttpUrl url) {
        if (url != null) {
            List<String> segments = url.pathSegments();
            if (segments != null && !segments.isEmpty()) {
                // Only the last path segment is tested, so /static/flipmag-1.js matches, but a
                // script inside a folder with a flipmag name does not.
                String last = segments.get(segments.size() - 1);

                if (FLIPMAG_SCRIPT_PATTERN.matcher(last).matches()) {
                    //If we have network use the new url, if not use the last saved one.
                    boolean canAccessNetwork = FlipboardManager.getInstance().getNetworkManager2().isConnected();
                    if (canAccessNetwork) {
                        // Online: remember this script URL and use it unchanged.
                        FlipboardManager.getInstance().getSharedPreferences().edit().putString("latest_flipmag_url", url.toString()).apply();
                    } else {
                        // Offline: use the last remembered URL, or the requested one if nothing
                        // was saved. A page asking offline for a newer script name therefore gets
                        // the script URL saved earlier.
                        String s = FlipboardManager.getInstance().getSharedPreferences().getString("latest_flipmag_url", url.toString());
                        url = HttpUrl.parse(s);
                    }
                }
            }
        }

        return url;
    }

    private static String mediaTypeOf(MediaType mediaType) {
        if (mediaType != null) {
            String result = mediaType.type();
            String subtype = mediaType.subtype();
            // Joins type and subtype, so text and html give text/html. If either is null, only the
            // type is returned.
            return (result != null && subtype != null) ? result + "/" + subtype : result;
        } else {
            return null;
        }
    }

    private static String getSourceFrom(Uri uri) {
        if (uri != null) {
            String sourceFromUrl = uri.getQueryParameter("from");
            // An empty from parameter is treated like a missing one.
            if (!TextUtils.isEmpty(sourceFromUrl)) {
                return sourceFromUrl;
            }
        }

        return "articleDetailView";
    }
}
