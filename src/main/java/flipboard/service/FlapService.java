/*
 * Sends the app's social, magazine, account and login actions to the flap API and reports each
 * outcome to an observer supplied by the caller. Most action methods create a request object,
 * store their arguments in its fields and call send. Send hands the object to a subscriber on
 * RxJava's io scheduler. The request's performRequest then builds its URL through getFlapUrl,
 * whose appendParams turns extra arguments into query pairs, and makes a blocking OkHttp call. The
 * JSON reply is parsed into a Map, a UserInfo or a model type, and its success flag picks
 * onSuccess or onError. The base URL comes from shared preferences and follows later changes to
 * that preference.
 */
package flipboard.service;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import app.experiments.ExperimentManager;
import app.json.GsonHelper;
import app.ui.ActivityUtils;
import app.ui.MapUtils;
import app.ui.StringFormatter;
import app.ui.UrlUtils;

import flipboard.app.LocaleHelper;
import flipboard.model.AdMetricValues;
import flipboard.model.CommentaryResult;
import flipboard.model.ConfigService;
import flipboard.model.FeedItem;
import flipboard.model.FlintObject;
import flipboard.model.Magazine;
import flipboard.model.SectionListResult;
import flipboard.model.UserInfo;
import flipboard.model.flapresponse.SectionSearchResponse;
import flipboard.util.FlipLogger;
import flipboard.util.FlipboardUtils;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds flap server URLs and sends the requests to it in the background.
 */
public class FlapService {
    /**
     * Static logger that the service and its inner request classes use for debug lines, retry
     * notes and logged exceptions.
     */
    public static final FlipLogger log = FlipLogger.getLogger("flap");

    /**
     * The manager singleton as it stands when the service is built. Its udid and tuuid go into
     * every URL that getFlapUrl and getCommonUrl build, and its preferences hold the stored
     * content guide language.
     */
    final private FlipboardManager dataManager = FlipboardManager.getInstance();

    /**
     * Read once from the manager in the constructor and not refreshed afterwards.
     */
    final public String deviceId;

    final Context context;
    /**
     * Prefix of every URL that getFlapUrl builds. It is replaced whenever the server_baseurl
     * preference changes, so URLs built after that point at the new host.
     */
    private String baseUrl;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly. Without
     * this strong reference the listener could be garbage collected, and later base URL changes
     * would no longer reach this service.
     */
    private final SharedPreferences.OnSharedPreferenceChangeListener baseUrlListener;

    /**
     * Sets the base URL before any request can build a URL, then starts listening for changes. If
     * the stored value cannot be parsed, it shows a long toast and falls back to the default host.
     */
    FlapService(Context context) {
        this.context = context;
        deviceId = FlipboardManager.getInstance().getDeviceId();
        SharedPreferences prefs = context.getSharedPreferences("flipboard_settings", Context.MODE_PRIVATE);
        baseUrl = prefs.getString("server_baseurl", "https://api.service.example");
        // HttpUrl.parse returns null for anything that is not an absolute http or https URL, such
        // as a value with no scheme. Such a setting is replaced here before any URL is built from
        // it.
        if (HttpUrl.parse(baseUrl) == null) {
            Toast.makeText(FlipboardManager.getInstance().getAppContext(), "Your custom base url configuration is invalid", Toast.LENGTH_LONG).show();
            baseUrl = "https://api.service.example";
        }
        // Reacts only to the server_baseurl key and passes the value on to setBaseUrl as it is
        // read. If the key has been removed, the getString default supplies the default host.
        baseUrlListener = (prefs1, key) -> {
            if ("server_baseurl".equals(key)) {
                setBaseUrl(prefs1.getString("server_baseurl", "https://api.service.example"));
            }
        };
        // Registered last, after baseUrl already holds a usable value, so a change that arrives
        // during construction cannot be overwritten by the initial read.
        prefs.registerOnSharedPreferenceChangeListener(baseUrlListener);
    }

    /**
     * Sends the xauth login in the background and returns the request at once. The outcome reaches
     * the observer through onSuccess, onFailure, or onError and onMaintenance, which both map to
     * onFailure.
     */
    public ServiceLoginXauthRequest loginXauth(Account2 user, ConfigService service, String username, String password, AccountRequestObserver observer) {
        ServiceLoginXauthRequest req = new ServiceLoginXauthRequest(user, service);
        req.login(username, password, observer);
        return req;
    }

    /**
     * Only builds and returns the URL; nothing is sent. The login service becomes the loginService
     * query parameter after the standard device parameters.
     */
    public String getServicesUrl(Account2 account, String loginService) {
        return getFlapUrl("/v1/users/services", account, "loginService", loginService);
    }

    /**
     * Affects URLs built after the call. This includes requests already sent but not yet run,
     * since each performRequest builds its URL on the io thread when it runs.
     */
    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /**
     * Removes the service from the account through LogoutRequest. The observer may be null: the
     * call is still made, but its outcome is not reported.
     */
    public void logout(final Account2 account, final String service, final TypedResultObserver<Map<String, Object>> observer) {
        LogoutRequest req = new LogoutRequest(account);
        req.logout(service, observer);
    }

    /**
     * Any profile field passed as null is left out of the query by appendParams, so only the
     * fields given are sent. The returned request has already been sent.
     */
    public UpdateAccountRequest updateAccount(Account2 account, String realName, String description, String imageUrl, String username, AccountRequestObserver observer) {
        UpdateAccountRequest req = new UpdateAccountRequest(account);
        req.update(realName, description, imageUrl, username, observer);
        return req;
    }

    /**
     * Deletes the magazine named by target. The request returned has already been handed to send.
     */
    public DeleteMagazineRequest deleteMagazine(Account2 account, String target, TypedResultObserver<Map<String, Object>> observer) {
        DeleteMagazineRequest req = new DeleteMagazineRequest(account);
        req.delete(target, observer);
        return req;
    }

    /**
     * The trailing true sits where appendParams expects a value, so it is written as
     * subscribe=true and does not act as a guard. A Boolean only acts as a guard where a key is
     * expected.
     */
    public String getSubscribeUrl(Account2 account, String loginService) {
        return getFlapUrl("/v1/users/services", account,
                "loginService", loginService,
                "subscribe", true);
    }

    /**
     * Acts for the manager's current user rather than a passed account. It passes a null
     * apiServerUrl, which appendParams leaves out of the query.
     */
    public LoginOrCreateRequestWithServiceWithTokenRequest loginWithToken(String service, String accessToken, TypedResultObserver<UserInfo> observer) {
        LoginOrCreateRequestWithServiceWithTokenRequest r = new LoginOrCreateRequestWithServiceWithTokenRequest(dataManager.getUser());
        r.login(service, accessToken, null, "/v1/flipboard/loginWithToken", observer);
        return r;
    }

    public void removeContributor(String magazineTarget, String contributorId, TypedResultObserver<Map<String, Object>> observer) {
        // Uses the manager's current user, not an account chosen by the caller.
        RemoveContributorRequest req = new RemoveContributorRequest(FlipboardManager.getInstance().getUser());
        req.remove(magazineTarget, contributorId, observer);
    }

    public void requestApiToken(Account2 account, String clientId, TypedResultObserver<Map<String, Object>> observer) {
        // Asks for an API token for clientId. The reply map reaches the observer through execute2.
        APITokenRequest req = new APITokenRequest(account);
        req.requestApiToken(clientId, observer);
    }

    public void likeUnlike(Account2 account, boolean like, Section section, FeedItem item, Bundle extras, ServiceResultCallback observer) {
        // The Bundle's entries are appended after the standard parameters; see LikeUnlikeRequest
        // for how each key and value is encoded.
        LikeUnlikeRequest req = new LikeUnlikeRequest(account, section, item);
        req.update(like, extras, observer);
    }

    /** Likes or unlikes the item for the user: the name the social actions use. */
    public void setItemLiked(Account2 user, boolean liked, Section section, FeedItem item, Bundle extras, ServiceResultCallback callback) {
        likeUnlike(user, liked, section, item, extras, callback);
    }

    /** Saves the item to the user's read-later service. */
    public void saveForLater(Account2 user, String readLaterService, Section section, FeedItem item, TypedResultObserver<Map<String, Object>> callback) {
        save(user, readLaterService, section, item, callback);
    }

    /** Searches sections of a type (e.g. "topic") through the API client. */
    public Observable<SectionSearchResponse> searchSectionsByType(String query, String type) {
        return FlipboardManager.getInstance().getFlapClient().searchSectionsByType(query, type);
    }

    /** The long URL a short link stands for, as the app's API lengthens it. */
    public Observable<flipboard.model.LengthenURLResponse> lengthenUrl(String url) {
        return FlipboardManager.getInstance().getFlapClient().lengthenUrl(url);
    }

    public RemoveFromMagazineRequest removeFromMagazine(Account2 account, String magazineTarget, FeedItem item, TypedResultObserver<Map<String, Object>> observer) {
        // The item's id and source URL are copied when remove runs on the caller's thread, so
        // changes to the item after this call do not alter the request.
        RemoveFromMagazineRequest req = new RemoveFromMagazineRequest(account);
        req.remove(magazineTarget, item, observer);
        return req;
    }

    public void fetchCommentary(Account2 account, List<String> oids, CommentaryObserver observer) {
        // Each id in the list becomes its own oid query parameter, and no page key is sent.
        CommentaryRequest req = new CommentaryRequest(account);
        req.fetch(oids, observer);
    }

    /**
     * Appends the device query to the given url exactly as passed, with no base URL or user path
     * added. userid is added only for an account that is not anonymous. The account must not be
     * null because isAnonymous is called on it. Example: for an anonymous account, 'u' gives
     * 'u?udid=…&tuuid=…&ver=…&device=…&lang=…&locale=…&screensize=…' followed by the extra pairs.
     */
    public String getCommonUrl(String url, Account2 account, Object... vars) {
        StringBuilder sb = new StringBuilder(128);
        sb.append(url);
        String locale = LocaleHelper.getLocale();
        String lang = Locale.getDefault().getLanguage();
        // lang carries the flap form of the language, such as zh-Hans, while locale carries the
        // app locale unchanged apart from encoding.
        String flapLocale = toFlapLocale(lang, locale);
        // The device name and both locale values go through UrlUtils.encode; udid, tuuid and the
        // version are inserted as they are. screensize is formatted with one decimal place.
        sb.append(StringFormatter.format("?udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f",
                dataManager.getUdid(),
                dataManager.getTuuid(),
                FlipboardManager.getInstance().getFlapClient().getVersionName(),
                UrlUtils.encode(FlipboardManager.getInstance().getFlapClient().getDeviceName()),
                UrlUtils.encode(flapLocale),
                UrlUtils.encode(locale),
                FlipboardManager.getInstance().getScreenInches2()
        ));
        if (!account.isAnonymous()) {
            sb.append("&userid=");
            sb.append(account.userId);
        }
        // Extra pairs follow the fixed query, so they always begin with '&' after the '?' already
        // written.
        return appendParams(sb, vars);
    }

    public void fetchCommentaryLikes(Account2 account, List<String> oids, String pageKey, CommentaryObserver observer) {
        // Same request type as fetchCommentary, but aimed at the likes endpoint and carrying a
        // page key for paging.
        CommentaryRequest req = new CommentaryRequest(account);
        req.fetchFrom(oids, "/v1/social/likes", pageKey, observer);
    }

    public void followList(String serviceUserId, String pageKey, FollowListType type, boolean showStaffPicks, String service, TypedResultObserver<Map<String, Object>> observer) {
        // A service that MapUtils.isEmpty reports as empty keeps the request's default of
        // flipboard.
        FollowListRequest req = new FollowListRequest(FlipboardManager.getInstance().getUser());
        req.request(serviceUserId, pageKey, type, showStaffPicks, service, observer);
    }

    public void followListFromEmail(String serviceUserId, List<String> emails, String service, TypedResultObserver<Map<String, Object>> observer) {
        // Always targets the from-email endpoint. The emails are lowercased and suffixed before
        // they are sent.
        FollowListRequest req = new FollowListRequest(FlipboardManager.getInstance().getUser());
        req.requestFromEmail(serviceUserId, emails, service, observer);
    }

    public void uploadAvatar(Account2 account, byte[] imageData, String mimetype, TypedResultObserver<Map<String, Object>> observer) {
        // The image bytes are posted as the raw body with the given MIME type, and the query only
        // says the upload is an avatar.
        UploadAvatarRequest req = new UploadAvatarRequest(account);
        req.upload(imageData, mimetype, observer);
    }

    public void reserveUrl(Account2 account, TypedResultObserver<Map<String, Object>> observer) {
        // Uses only the standard query with no extra parameters, and is sent as an explicit GET.
        ReserveUrlRequest req = new ReserveUrlRequest(account);
        req.reserve(observer);
    }

    public void share(Account2 account, Section section, FeedItem item, TypedResultObserver<Map<String, Object>> observer) {
        // Shares the item by its social id and service. On success, an ad share metric is logged
        // before the observer runs.
        ShareRequest req = new ShareRequest(account, section, item);
        req.share(observer);
    }

    public void loadSectionList(Account2 account, ConfigService service, String pageKey, SectionListObserver observer) {
        SectionListRequest req = new SectionListRequest(account);
        // The endpoint path comes from the service's subsectionMethodName, and a slash is added in
        // front of it. A null pageKey is omitted from the query.
        req.request(service.subsectionMethodName, pageKey, observer);
    }

    @SuppressWarnings("unchecked")
    public void markRead(Account2 account, String sectionId, String service, Collection<FeedItem> items, TypedResultObserver<Map<String, Object>> observer) {
        // An empty collection sends nothing and never calls the observer, so callers must not wait
        // for a callback in that case. items itself must not be null, since size is called on it.
        if (items.size() > 0) {
            ReadRequest req = new ReadRequest(account);
            req.readItems(sectionId, service, items, observer);
        }
    }

    @SuppressWarnings("unchecked")
    public void markUnread(Account2 account, String sectionId, Collection<FeedItem> items, TypedResultObserver<Map<String, Object>> observer) {
        // As in markRead, an empty collection sends nothing and the observer is never called. No
        // service parameter is sent for unread.
        if (items.size() > 0) {
            ReadRequest req = new ReadRequest(account);
            req.unreadItems(sectionId, items, observer);
        }
    }

    public void save(Account2 account, String service, Section section, FeedItem item, TypedResultObserver<Map<String, Object>> observer) {
        SaveRequest req = new SaveRequest(account);
        // The item's URL, title and id are read when the request runs on the io thread, not when
        // save is called.
        req.save(service, section, item, observer);
    }

    public CreateMagazineRequest createMagazine(Account2 account, String title, String description,
                                                MagazineVisibility magazineVisibility, String category,
                                                String link, TypedResultObserver<Map<String, Object>> observer) {
        CreateMagazineRequest createMagazineRequest = new CreateMagazineRequest(account);
        // Each field goes in as its own named query parameter, and null description, category or
        // link values are omitted.
        createMagazineRequest.create(title, description, magazineVisibility, category, link, observer);
        return createMagazineRequest;
    }

    public void promoteToCover(Account2 account, String magazineTarget, FeedItem item, TypedResultObserver<Map<String, Object>> observer) {
        // A null item clears the magazine cover; otherwise the item's id and image URL are sent.
        // See PromoteToCoverRequest.
        PromoteToCoverRequest req = new PromoteToCoverRequest(account);
        req.promote(magazineTarget, item, observer);
    }

    public EditMagazineRequest editMagazine(Account2 account, Magazine magazine, TypedResultObserver<Map<String, Object>> observer) {
        EditMagazineRequest req = new EditMagazineRequest(account);
        // All editable fields are read from the magazine now. A null description or category
        // removes both its key and its value entry; see EditMagazineRequest.
        req.edit(magazine.magazineTarget, magazine.magazineVisibility, magazine.title, magazine.description, magazine.magazineCategory, magazine.magazineContributorsCanInviteOthers,observer);
        return req;
    }

    public ConvertTokenRequest convertToken(Account2 account, String token, TypedResultObserver<Map<String, Object>> observer) {
        // The token travels in the query, so the request logs only the URL path.
        ConvertTokenRequest r = new ConvertTokenRequest(account);
        r.convert(token, observer);
        return r;
    }

    /**
     * Only Chinese locales change the result. A locale starting with zh_TW or zh_HK gives zh-Hant,
     * any other locale starting with zh gives zh-Hans, and every other locale returns lang
     * unchanged. Example: lang 'zh' with locale 'zh_HK' gives 'zh-Hant'; lang 'en' with locale
     * 'en_US' gives 'en'. locale must not be null.
     */
    public final String toFlapLocale(String lang, String locale) {
        if (locale.startsWith("zh")) {
            if (!locale.startsWith("zh_TW") && !locale.startsWith("zh_HK")) {
                lang = "zh-Hans";
            } else {
                lang = "zh-Hant";
            }
        }
        return lang;
    }


    /**
     * Returns no host or path, only the name, language, locale and app version joined by hyphens.
     * A change in any one of them therefore gives a different string. Example: 'contentGuide.json'
     * with language 'en', locale 'en_US' and version V gives 'contentGuide.json-en-en_US-V'.
     */
    public String getStaticFileUrl(String referenceName) {
        // Names not in CachedFile.staticFileNames are rejected with IllegalArgumentException
        // before any preference or locale is read.
        if (!isStaticFile(referenceName)) {
            throw new IllegalArgumentException("flap static files must be one of Flap." + CachedFile.staticFileNames);
        }
        SharedPreferences prefs = dataManager.getSharedPreferences();

        String locale = LocaleHelper.getLocale();
        String language = toFlapLocale(Locale.getDefault().getLanguage(), locale);
        // Only the content guide may use its own language preference and content guide locale.
        // Every other static file uses the device language mapped by toFlapLocale and the app
        // locale.
        if (referenceName.equals("contentGuide.json")) {
            // A stored content_guide_language wins. The computed language is used only as the
            // default when nothing is stored.
            language = prefs.getString("content_guide_language", language);
            String cgLocale = LocaleHelper.getContentGuideLocale();
            // A null content guide locale keeps the app locale, so the key still has four non-null
            // parts.
            if (cgLocale != null) {
                locale = cgLocale;
            }
        }
        StringBuilder sb = new StringBuilder(128);
        sb.append(referenceName);
        sb.append("-");
        sb.append(language);
        sb.append("-");
        sb.append(locale);
        sb.append("-");
        sb.append(FlipboardManager.getInstance().getFlapClient().getVersionName());
        return sb.toString();
    }


    /**
     * Joins the base URL, the path, a slash and the user id, then the fixed device query, jobid
     * and the extra pairs. A null account gives user id 0 in both the path and the userid
     * parameter. Example: path '/v1/social/save' for user 42 gives baseUrl +
     * '/v1/social/save/42?userid=42&udid=…&app=flipboard&jobid=…' followed by '&url=…&service=…'.
     */
    public String getFlapUrl(String path, Account2 account, Object... params) {
        String locale = LocaleHelper.getLocale();
        String cgLocale = LocaleHelper.getContentGuideLocale();
        // With no content guide locale set, locale_cg repeats the app locale.
        if (cgLocale == null) {
            cgLocale = locale;
        }
        String jobid = FlipboardManager.getInstance().getNetworkManager2().getJobId();
        String lang = Locale.getDefault().getLanguage();
        String flapLocale = toFlapLocale(lang, locale);
        // briefingplus while the manager reports briefing mode, flipboard otherwise. The value is
        // inserted without encoding.
        String app = FlipboardManager.getInstance().isInBriefing() ? "briefingplus" : "flipboard";
        StringBuilder sb = new StringBuilder(128);
        sb.append(baseUrl);
        sb.append(path);
        sb.append("/");
        // The Object casts give both branches one type for String.valueOf. The same string is used
        // in the path and in the userid parameter.
        String userId = String.valueOf(account == null ? (Object) 0 : (Object) account.userId);
        sb.append(userId);
        sb.append(StringFormatter.format("?userid=%s&udid=%s&tuuid=%s&ver=%s&device=%s&lang=%s&locale=%s&screensize=%.1f&locale_cg=%s&app=%s",
                                    userId,
                                    dataManager.getUdid(),
                                    dataManager.getTuuid(),
                                    FlipboardManager.getInstance().getFlapClient().getVersionName(),
                                    UrlUtils.encode(FlipboardManager.getInstance().getFlapClient().getDeviceName()),
                                    UrlUtils.encode(flapLocale),
                                    UrlUtils.encode(locale),
                                    FlipboardManager.getInstance().getScreenInches2(),
                                    UrlUtils.encode(cgLocale),
                app
        ));
        // Appended with String.format rather than the encoder, so the job id goes in unencoded. A
        // null job id appears as the text null.
        sb.append(String.format("&jobid=%s", jobid));
        return appendParams(sb, params);
    }

    /**
     * Returns the url without its query string, for log output.
     */
    private static String withoutQuery(String url) {
        // A null URL gives null, so log calls that pass a missing URL do not throw here.
        if (url == null) {
            return null;
        }
        int q = url.indexOf('?');
        return q >= 0 ? url.substring(0, q) : url;
    }

    /**
     * Appends key/value pairs; a Boolean before a pair decides whether that pair is appended.
     */
    private String appendParams(StringBuilder sb, Object... params) {
        // Each pass reads either a pair (key, value) or a triple (Boolean, key, value). The body
        // advances ii past the key and any guard, and the loop's own increment moves past the
        // value. A trailing key with no value, or a trailing guard, throws
        // ArrayIndexOutOfBoundsException.
        for (int ii = 0; ii < params.length; ii++) {
            Object key = params[ii++];
            boolean shouldAppend = true;
            // A Boolean counts as a guard only where a key is expected. Example: ('a', 1, false,
            // 'b', 2, 'c', 3) appends '&a=1&c=3', because the false guard hides the b pair and the
            // loop resumes at c.
            if (key instanceof Boolean) {
                // Any guard other than Boolean.FALSE lets the pair through, which for a Boolean
                // means true.
                shouldAppend = Boolean.FALSE.equals(key) == false;
                key = params[ii++];
            }
            Object val = params[ii];
            // A null value drops its key as well. Optional parameters can therefore be passed
            // without null checks by the caller, though this can also drop one entry of a repeated
            // key list.
            if (!shouldAppend || val == null) {
                continue;
            }
            // Arrays and lists become one repeated key per element, as in '&oid=a&oid=b'. An empty
            // array or list appends nothing, and every element must be non-null because toString
            // is called on it.
            if (val instanceof Object[]) {
                Object[] vals = (Object[]) val;
                for (Object o : vals) {
                    sb.append("&");
                    sb.append(key).append('=').append(UrlUtils.encode(o.toString()));
                }
            } else if (val instanceof List) {
                // Unchecked cast; any List works because only toString is called on its elements.
                List<Object> vals = (List<Object>) val;
                for (Object o : vals) {
                    sb.append("&");
                    sb.append(key).append('=').append(UrlUtils.encode(o.toString()));
                }
            } else {
                sb.append("&");
                // Any other value is written through toString and then encoded, so a Boolean
                // becomes true or false.
                sb.append(key).append('=').append(UrlUtils.encode(val.toString()));
            }
        }
        return sb.toString();
    }

    /**
     * Shortcut to execute2 with cookie set to false, used by the requests whose reply is a plain
     * success map.
     */
    void execute3(TypedResultObserver<Map<String, Object>> observer, String url, FlapRequest req) {
        execute2(observer, url, req, false);
    }

    /**
     * Runs a blocking call on the calling thread, so it belongs inside performRequest on the io
     * thread; on Android's main thread the network call would be refused. No body is attached,
     * only the form Content-Type header. The observer hears one outcome per call: onSuccess when
     * the JSON body has success true, onError in every other case that the code reaches.
     */
    void execute2(TypedResultObserver<Map<String, Object>> observer, String url, FlapRequest req, boolean cookie) {
        try {
            OkHttpClient client = FlipboardManager.getInstance().getNetworkManager2().getHttpClient();
            Request.Builder rb = FlipboardManager.getInstance().getNetworkManager2().newRequestBuilder();
            rb.url(url);
            rb.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
            Response response = client.newCall(rb.build()).execute();
            // Any status other than 200, including other 2xx codes, is reported with the HTTP
            // reason phrase and the body is not read. The response is closed here because nothing
            // else will consume it.
            if (response.code() != 200) {
                observer.onError("Unexpected response from flap: " + response.message());
                response.close();
                return;
            }
            // The body is parsed into a raw Map, so the observer sees the server's field names and
            // JSON types as Gson maps them.
            Map result = GsonHelper.fromJsonStream(FlipboardManager.getInstance().getNetworkManager2().readResponseBody(response), Map.class);
            if (result != null) {
                // A body with no success field counts as a failure. A failing body without
                // errormessage gives onError a null message.
                if (MapUtils.getBoolean(result, "success", false)) {
                    observer.onSuccess(result);
                } else {
                    observer.onError(MapUtils.getString(result, "errormessage", null));
                }
            } else {
                // The query is stripped from the URL in the message, so identifiers and tokens in
                // it do not reach the observer.
                observer.onError("Unexpected null response for: " + withoutQuery(url));
            }
        } catch (IOException e) {
            // Only IOException is caught here. A runtime failure while parsing leaves the observer
            // without a callback.
            log.errorThrowable(e);
            observer.onError("unexpected exception: " + e);
        }
    }

    public HttpRetryRequest httpRetry(Account2 account, String url) {
        // skipHeaders is set before withUrl because withUrl sends at once and the request runs on
        // another thread. Setting it afterwards could let the first attempt go out with the form
        // header and experiment body.
        HttpRetryRequest req = new HttpRetryRequest(account);
        req.skipHeaders = true;
        req.withUrl(url);
        return req;
    }

    /**
     * Runs a call to a URL given by the caller, with the retry rules of RetryRequest. It does not
     * parse the reply, so a 200 produces no callback; onError is not overridden either, so
     * failures are only logged.
     */
    public class HttpRetryRequest extends RetryRequest {
        String url;

        HttpRetryRequest(Account2 account) {
            super(account, false);
        }

        /**
         * Stores the URL and then sends. The URL must be set first because getUrl is read when the
         * request runs on the io thread.
         */
        public HttpRetryRequest withUrl(String url) {
            this.url = url;
            super.send();
            return this;
        }

        @Override
        protected String getUrl() {
            return url;
        }

    }

    /**
     * Runs a call up to three times while the server answers with a 5xx code, waiting one second
     * and then two seconds between attempts. Subclasses supply the URL and may override onResponse
     * and onError, which do nothing by default.
     */
    public abstract class RetryRequest extends FlapRequest {
        /**
         * When true, the call gets neither the form Content-Type header nor the ab_test body.
         * Public so the factory method can set it before sending.
         */
        public boolean skipHeaders = false;
        /**
         * When false, a 200 reply ends the request without reading its body or calling onResponse.
         */
        private final boolean parseResponse;

        RetryRequest(Account2 account, boolean parseResponse) {
            super(account);
            this.parseResponse = parseResponse;
        }

        protected abstract String getUrl();

        @Override
        protected void performRequest() {
            // The URL is read once, so every attempt goes to the same address even if the base URL
            // changes during the retries.
            String url = getUrl();
            // attempt is one more than the number of calls made, counted after each call returns.
            // It is 2 after the first call and 4 after the third, and 4 is what ends the retries.
            int attempt = 1;
            try {
                // Doubles after each wait: the first retry waits 1000 ms and the second waits 2000
                // ms. There is no third wait because the third call is always final.
                int backoffMillis = 1000;
                while (true) {
                    log.debug("URL %s", url);
                    Request.Builder rb = FlipboardManager.getInstance().getNetworkManager2().newRequestBuilder();
                    rb.url(url);
                    // With active experiments, each comma-separated name becomes its own ab_test
                    // form field and the call is made as a POST. With none, no body is set.
                    if (!skipHeaders) {
                        rb.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        String testedExperiment = ExperimentManager.getActiveExperiments();
                        if (!MapUtils.isEmpty(testedExperiment)){
                            String[] testedExperiments = testedExperiment.split(",");
                            for (String experiment: testedExperiments) {
                                formBuilder.add("ab_test", experiment);
                            }
                            rb.post(formBuilder.build());
                        }
                    }
                    // The User-Agent header is set only when the helper returns a first value.
                    // Otherwise the header from the shared request builder stays as it is.
                    String userAgent = ActivityUtils.getUserAgentPair(context).first;
                    if (userAgent != null) {
                        rb.header("User-Agent", FlipboardUtils.buildUserAgent(userAgent));
                    }
                    Response response = FlipboardManager.getInstance().getNetworkManager2().getHttpClient().newCall(rb.build()).execute();
                    // Counted right after the call returns, so the check below compares the limit
                    // against the number of the next attempt.
                    attempt++;
                    try {
                        // Server errors are retried, at most three attempts in total
                        if (!((response.code() >= 500 && response.code() < 600) && attempt <= 3)) {
                            // Reached on any reply that is not a 5xx, or on the third call
                            // whatever its code. A 5xx on the third call is reported as an error
                            // with its reason phrase. Example: replies 503, 503, 200 lead to a
                            // parse after waits of 1000 and 2000 ms.
                            if (response.code() != 200) {
                                onError("Unexpected response: " + response.message());
                                return;
                            }
                            if (parseResponse) {
                                // Parsed as a FlintObject; a reply that parses to null goes to
                                // onError with the full URL.
                                FlintObject result = GsonHelper.fromJsonStream(FlipboardManager.getInstance().getNetworkManager2().readResponseBody(response), FlintObject.class);
                                if (result != null) {
                                    onResponse(result);
                                } else {
                                    onError("Unexpected null response from " + url);
                                }
                            }
                            // Returning inside the try still runs the finally block, so the
                            // response is closed on every exit.
                            return;
                        }

                        try {
                            log.info("RETRY attempt %s after %s ms: %s", attempt, backoffMillis, url);
                            // Sleeps on the io thread that runs the request and keeps that thread
                            // for the whole pause.
                            Thread.sleep(backoffMillis);
                            backoffMillis *= 2;
                        } catch (Throwable t) {
                            FlipLogger.MAIN.warnThrowable(t);
                        }
                    } finally {
                        // Closed once per attempt, so a retried 5xx reply releases its connection
                        // before the next call.
                        response.close();
                    }
                }
            } catch (Exception e) {
                log.errorThrowable(e);
                onError("unexpected exception: " + e);
            }
        }

        /**
         * Called only when parseResponse is true and the reply parsed to a non-null object.
         */
        protected void onResponse(FlintObject result) { }

        /**
         * Does nothing by default, so subclasses that do not override it lose error reports beyond
         * the log.
         */
        protected void onError(String message) {

        }
    }

    /**
     * Asks the server for an API token for a client id and hands the reply map to the observer
     * through execute2.
     */
    private class APITokenRequest extends FlapRequest {
        String clientId;
        TypedResultObserver<Map<String, Object>> observer;

        APITokenRequest(Account2 account) {
            super(account);
        }

        /**
         * Stores the client id and observer before send, because performRequest reads both on the
         * io thread.
         */
        public APITokenRequest requestApiToken(String clientId, TypedResultObserver<Map<String, Object>> observer) {
            log.debug("requesting api token");
            this.clientId = clientId;
            this.observer = observer;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            String url = getFlapUrl("/v1/users/getApiToken", user, "client_id", clientId);
            log.debug("flap.geAPIToken: url=%s", url);
            execute2(observer, url, this, true);
        }
    }

    /**
     * Exchanges an OAuth token through the convertToken endpoint and reports the reply map through
     * execute2.
     */
    public class ConvertTokenRequest extends FlapRequest {
        TypedResultObserver<Map<String, Object>> observer;
        private String token;

        ConvertTokenRequest(Account2 account) {
            super(account);
        }

        public ConvertTokenRequest convert(String token, TypedResultObserver<Map<String, Object>> observer) {
            log.debug("converting oauth token");
            this.token = token;
            this.observer = observer;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            String url = getFlapUrl("/v1/users/convertToken", user, "token", token);
            // Only the path is logged because the token is in the query.
            log.debug("flap.convertToken: url=%s", withoutQuery(url));
            execute2(observer, url, this, true);
        }
    }

    /**
     * Sends magazine edits as two repeated parameters, key and value, whose entries match by
     * position: the n-th key names the field that the n-th value sets.
     */
    class EditMagazineRequest extends FlapRequest {

        TypedResultObserver<Map<String, Object>> observer;
        private MagazineVisibility visibility;
        private String title;
        private String description;
        private String target;
        private String category;
        private boolean contributorsCanInvite;

        EditMagazineRequest(Account2 account) {
            super(account);
        }

        /**
         * All fields are stored before send; performRequest builds the URL from them later on the
         * io thread.
         */
        public EditMagazineRequest edit(String target, MagazineVisibility visibility, String title, String description, String category, boolean contributorsCanInvite, TypedResultObserver<Map<String, Object>> observer) {
            log.debug("Editing magazine %s, title: %s, description: %s, visibility: %s, category %s", target, title, description, visibility, category);
            this.target = target;
            this.visibility = visibility;
            this.title = title;
            this.description = description;
            this.observer = observer;
            this.category = category;
            this.contributorsCanInvite = contributorsCanInvite;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            // Each Boolean guards the pair that follows it, so a null description removes both
            // key=description and its value, and a null category removes key=magazineCategory and
            // its value. The two lists thus keep equal length and order. Example: description null
            // and category 'news' gives keys magazineVisibility, title, magazineCategory,
            // magazineContributorsCanInviteOthers and values visibility, title, news, the flag.
            String url = getFlapUrl("/v1/curator/editMagazine", user,
                    "target", target,
                    "key", "magazineVisibility",
                    "key", "title", description != null,
                    "key", "description", category != null,
                    "key", "magazineCategory",
                    "key", "magazineContributorsCanInviteOthers",
                    "value", visibility,
                    "value", title, description != null,
                    "value", description, category != null,
                    "value", category,
                    "value", contributorsCanInvite
            );
            log.debug("flap.editMagazine: url=%s", url);
            execute3(observer, url, this);
        }
    }

    /**
     * Removes one item from a magazine, naming the item both by its source URL and by its id.
     */
    public class RemoveFromMagazineRequest extends FlapRequest {

        TypedResultObserver<Map<String, Object>> observer;
        private String itemId;
        private String url;
        private String target;

        RemoveFromMagazineRequest(Account2 account) {
            super(account);
        }

        public RemoveFromMagazineRequest remove(String magazineTarget, FeedItem feedItem, TypedResultObserver<Map<String, Object>> observer) {
            // feedItem must not be null, since its title, id and source URL are read here on the
            // caller's thread.
            log.debug("Removin item %s from magazine %s", feedItem.getTitle(), magazineTarget);
            this.target = magazineTarget;
            this.itemId = feedItem.getId();
            this.url = feedItem.getSourceURL();
            this.observer = observer;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            // A null source URL or id is simply omitted by appendParams, and the remaining
            // parameters are still sent.
            String url = getFlapUrl("/v1/social/destroy", user,
                    "url", this.url,
                    "oid", this.itemId,
                    "target", target
            );
            log.debug("flap.removeItemFromMagazine: url=%s", url);
            execute3(observer, url, this);

        }
    }

    /**
     * Sets or clears a magazine's cover through the same editMagazine endpoint and key/value lists
     * as EditMagazineRequest.
     */
    private class PromoteToCoverRequest extends FlapRequest {

        TypedResultObserver<Map<String, Object>> observer;
        private FeedItem item;
        private String target;

        PromoteToCoverRequest(Account2 account) {
            super(account);
        }

        public PromoteToCoverRequest promote(String magazineTarget, FeedItem item, TypedResultObserver<Map<String, Object>> observer) {
            // The title is checked only for the log line. A null item is allowed and means the
            // cover is cleared.
            if (item != null && item.getTitle() != null) {
                log.debug("promoting item %s to cover of magazine %s", item.getTitle(), magazineTarget);
            }
            this.target = magazineTarget;
            this.item = item;
            this.observer = observer;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            String url;
            // Clearing sends coverItemId with an empty value. An empty string is not null, so
            // appendParams still writes 'value='.
            if (item == null) {
                url = getFlapUrl("/v1/curator/editMagazine", user,
                        "target", target,
                        "key", "coverItemId",
                        "value", "");
            } else {
                // Without an image URL only coverItemId and the item id are sent. With one,
                // imageURL is added to both lists at the same position. Example: id 'abc' with an
                // image URL gives key=coverItemId&key=imageURL&value=abc&value= followed by the
                // encoded image URL.
                String imageURL = item.getImageUrl();
                url = getFlapUrl("/v1/curator/editMagazine", user,
                        "target", target,
                        "key", "coverItemId", imageURL != null,
                        "key", "imageURL",
                        "value", item.getId(), imageURL != null,
                        "value", imageURL);
            }

            log.debug("flap.editMagazine: url=%s", url);
            execute3(observer, url, this);
        }
    }

    /**
     * Removes a contributor from a magazine and reports the reply map through execute3.
     */
    private class RemoveContributorRequest extends FlapRequest {

        TypedResultObserver<Map<String, Object>> observer;
        private String target;
        private String contributorId;

        RemoveContributorRequest(Account2 account) {
            super(account);
        }

        public RemoveContributorRequest remove(String magazineTarget, String contributorId, TypedResultObserver<Map<String, Object>> observer) {
            log.debug("remove contributor %s from %s", contributorId, magazineTarget);
            this.target = magazineTarget;
            this.observer = observer;
            this.contributorId = contributorId;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            // The magazine target and contributor id are the only extra parameters; a null one is
            // omitted.
            String url = getFlapUrl("/v1/curator/removeContributor", user,
                    "target", target,
                    "contributorid", contributorId

            );
            log.debug("flap.removeContributor: url=%s", url);
            execute3(observer, url, this);

        }
    }

    /**
     * Deletes a magazine by target and reports the reply map through execute3.
     */
    public class DeleteMagazineRequest extends FlapRequest {

        TypedResultObserver<Map<String, Object>> observer;
        private String target;

        DeleteMagazineRequest(Account2 account) {
            super(account);
        }

        public DeleteMagazineRequest delete(String magazineTarget, TypedResultObserver<Map<String, Object>> observer) {
            log.debug("deleting magazine %s", magazineTarget);
            this.target = magazineTarget;
            this.observer = observer;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            String url = getFlapUrl("/v1/curator/destroyMagazine", user,
                    "target", target
            );
            log.debug("flap.deleteMagazine: url=%s", url);
            execute3(observer, url, this);
        }
    }

    /**
     * Creates a magazine, with each field sent as its own named parameter rather than in the
     * key/value lists that editing uses.
     */
    public class CreateMagazineRequest extends FlapRequest {

        TypedResultObserver<Map<String, Object>> observer;
        private String title;
        private String description;
        private MagazineVisibility visibility;
        private String category;
        private String link;

        CreateMagazineRequest(Account2 account) {
            super(account);
        }

        public CreateMagazineRequest create(String title, String description, MagazineVisibility visibility, String category, String link, TypedResultObserver<Map<String, Object>> observer) {
            log.debug("Create magazine with title \"%s\", description \"%s\" and visibility \"%s\"", title, description, visibility);
            this.title = title;
            this.description = description;
            this.visibility = visibility;
            this.observer = observer;
            this.category = category;
            this.link = link;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            // Null fields are omitted. The visibility is written through its toString, as any
            // non-string value is.
            String url = getFlapUrl("/v1/curator/createMagazine", user,
                    "magazineVisibility", visibility,
                    "title", title,
                    "description", description,
                    "magazineCategory", category,
                    "link", link
            );
            log.debug("flap.createMagazine: url=%s", url);
            execute3(observer, url, this);

        }
    }

    /**
     * Marks items read or unread. The item ids go in a form POST body while the section and
     * service go in the query.
     */
    private class ReadRequest extends FlapRequest {
        String service;
        String sectionId;
        TypedResultObserver<Map<String, Object>> observer;
        /**
         * Either read or unread; it becomes the last segment of the endpoint path.
         */
        String action;
        Collection<FeedItem> items;

        ReadRequest(Account2 account) {
            super(account);
        }

        public void readItems(String subid, String service, Collection<FeedItem> items, TypedResultObserver<Map<String, Object>> observer) {
            this.action = "read";
            this.sectionId = subid;
            this.service = service;
            this.items = items;
            this.observer = observer;
            super.send();
        }

        /**
         * Leaves service unset, so the unread URL carries no service parameter.
         */
        public void unreadItems(String subid, Collection<FeedItem> items, TypedResultObserver<Map<String, Object>> observer) {
            this.action = "unread";
            this.sectionId = subid;
            this.items = items;
            this.observer = observer;
            super.send();
        }

        @Override
        protected void performRequest() {
            String url = getFlapUrl("/v1/social/" + action, user, "sectionid", sectionId, "service", service);
            StringBuilder sb = new StringBuilder();
            if (items != null) {
                for (FeedItem i : items) {
                    // Builds 'oid=a&oid=b' with each id encoded, adding '&' only between entries.
                    // A null collection gives an empty body.
                    if (sb.length() > 0) {
                        sb.append("&");
                    }
                    sb.append("oid=");
                    sb.append(UrlUtils.encode(i.getId()));
                }
            }
            String post = sb.toString();
            // The log line shows the body after a question mark for reading only; the call itself
            // sends the ids in the body.
            log.debug("flap.%s: url=%s?%s", action, url, post);
            try {
                OkHttpClient client = FlipboardManager.getInstance().getNetworkManager2().getHttpClient();
                Request.Builder rb = FlipboardManager.getInstance().getNetworkManager2().newRequestBuilder();
                rb.url(url);
                // getBytes uses the platform default charset, which is UTF-8 on Android and
                // matches the declared content type.
                rb.post(RequestBody.create(MediaType.parse("application/x-www-form-urlencoded;charset=UTF-8"), post.getBytes()));
                Response response = client.newCall(rb.build()).execute();
                if (response.code() == 200) {
                    Map result = GsonHelper.fromJsonStream(FlipboardManager.getInstance().getNetworkManager2().readResponseBody(response), Map.class);
                    if (result != null) {
                        if (MapUtils.getBoolean(result, "success", false)) {
                            observer.onSuccess(result);
                        } else {
                            observer.onError(MapUtils.getString(result, "errormessage", null));
                        }
                    } else {
                        observer.onError("Unexpected null response from flap");
                    }
                } else {
                    response.close();
                    observer.onError("Unexpected response from flap: " + response.message());
                }
            } catch (IOException e) {
                // The observer gets the exception's own message here, which may be null. Other
                // requests prefix theirs with 'unexpected exception'.
                observer.onError(e.getMessage());
            } finally {
                // Cleared after one run, so the request object reports once and keeps no reference
                // to the caller's observer.
                observer = null;
            }
        }
    }

    /**
     * getStaticFileUrl relies on this check to reject unknown names.
     */
    public boolean isStaticFile(String referenceName) {
        return CachedFile.staticFileNames.contains(referenceName);
    }

    /**
     * Loads one page of a service's section list and passes it to a SectionListObserver already
     * parsed.
     */
    private class SectionListRequest extends FlapRequest {
        String endpoint;
        SectionListObserver observer;
        String pageKey;

        SectionListRequest(Account2 account) {
            super(account);
        }

        public SectionListRequest request(String endpoint, String pageKey, SectionListObserver observer) {
            this.endpoint = endpoint;
            this.pageKey = pageKey;
            this.observer = observer;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            // endpoint comes without a leading slash and gets one here. A null pageKey, for the
            // first page, is omitted.
            String url = getFlapUrl("/" + endpoint, user, "pageKey", pageKey);
            log.debug("flap.lists: url=%s", url);
            try {
                OkHttpClient client = FlipboardManager.getInstance().getNetworkManager2().getHttpClient();
                Request.Builder rb = FlipboardManager.getInstance().getNetworkManager2().newRequestBuilder();
                rb.url(url);
                rb.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                Response response = client.newCall(rb.build()).execute();
                if (response.code() == 200) {
                    // The parsed result goes to onSuccess with no null or success check. If
                    // parsing yields null, onSuccess receives null.
                    SectionListResult result = GsonHelper.fromJsonStream(FlipboardManager.getInstance().getNetworkManager2().readResponseBody(response), SectionListResult.class);
                    observer.onSuccess(result);
                } else {
                    response.close();
                    observer.onError("Unexpected response from flap: " + response.message());
                }
            } catch (IOException e) {
                log.errorThrowable(e);
                observer.onError("Unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }
    }

    /**
     * Saves an item to a service and reports the reply map; the section given to save is not kept.
     */
    private class SaveRequest extends FlapRequest {
        String service;
        FeedItem item;
        TypedResultObserver<Map<String, Object>> observer;

        SaveRequest(Account2 account) {
            super(account);
        }

        public SaveRequest save(String service, Section section, FeedItem item, TypedResultObserver<Map<String, Object>> observer) {
            this.service = service;
            this.item = item;
            this.observer = observer;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            // The item's source URL, title and id are read when the request runs, and any null
            // among them is omitted from the query.
            String url = getFlapUrl("/v1/social/save", user,
                    "url", item.getSourceURL(),
                    "service", service,
                    "title", item.getTitle(),
                    "oid", item.getId()
            );
            log.debug("flap.save: service=%s url=%s", service, url);
            try {
                OkHttpClient client = FlipboardManager.getInstance().getNetworkManager2().getHttpClient();
                Request.Builder rb = FlipboardManager.getInstance().getNetworkManager2().newRequestBuilder();
                rb.url(url);
                rb.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                Response response = client.newCall(rb.build()).execute();
                if (response.code() == 200) {
                    Map result = GsonHelper.fromJsonStream(FlipboardManager.getInstance().getNetworkManager2().readResponseBody(response), Map.class);
                    if (result != null) {
                        if (MapUtils.getBoolean(result, "success", false)) {
                            observer.onSuccess(result);
                        } else {
                            observer.onError(MapUtils.getString(result, "errormessage", null));
                        }
                    } else {
                        observer.onError("Unexpected null response from flap");
                    }
                } else {
                    log.warn("Unexpected response from flap: " + response.message());
                    response.close();
                    observer.onError("Unexpected response from flap: " + response.message());
                }
            } catch (IOException e) {
                log.errorThrowable(e);
                observer.onError("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }
    }

    /**
     * Shares an item by its social id and service, and records an ad share metric when the server
     * reports success.
     */
    private class ShareRequest extends FlapRequest {
        final FeedItem item;
        TypedResultObserver<Map<String, Object>> observer;

        ShareRequest(Account2 account, Section section, FeedItem item) {
            super(account);
            this.item = item;
        }

        public ShareRequest share(TypedResultObserver<Map<String, Object>> observer) {
            this.observer = observer;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            // Uses the item's social id and service rather than its plain id.
            String url = getFlapUrl("/v1/social/share", user,
                    "oid", item.getSocialId(),
                    "service", item.getService()
            );
            log.debug("flap.share: url=%s", url);
            try {
                OkHttpClient client = FlipboardManager.getInstance().getNetworkManager2().getHttpClient();
                Request.Builder rb = FlipboardManager.getInstance().getNetworkManager2().newRequestBuilder();
                rb.url(url);
                rb.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                Response response = client.newCall(rb.build()).execute();
                if (response.code() == 200) {
                    Map result = GsonHelper.fromJsonStream(FlipboardManager.getInstance().getNetworkManager2().readResponseBody(response), Map.class);
                    if (result != null) {
                        if (MapUtils.getBoolean(result, "success", false)) {
                            // The share metric is logged only after the server reports success and
                            // before the observer runs, and only for items that carry ad metric
                            // values.
                            AdMetricValues adMetricValues = item.getAdMetricValues();
                            if (adMetricValues != null) {
                                AdMetricsTracker.logMetricForAd(adMetricValues.getShare(), null, false, false);
                            }

                            observer.onSuccess(result);
                        } else {
                            observer.onError(MapUtils.getString(result, "errormessage", null));
                        }
                    } else {
                        observer.onError("Unexpected null response from flap");
                    }
                } else {
                    response.close();
                    observer.onError("Unexpected response from flap: " + response.message());
                }
            } catch (IOException e) {
                log.errorThrowable(e);
                observer.onError("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }
    }

    /**
     * Uploads an avatar image as the raw request body.
     */
    private class UploadAvatarRequest extends FlapRequest {
        private byte[] imageBytes;
        private String mimeType;
        TypedResultObserver<Map<String, Object>> observer;

        UploadAvatarRequest(Account2 account) {
            super(account);
        }

        public UploadAvatarRequest upload(byte[] imageBytes, String mimeType, TypedResultObserver<Map<String, Object>> observer) {
            log.debug("Upload image with mimetype %s ", mimeType);
            this.imageBytes = imageBytes;
            this.mimeType = mimeType;
            this.observer = observer;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            // type=Avatar goes in the query, and the image bytes are the whole body.
            String url = getFlapUrl("/v1/flipboard/uploadImage", user, "type", "Avatar");
            log.debug("upload image: url=%s", url);
            try {
                OkHttpClient client = FlipboardManager.getInstance().getNetworkManager2().getHttpClient();
                Request.Builder rb = FlipboardManager.getInstance().getNetworkManager2().newRequestBuilder();
                rb.url(url);
                // MediaType.parse returns null for a type it cannot parse. OkHttp then sends the
                // body without a Content-Type header.
                rb.post(RequestBody.create(MediaType.parse(mimeType), imageBytes));
                Response response = client.newCall(rb.build()).execute();

                if (response.code() == 200) {
                    Map result = GsonHelper.fromJsonStream(FlipboardManager.getInstance().getNetworkManager2().readResponseBody(response), Map.class);
                    if (result != null) {
                        if (MapUtils.getBoolean(result, "success", false)) {
                            observer.onSuccess(result);
                        } else {
                            observer.onError(MapUtils.getString(result, "errormessage", null));
                        }
                    } else {
                        observer.onError("Unexpected null response from flap");
                    }
                } else {
                    response.close();
                    observer.onError("Unexpected response from flap: " + response.message());
                }
            } catch (IOException e) {
                log.errorThrowable(e);
                observer.onError("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }
    }

    /**
     * Requests a reserved URL for the account and reports the reply map.
     */
    private class ReserveUrlRequest extends FlapRequest {
        TypedResultObserver<Map<String, Object>> observer;

        ReserveUrlRequest(Account2 account) {
            super(account);
        }

        public ReserveUrlRequest reserve(TypedResultObserver<Map<String, Object>> observer) {
            this.observer = observer;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            String url = getFlapUrl("/v1/social/reserveURL", user);
            log.debug("reserve url: flapurl=%s", url);
            try {
                OkHttpClient client = FlipboardManager.getInstance().getNetworkManager2().getHttpClient();
                Request.Builder rb = FlipboardManager.getInstance().getNetworkManager2().newRequestBuilder();
                rb.url(url);
                // Set explicitly to GET, with no body and no Content-Type header.
                rb.get();
                Response response = client.newCall(rb.build()).execute();
                if (response.code() == 200) {
                    Map result = GsonHelper.fromJsonStream(FlipboardManager.getInstance().getNetworkManager2().readResponseBody(response), Map.class);
                    if (result != null) {
                        if (MapUtils.getBoolean(result, "success", false)) {
                            observer.onSuccess(result);
                        } else {
                            observer.onError(MapUtils.getString(result, "errormessage", null));
                        }
                    } else {
                        observer.onError("Unexpected null response from flap");
                    }
                } else {
                    response.close();
                    observer.onError("Unexpected response from flap: " + response.message());
                }
            } catch (IOException e) {
                log.errorThrowable(e);
                observer.onError("unexpected exception: " + e);
            } finally {
                observer = null;
            }

        }
    }

    /**
     * Fetches commentary or likes for a list of item ids, with optional paging, and passes the
     * parsed CommentaryResult to the observer.
     */
    private class CommentaryRequest extends FlapRequest {
        List<String> oids;
        CommentaryObserver observer;
        /**
         * Default only: fetchFrom overwrites it before every send, including through fetch.
         */
        private String endpoint = "/v1/social/commentary";
        private String pageKey;

        CommentaryRequest(Account2 account) {
            super(account);
        }

        /**
         * Delegates to fetchFrom with the commentary endpoint and no page key.
         */
        public CommentaryRequest fetch(List<String> oids, CommentaryObserver observer) {
            fetchFrom(oids, "/v1/social/commentary", null, observer);
            return this;
        }

        public CommentaryRequest fetchFrom(List<String> oids, String endpoint, String pageKey, CommentaryObserver observer) {
            this.oids = oids;
            this.observer = observer;
            this.endpoint = endpoint;
            this.pageKey = pageKey;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            // Each id in oids becomes a separate oid parameter. A null pageKey, as from fetch, is
            // omitted.
            String url = getFlapUrl(endpoint, user, "oid", oids, "pageKey", pageKey);
            log.debug("flap.commentary: url=%s", url);
            try {
                OkHttpClient client = FlipboardManager.getInstance().getNetworkManager2().getHttpClient();
                Request.Builder rb = FlipboardManager.getInstance().getNetworkManager2().newRequestBuilder();
                rb.url(url);
                rb.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                Response response = client.newCall(rb.build()).execute();
                if (response.code() == 200) {
                    CommentaryResult result = GsonHelper.fromJsonStream(FlipboardManager.getInstance().getNetworkManager2().readResponseBody(response), CommentaryResult.class);
                    // As with section lists, the parsed result is handed on without a null check.
                    observer.onSuccess(result);
                } else {
                    response.close();
                    observer.onError("Unexpected response from flap: " + response.message());
                }
            } catch (IOException e) {
                log.errorThrowable(e);
                observer.onError("Unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }
    }

    /**
     * Observer for section list replies, which arrive already parsed into SectionListResult.
     */
    public interface SectionListObserver extends TypedResultObserver<SectionListResult> {
    }

    /**
     * Fetches suggested accounts to follow, either by service user or from a list of emails, and
     * reports the reply map through execute3.
     */
    private class FollowListRequest extends FlapRequest {

        public FollowListType type;
        /**
         * Used when the caller passes no service, or one that MapUtils.isEmpty reports as empty.
         */
        public String service = "flipboard";
        public String serviceUserId;
        public boolean showStaffPicks;
        /**
         * Set only by requestFromEmail. When null, no email parameter is sent.
         */
        public List<String> emails;
        public String pageKey;
        TypedResultObserver<Map<String, Object>> observer;

        FollowListRequest(Account2 account) {
            super(account);
        }

        /**
         * Leaves emails null, so only the paging, service, user and staff-pick parameters are
         * sent.
         */
        void request(String serviceUserId, String pageKey, FollowListType type, boolean showStaffPicks, String service, TypedResultObserver<Map<String, Object>> observer) {
            this.serviceUserId = serviceUserId;
            this.pageKey = pageKey;
            this.type = type;
            this.showStaffPicks = showStaffPicks;
            if (!MapUtils.isEmpty(service)) {
                this.service = service;
            }
            this.observer = observer;
            send();
        }

        /**
         * Always uses the from-email endpoint. pageKey stays null and showStaffPicks stays false,
         * so the query sends showStaffPicks=false.
         */
        void requestFromEmail(String serviceUserId, List<String> emails, String service, TypedResultObserver<Map<String, Object>> observer) {
            this.serviceUserId = serviceUserId;
            this.emails = emails;
            this.type = FollowListType.SUGGESTED_FOLLOWERS_FROM_EMAIL;
            if (!MapUtils.isEmpty(service)) {
                this.service = service;
            }
            this.observer = observer;
            send();
        }

        @Override
        protected void performRequest() {
            List<String> params = null;
            if (emails != null) {
                params = new ArrayList<>();
                for (String email : emails) {
                    // Each address is lowercased and has 'friend' appended before MapUtils.encode
                    // is applied. appendParams then passes the result through UrlUtils.encode as a
                    // repeated email parameter.
                    String value = email.toLowerCase() + "friend";
                    params.add(MapUtils.encode(value));
                }
            }
            // showStaffPicks sits where a value is expected, so it is sent as showStaffPicks=true
            // or false and does not act as a guard. type.endpoint supplies the path.
            String url = getFlapUrl(type.endpoint, user, "pageKey", pageKey, "service", service, "serviceUserid", serviceUserId, "email", params, "showStaffPicks", showStaffPicks);
            log.debug("flap.followList: url=%s", url);
            execute3(observer, url, this);
        }
    }

    /**
     * Each constant carries the endpoint path that FollowListRequest calls for it.
     */
    public enum FollowListType {
        SUGGESTED_FOLLOWERS("/v1/social/suggestedFollows"),
        SUGGESTED_FOLLOWERS_FROM_EMAIL("/v1/social/suggestedFollowsFromEmail");
        public String endpoint;

        FollowListType(String endpoint) {
            this.endpoint = endpoint;
        }
    }

    /**
     * Likes or unlikes an item and reports through a ServiceResultCallback, which can also receive
     * a relogin request from the server.
     */
    private class LikeUnlikeRequest extends FlapRequest {
        final FeedItem item;
        ServiceResultCallback observer;
        boolean like;
        private Bundle extras;

        LikeUnlikeRequest(Account2 account, Section section, FeedItem item) {
            super(account);
            this.item = item;
        }

        public LikeUnlikeRequest update(boolean like, Bundle extras, ServiceResultCallback observer) {
            this.like = like;
            this.observer = observer;
            this.extras = extras;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            String action = like ? "like" : "unlike";
            // The item's activity id names the item, and the action picks the like or unlike
            // endpoint.
            String url = getFlapUrl("/v1/social/" + action, user, "oid", item.getItemActivityId());
            // Extras are added after getFlapUrl, so they come last in the query. Keys and values
            // are encoded one at a time, and Bundle.getString gives null for any entry that is not
            // a string.
            if (extras != null) {
                for (String key : extras.keySet()) {
                    url += "&" + UrlUtils.encode(key) + "=" + UrlUtils.encode(extras.getString(key));
                }
            }
            log.debug("flap.%s: url=%s", action, url);
            try {
                OkHttpClient client = FlipboardManager.getInstance().getNetworkManager2().getHttpClient();
                Request.Builder rb = FlipboardManager.getInstance().getNetworkManager2().newRequestBuilder();
                rb.url(url);
                rb.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                Response response = client.newCall(rb.build()).execute();
                if (response.code() == 200) {
                    Map result = GsonHelper.fromJsonStream(FlipboardManager.getInstance().getNetworkManager2().readResponseBody(response), Map.class);
                    if (result != null) {
                        if (MapUtils.getBoolean(result, "success", false)) {
                            observer.onSuccess(result);
                        } else {
                            // A failure whose action is relogin and that carries an error message
                            // goes to onReloginRequired with the service named in the reply. With
                            // no error message, the observer gets a generic error even if action
                            // is relogin.
                            String actionString = MapUtils.getString(result, "action", null);
                            String error = MapUtils.getString(result, "errormessage", null);
                            if (error != null) {
                                if (actionString != null && actionString.equals("relogin")) {
                                    observer.onReloginRequired(MapUtils.getString(result, "service", null), error);
                                } else {
                                    observer.onError(MapUtils.getString(result, "errormessage", null));
                                }
                            } else {
                                observer.onError("Unexpected response from flap");
                            }
                        }
                    } else {
                        observer.onError("Unexpected null response from flap");
                    }
                } else {
                    response.close();
                    observer.onError("Unexpected response from flap: " + response.message());
                }
            } catch (IOException e) {
                log.errorThrowable(e);
                observer.onError("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }
    }

    /**
     * Logs in to a configured service with a username and password and reports the result through
     * the AccountRequest path.
     */
    public class ServiceLoginXauthRequest extends AccountRequest {
        ConfigService service;
        String username;

        ServiceLoginXauthRequest(Account2 account, ConfigService service) {
            super(account);
            this.service = service;
        }

        /**
         * Sets the observer and form before send, because execute4 reads both on the io thread.
         */
        ServiceLoginXauthRequest login(String username, String password, AccountRequestObserver observer) {
            this.setObserver(observer);
            this.username = username;
            // The password goes in the request's body, not in its URL.
            this.form = new FormBody.Builder().add("password", password).build();
            send();
            return this;
        }

        @Override
        protected String getUrl() {
            // A service may name its own username parameter and endpoint. Otherwise the username
            // goes as 'username' to the xauth endpoint, with loginService set to the service id.
            // Example: key 'email' and no endpoint gives …/v1/users/xauthLogin/<user
            // id>?…&email=<name>&loginService=<service id>.
            String userNameKey = service.authenticationUserNameKey != null ? UrlUtils.encode(service.authenticationUserNameKey) : "username";
            if (service.authenticationEndPoint != null) {
                return getFlapUrl("/" + UrlUtils.encode(service.authenticationEndPoint), user,
                        userNameKey, username);
            } else {
                return getFlapUrl("/v1/users/xauthLogin", user,
                        userNameKey, username,
                        "loginService", service.id);
            }
        }
    }

    /**
     * Removes a service from the account. It is the only request here that accepts a null
     * observer.
     */
    private class LogoutRequest extends FlapRequest {
        String service;
        TypedResultObserver<Map<String, Object>> observer;

        LogoutRequest(Account2 account) {
            super(account);
        }

        public LogoutRequest logout(String service, TypedResultObserver<Map<String, Object>> observer) {
            this.service = service;
            this.observer = observer;
            send();
            return this;
        }

        @Override
        protected void performRequest() {
            String url = getFlapUrl("/v1/flipboard/removeService", user, "service", service);
            log.debug("Flap removeService: %s", url);
            try {
                OkHttpClient client = FlipboardManager.getInstance().getNetworkManager2().getHttpClient();
                Request.Builder rb = FlipboardManager.getInstance().getNetworkManager2().newRequestBuilder();
                rb.url(url);
                rb.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                Response response = client.newCall(rb.build()).execute();
                // With a null observer the call is still made, but its reply is neither read nor
                // reported.
                if (observer != null) {
                    if (response.code() == 200) {
                        Map result = GsonHelper.fromJsonStream(FlipboardManager.getInstance().getNetworkManager2().readResponseBody(response), Map.class);
                        if (result != null) {
                            if (MapUtils.getBoolean(result, "success", false)) {
                                observer.onSuccess(result);
                            } else {
                                observer.onError(MapUtils.getString(result, "errormessage", null));
                            }
                        } else {
                            observer.onError("Unexpected null response from flap");
                        }
                    } else {
                        response.close();
                        observer.onError("Unexpected response from flap: " + response.message());
                    }
                }
            } catch (IOException e) {
                log.errorThrowable(e);
                if (observer != null) {
                    observer.onError("unexpected exception: " + e);
                }
            } finally {
                observer = null;
            }
        }
    }

    /**
     * Updates profile fields and reports the new UserInfo through the AccountRequest path.
     */
    public class UpdateAccountRequest extends AccountRequest {
        String realName;
        String image;
        String description;
        String username;

        UpdateAccountRequest(Account2 account) {
            super(account);
        }

        UpdateAccountRequest update(String realName, String description, String image, String username, AccountRequestObserver observer) {
            this.setObserver(observer);
            this.realName = realName;
            this.image = image;
            this.description = description;
            this.username = username;
            send();
            return this;
        }

        @Override
        protected String getUrl() {
            // No form is set, so only the non-null fields in the query carry the changes.
            return getFlapUrl("/v1/flipboard/updateAccountProfile", user,
                    "realName", realName,
                    "image", image,
                    "description", description,
                    "username", username
            );
        }
    }

    /**
     * Logs in or creates an account from a service access token and passes the parsed UserInfo to
     * the observer.
     */
    public class LoginOrCreateRequestWithServiceWithTokenRequest extends FlapRequest {
        private String service;
        private String token;
        TypedResultObserver<UserInfo> observer;
        private String apiServerUrl;
        private String endpoint;

        LoginOrCreateRequestWithServiceWithTokenRequest(Account2 account) {
            super(account);
        }

        public LoginOrCreateRequestWithServiceWithTokenRequest login(String service, String token, String apiServerUrl, String endpoint, TypedResultObserver<UserInfo> observer) {
            log.debug("Attempt login with service \"%s\"", service);
            this.service = service;
            this.token = token;
            this.observer = observer;
            this.apiServerUrl = apiServerUrl;
            this.endpoint = endpoint;
            super.send();
            return this;
        }

        @Override
        protected void performRequest() {
            String url = getFlapUrl(endpoint, user,
                    "service", service,
                    "access_token", token,
                    "api_server_url", apiServerUrl

            );
            // Only the path is logged because access_token is in the query.
            log.debug("Flap LoginOrCreateRequestWithServiceWithTokenRequest: %s", withoutQuery(url));
            try {
                OkHttpClient client = FlipboardManager.getInstance().getNetworkManager2().getHttpClient();
                Request.Builder rb = FlipboardManager.getInstance().getNetworkManager2().newRequestBuilder();
                rb.url(url);
                rb.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                Response response = client.newCall(rb.build()).execute();
                if (response.code() == 200) {
                    UserInfo result = GsonHelper.fromJsonStream(FlipboardManager.getInstance().getNetworkManager2().readResponseBody(response), UserInfo.class);
                    if (result != null) {
                        // Server experiments are saved before the observer runs, so code that
                        // reacts to a successful login already sees them.
                        ExperimentManager.saveServerExperiments(result.experiments);
                        observer.onSuccess(result);
                    } else {
                        observer.onError("Unexpected null response from flap");
                    }
                } else {
                    response.close();
                    // The error text here is only the numeric status, such as '401', with no
                    // prefix.
                    observer.onError(Integer.toString(response.code()));
                }
            } catch (IOException e) {
                log.errorThrowable(e);
                observer.onError("unexpected exception: " + e);
            } finally {
                observer = null;
            }
        }
    }

    public static class ServiceDownForMaintenanceException extends IOException {}

    /**
     * Maps the plain error callbacks to onFailure with code 1100 and a provider code of -1.
     * Subclasses therefore handle only onSuccess and onFailure.
     */
    public abstract static class AccountRequestObserver implements TypedResultObserver<UserInfo> {
        public abstract void onFailure(int ipcErrorCode, int serviceErrorCode, String message);

        @Override
        public void onError(String error) {
            onFailure(1100, -1 /* providerErrorCode */, error);
        }

        public void onMaintenance() {
            onFailure(1100, -1 /* providerErrorCode */, "Down for maintenance");
        }

    }

    /**
     * Base of every request: it holds the account whose id goes into the URL, and send moves the
     * work off the caller's thread.
     */
    public abstract static class FlapRequest {
        /**
         * May be null; getFlapUrl then uses user id 0.
         */
        final Account2 user;

        protected FlapRequest(Account2 account) {
            this(account, false);
        }

        protected FlapRequest(Account2 account, boolean waitForProvidersLoaded) {
            this.user = account;
        }

        protected abstract void performRequest();

            /**
             * Emits this request on RxJava's io scheduler to a FlapRequestSubscriber and returns
             * at once. Every field that performRequest reads must be set before this call.
             */
            public void send() {
                Observable.just(this)
                        .subscribeOn(Schedulers.io())
                        .subscribe(new FlapRequestSubscriber(this));
            }

        }

    /**
     * Receives the outcome of a request, either a typed result or an error message that may be
     * null.
     */
    public interface TypedResultObserver<T> {
        void onSuccess(T result);
        void onError(String message);
    }

    public interface CommentaryObserver extends TypedResultObserver<CommentaryResult> {}

    /**
     * Base for requests whose reply is UserInfo. Subclasses supply only the URL; execute4 handles
     * posting, parsing and mapping the result to AccountRequestObserver.
     */
    private abstract class AccountRequest extends FlapRequest {
        AccountRequestObserver observer;
        /** Posted as the request's body when set. */
        FormBody form;

        AccountRequest(Account2 account) {
            super(account);
        }

        void setObserver(AccountRequestObserver observer) {
            this.observer = observer;
        }

        protected abstract String getUrl();

        @Override
        protected void performRequest() {
            String url = getUrl();
            execute4(url);
        }

        /**
         * Posts form when one is set and otherwise sends the request with no body.
         */
        protected void execute4(String url) {
            log.debug("flap: %s", withoutQuery(url));
            try {
                OkHttpClient client = FlipboardManager.getInstance().getNetworkManager2().getHttpClient();
                Request.Builder rb = FlipboardManager.getInstance().getNetworkManager2().newRequestBuilder();
                rb.url(url);
                rb.header("Content-Type", "application/x-www-form-urlencoded;charset=UTF-8");
                if (form != null) {
                    rb.post(form);
                }
                Response response = client.newCall(rb.build()).execute();
                int code = response.code();
                if (code == 200) {
                    UserInfo result = GsonHelper.fromJsonStream(FlipboardManager.getInstance().getNetworkManager2().readResponseBody(response), UserInfo.class);
                    if (result != null) {
                        // When success is true, the server experiments are stored and the nested
                        // userInfo is passed on if present, otherwise the whole reply. When it is
                        // false, onFailure gets errorcode, the login detail's error or -1, and the
                        // message or an empty string.
                        if (result.success) {
                            ExperimentManager.saveServerExperiments(result.experiments);
                            observer.onSuccess(result.userInfo != null ? result.userInfo : result);
                        } else {
                            observer.onFailure(result.errorcode,
                                    result.loginDetails != null ? result.loginDetails.error : -1,
                                    result.errormessage != null ? result.errormessage : "");
                        }
                    } else {
                        observer.onError("Unexpected null response from flap");
                    }
                } else if (code == 418) {
                    response.close();
                    // down for maintenance
                    observer.onMaintenance();
                } else {
                    response.close();
                    observer.onError("Unexpected response from flap: " + response.message());
                }
            } catch (IOException e) {
                log.errorThrowable(e);
                observer.onError("unexpected exception: " + e);
            } finally {
                // Cleared after the call, so the request reports once and drops its observer.
                observer = null;
            }
        }
    }

}
