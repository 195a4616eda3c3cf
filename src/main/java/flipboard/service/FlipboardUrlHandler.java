/*
 * Entry point that turns incoming links, notification taps and a few system intents into
 * navigation inside the app. onCreate works out where the user came from, records that on
 * FlipboardManager, and passes the URI to handleUrlInternal. If the link is reported unhandled,
 * onCreate opens the launch screen instead, and it finishes in every case. handleUrlInternal
 * checks intent actions first, then sstream story links, links on the site's own hosts, short
 * links, and the app scheme, whose host names a command that handleFlipboardScheme carries out.
 * Short links are expanded asynchronously, and email campaign links can recurse on an embedded app
 * link.
 */
package flipboard.service;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import flipboard.activities.AccountLoginActivity;
import flipboard.activities.DetailActivity;
import flipboard.activities.FlipboardActivity;
import flipboard.activities.LaunchActivity;
import flipboard.activities.ServiceLoginActivity;
import flipboard.activities.ShareActivity;
import flipboard.activities.TitledSectionActivity;
import flipboard.app.CoreInitializer;
import flipboard.createMagazine.CreateCustomMagazineActivity;
import flipboard.gui.board.HomeCarouselActivity;
import flipboard.gui.search.SearchPhoneActivity;
import flipboard.gui.section.header.ConfirmEmailHeaderView;
import flipboard.gui.MessageHelper;
import flipboard.gui.section.SectionNavigator;
import flipboard.notifications.NotificationDispatcher;
import flipboard.remoteservice.FeedLibraryHelper;
import flipboard.toolbox.usage.UsageEvent;
import flipboard.util.FlipLogger;
import flipboard.util.IntentFactory;
import flipboard.util.LoginManager;
import flipboard.app.R;
import app.ui.MapUtils;
import app.ui.StringFormatter;
import app.ui.UrlEncoder;
import flipboard.model.LengthenURLResponse;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class FlipboardUrlHandler extends Activity {

    /**
     * Entry for callers inside the app: passes fromInternalUrl as true and openedFromSeneca as
     * false, and returns whether the link was handled.
     */
    public static boolean handleUrl(Context context, Uri uri, String navFrom, Intent intent) {
        return handleUrlInternal(context, uri, navFrom, intent, true, false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        CoreInitializer.initialize(this);

        Intent intent = getIntent();
        // Passed down to handleUrlInternal, and for section links on to SectionOpenCallback.
        boolean openedFromSeneca = getIntent().getBooleanExtra("opened_from_seneca", false);
        Uri uri = intent.getData();

        // A notification usage bundle marks a tap on a push notification and outranks every
        // URI-based source below; navFrom comes from the first branch that matches.
        Bundle bundle = intent.getBundleExtra("extra_notification_usage");
        String navFrom;
        if (bundle != null) {
            UsageEvent event = UsageEvent.create(UsageEvent.EventAction.system_notification, UsageEvent.EventCategory.push_message);
            event.set(UsageEvent.CommonEventData.method, "clicked");

            // Each key of the notification bundle is copied onto the usage event unchanged, so the
            // event carries whatever data the notification was built with.
            for (String key : bundle.keySet()) {
                event.set(key, bundle.get(key));
            }

            // Time from receipt to tap, for example received at 1000 and tapped at 4000 gives 3000
            // ms; a missing or zero value skips the field.
            long timeReceived = bundle.getLong("timeReceived", 0);
            if (timeReceived > 0) {
                long duration = System.currentTimeMillis() - timeReceived;
                event.set(UsageEvent.CommonEventData.time_spent, duration);
            }
            event.submit();
            FlipboardManager.getInstance().setNavFrom("push_notification");
            // -1 is passed when the intent carries no notification id.
            NotificationDispatcher.onNotificationClicked(this, intent.getIntExtra("extra_notification_id", -1));
            navFrom = "pushNotification";
        } else if ((uri != null) && (uri.getScheme() != null) && (uri.getScheme().equals("sstream"))) {
            FlipboardManager.getInstance().setNavFrom("sstream");
            navFrom = "sstream";
        } else if (uri != null && uri.getQueryParameter("from") != null) {
            // extract "from" value from query parameters
            navFrom = uri.getQueryParameter("from");
            // The local navFrom keeps the query value, while the manager records a fixed source
            // name, so the two differ here.
            FlipboardManager.getInstance().setNavFrom("flipboard_data_lib");
        } else if (uri != null && "email".equals(uri.getQueryParameter("utm_source"))) {
            // extract "utm_source" value from query parameters
            navFrom = "email";
            FlipboardManager.getInstance().setNavFrom("email");
        } else {
            // Fallback order: an explicit extra from the sender, else external_link.
            navFrom = intent.getStringExtra("flipboard_nav_from");
            if (navFrom == null) {
                navFrom = "external_link";
            }
            FlipboardManager.getInstance().setNavFrom(navFrom);
        }
        boolean internal = false;
        if (uri != null) {
            String scheme = uri.getScheme();
            boolean isFlipboardScheme = "flipboard".equals(scheme);
            // Only links on the app scheme that also carry internal=true count as internal;
            // Boolean.parseBoolean reads a missing parameter as false and ignores case, so
            // internal=TRUE also counts.
            internal = isFlipboardScheme && Boolean.parseBoolean(uri.getQueryParameter("internal"));
        }
        // When handling fails, the launch screen opens with CLEAR_TOP so the user still lands in
        // the app.
        if (!(handleUrlInternal(this, uri, navFrom, intent, internal, openedFromSeneca))) {
            intent = LaunchActivity.createIntent(this, navFrom);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }

        // Finishes on every path; this activity only dispatches and never sets a layout of its
        // own.
        finish();
    }

    /**
     * Handle a URI, possibly from an url handler.
     *
     * @param context         a context that is using this handler
     * @param uri             a URI to be handled
     * @param fromIntent      the intent that was fired to trigger the handling of the URI
     * @param fromInternalUrl is this URI from an internal Flipboard link?
     * @return true if the URI was handled by this handler
     */
    private static boolean handleUrlInternal(Context context, Uri uri, String navFrom, Intent fromIntent, boolean fromInternalUrl, boolean openedFromSeneca) {
        boolean appHandledUrl = false;

        // Opaque URIs are rejected up front because Uri.getQueryParameter throws on them, and the
        // branches below read query parameters.
        if (uri != null && !uri.isHierarchical()) {
            return false;
        }

        if (uri != null) {
            // Stored before any branch runs, so links that end up unhandled are recorded as well.
            FlipboardManager.getInstance().setLastUrl(uri.toString());
        }

        // Only a masked form of the user id reaches the log.
        FlipLogger.log(FlipLogger.Level.DEBUG, "Handle url, app user id is %s, url is %s", FlipLogger.maskSecret(5, FlipboardManager.getInstance().getUser().uid), uri);

        // Intent actions are checked before the URI, so they take precedence even when the intent
        // also carries data.
        if (fromIntent != null) {
            String action = fromIntent.getAction();
            if ("com.google.android.gms.actions.SEARCH_ACTION".equals(action)) {
                // During first launch search is not offered: a toast explains it and the launch
                // screen is brought up instead, and the action still counts as handled.
                if (!FlipboardManager.getInstance().isFirstLaunch()) {
                    SearchPhoneActivity.start(context, fromIntent.getStringExtra("query"));
                } else {
                    Toast.makeText(context, StringFormatter.format(context.getString(R.string.login_alert_generic_action_msg), context.getString(R.string.flipboard_app_title)), Toast.LENGTH_SHORT).show();
                    Intent launchIntent = new Intent(context, LaunchActivity.class);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    launchIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    context.startActivity(launchIntent);
                }
                return true;
            } else if (Intent.ACTION_MANAGE_NETWORK_USAGE.equals(action)) {
                // The network usage settings action opens the reduce-data preference page.
                IntentFactory.openSettingsPage(context, 0, "pref_reduce_data");
                return true;
            } else if (Intent.ACTION_MAIN.equals(action) && fromIntent.hasCategory(Notification.INTENT_CATEGORY_NOTIFICATION_PREFERENCES)) {
                IntentFactory.openNotificationSettings(context, 1);
                return true;
            }
        }

        // URIs with a host go through the host and scheme checks; a null URI or one with an empty
        // host falls to the else branch, which opens the main screen.
        if (uri != null && uri.getHost() != null && uri.getHost().length() != 0) {

            // sstream
            if (uri.getScheme().equals("sstream") &&
                    uri.getHost() != null && uri.getHost().equals("storyitem")) {

                FlipLogger.log(FlipLogger.Level.DEBUG, "Handle url from sstream/fliplib: %s", uri.toString());

                // The last path segment is the item id; the origin section comes from
                // item_section_id, else from source, and with neither the link is left unhandled.
                String itemId = uri.getLastPathSegment();
                String sectionId = uri.getQueryParameter("source");
                String originSectionId = uri.getQueryParameter("item_section_id");

                if (originSectionId == null) {
                    originSectionId = sectionId;
                }
                if (originSectionId == null) {
                    return false;
                }

                // add the origin section if needed
                Section originSection = FlipboardManager.getInstance().getUser().getSectionById(originSectionId);
                // A missing origin section is built from the link's title, imageURL and private
                // parameters and added to the user before the section intent is started.
                if (originSection == null) {
                    originSection = new Section(originSectionId, null, uri.getQueryParameter("title"), "twitter", uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
                    FlipboardManager.getInstance().getUser().addSection(originSection);
                }

                // go straight to the item
                Intent intent = IntentFactory.createSectionIntent(context, itemId, originSectionId, false, navFrom);
                intent.putExtra("section_fetch_new", true);
                intent.putExtra("extra_launched_by_sstream", true);
                intent.putExtra("launched_by_flipboard_activity", true);

                // add Flipboard section as destination if needed
                if (!originSectionId.equals(sectionId)) {
                    intent.putExtra("extra_origin_section_id", sectionId);
                    String sectionTitle = uri.getQueryParameter("section_title");
                    String buttonTitle = uri.getQueryParameter("title");
                    if (buttonTitle != null) {
                        intent.putExtra("extra_flipboard_button_title", buttonTitle);
                    }
                    if (sectionTitle == null) {
                        sectionTitle = buttonTitle != null ? buttonTitle : context.getString(R.string.content_guide_title);
                    }

                    // add the browse-to section if it doesn't already exist
                    Section section = FlipboardManager.getInstance().getUser().getSectionById(sectionId);
                    if (section == null) {
                        section = new Section(sectionId, null, sectionTitle, "flipboard", uri.getQueryParameter("imageURL"), "true".equals(uri.getQueryParameter("private")));
                        FlipboardManager.getInstance().getUser().addSection(section);
                    }
                }

                context.startActivity(intent);

                // Overrides the nav source set in onCreate, after the activity has been started.
                FlipboardManager.getInstance().setNavFrom("sstream");
                appHandledUrl = true;
                return appHandledUrl;
            }

            String host = uri.getHost();
            // Links on the site's own hosts: account hosts are refused, share and campaign paths
            // get special handling, and every other path becomes a resolve section.
            if (host != null && host.endsWith("flipboard.com")) {
                String path = uri.getPath();
                if (host.startsWith("accounts")) {
                    return false; // Always prefer to not handle Flipboard Accounts
                } else if (path.startsWith(context.getString(R.string.share_link_path_prefix))) {
                    // The url parameter is handed to the share screen as plain text and may be
                    // null.
                    String targetUrl = uri.getQueryParameter("url");
                    Intent intent = new Intent(context, ShareActivity.class);
                    intent.putExtra(Intent.EXTRA_TEXT, targetUrl);
                    intent.putExtra("flipboard.extra.navigating.from", "detail");
                    context.startActivity(intent);
                    return true;
                } else if (path.startsWith(context.getString(R.string.email_campaign_path_prefix))
                        || path.startsWith(context.getString(R.string.flemail_campaign_path_prefix))) {
                    // handle email campaign links
                    if (uri.getQueryParameter("section_url") != null) {
                        // Campaign links without section_url, or whose section_url is not an
                        // app-scheme link, fall out of this block into the host checks below,
                        // which end in false for web-scheme links.
                        String internalLink = uri.getQueryParameter("section_url");
                        FlipLogger.getLogger("urlhandler").debug("section_url: %s", internalLink);
                        // log click usages
                        String location = uri.getQueryParameter("utm_medium");
                        String part = uri.getQueryParameter("part");
                        String pos = uri.getQueryParameter("position");
                        String sub = uri.getQueryParameter("sub_part");
                        // target_id joins part, position and sub_part with slashes: hero, 2 and a
                        // give hero/2/a, while position 2 alone gives /2.
                        StringBuilder targetId = new StringBuilder();
                        if (part != null) {
                            targetId.append(part);
                        }
                        if (pos != null) {
                            targetId.append("/").append(pos);
                        }
                        if (sub != null) {
                            targetId.append("/").append(sub);
                        }
                        UsageEvent event = UsageEvent.create(UsageEvent.EventAction.click, UsageEvent.EventCategory.email, UsageEvent.ProductType.notification)
                                .set(UsageEvent.CommonEventData.type, location)
                                .set(UsageEvent.CommonEventData.target_id, targetId.toString())
                                .set(UsageEvent.CommonEventData.url, internalLink)
                                .set(UsageEvent.CommonEventData.method, UsageEvent.EventCategory.app);
                        event.submit();
                        // handle link
                        if (internalLink.startsWith("flipboard://")) {
                            // The embedded app link is handled recursively with the same navFrom,
                            // intent and flags, and its result becomes this call's result.
                            return handleUrlInternal(context, Uri.parse(internalLink), navFrom, fromIntent, fromInternalUrl, openedFromSeneca);
                        }
                    }
                } else {
                    // handle it by creating a resolve/flipboard/* section
                    String resolveSectionId = "resolve/flipboard/url/" + UrlEncoder.encode(uri.toString());
                    // Any other path is wrapped as resolve/flipboard/url/ plus the URL-encoded
                    // full link and opened as a section.
                    SectionNavigator.forSectionId(resolveSectionId).openSection(context, navFrom);
                    return true;
                }
            }

            // Short links return true at once, before expansion completes; what happens next is up
            // to the observer.
            if (host != null && host.equalsIgnoreCase("flip.it")) {
                // lengthen and handle flip.it shortened urls
                resolveShortUrl(context, uri.toString(), navFrom, fromIntent);
                return true;
            } else if ("flipboard".equalsIgnoreCase(uri.getScheme())) {
                return handleFlipboardScheme(host, context, uri, navFrom, fromIntent, fromInternalUrl, openedFromSeneca);
            } else {
                // Other schemes with a host are only logged, and the call returns false.
                FlipLogger.defaultLogger.warn("not a flipboard:// scheme; %s", uri);
            }
        } else {
            Intent mainIntent = LaunchActivity.createIntent(context, navFrom);
            // NEW_TASK allows starting from a context that is not an activity; CLEAR_TOP drops any
            // screens above the launch screen.
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

            boolean gotEmail = false;
            if (uri != null) {
                String confirmedEmailAddress = uri.getQueryParameter("confirmedEmailAddress");
                // A confirmedEmailAddress parameter is passed on to the launch screen, and when
                // present the follow-up navigation below is skipped.
                if(!MapUtils.isEmpty(confirmedEmailAddress)) {
                    gotEmail =  true;
                    mainIntent.putExtra("confirmedEmailAddress", confirmedEmailAddress);
                }
            }
            context.startActivity(mainIntent);

            if (!gotEmail) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    // Queued on the main thread rather than run inline, with the activity and
                    // navFrom.
                    FlipboardManager.getInstance().postToMainThread(new ActivityNavigationRunnable(activity, navFrom));
                }
            }
            appHandledUrl = true;
        }
        return appHandledUrl;
    }

    private static void resolveShortUrl(Context context, String shortUrl, String previousScreen, Intent fromIntent) {
        // The lengthen request runs on the io scheduler, passes through the network manager's
        // transformer tagged lengthen url, and is delivered on the main thread to
        // ResolveShortUrlObserver, which gets the context, previous screen and intent for the
        // follow-up.
        FlipboardManager.getInstance().getFlapClient()
                .lengthenUrl(shortUrl)
                .subscribeOn(Schedulers.io())
                .compose(FlipboardManager.getInstance().getNetworkManager2().<LengthenURLResponse>createTransformer("lengthen url"))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new ResolveShortUrlObserver(context, previousScreen, fromIntent));
    }

    private static boolean handleFlipboardScheme(String host, Context context, Uri uri, String navFrom, Intent fromIntent, boolean fromInternalUrl, boolean openedFromSeneca) {
        // success starts true, so every case that does not set it false reports the link as
        // handled, even when it only starts an activity.
        boolean success = true;
        // The host is the command name, matched case-insensitively; unknown commands reach default
        // and return false.
        switch (host.toLowerCase()) {
            case "showverifyemail":
                ConfirmEmailHeaderView.show();
                // Several cases cast context to Activity, so those commands need an Activity
                // context.
                IntentFactory.openProfile((Activity) context, navFrom);
                break;
            case "showprofile":
                // During first launch the home screen is brought to the front instead of the
                // profile.
                if (FlipboardManager.getInstance().isFirstLaunch()) {
                    Intent profileIntent = IntentFactory.createHomeIntent(context);
                    profileIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(profileIntent);
                } else {
                    IntentFactory.openProfile((Activity) context, navFrom);
                }
                break;
            case "showtoc":
                IntentFactory.openPage((Activity) context, navFrom);
                break;
            case "showsection": {
                FlipLogger.getLogger("urlhandler").info("Launching section from flipboard:// link: " + uri);
                FlipLogger.log(FlipLogger.Level.DEBUG, "Handle url open section from flipboard:// link: %s", uri);
                String path = uri.getPath();
                // The path must hold more than its leading slash; a path of / alone is rejected
                // with false.
                if (path.length() <= 1) {
                    FlipLogger.defaultLogger.warn("Bad flipboard URI: uri=%s", uri);
                    success = false;
                } else {
                    // back is read here but opened only after the target section is found or
                    // created.
                    String back = uri.getQueryParameter("back");

                    String remoteId = path.substring(1);
                    String remoteIdNonDecoded = null;
                    // a remote id containing '?' is cut there, the full value is kept as override
                    int qmarkIdx = remoteId.indexOf('?');
                    if (qmarkIdx != -1) {
                        remoteIdNonDecoded = remoteId;
                        // Example: path /abc?x gives remoteId abc, used to find or create the
                        // section, and abc?x as the override.
                        remoteId = remoteId.substring(0, qmarkIdx);
                    }
                    String feedType = uri.getQueryParameter("feedType");

                    // An existing section is reused as it is; a new one takes its title from the
                    // intent's section_title extra, then the title parameter, plus feedType,
                    // imageURL and private from the link.
                    Section section = FlipboardManager.getInstance().getUser().getSectionById(remoteId);
                    if (section == null) {
                        // add the section if it doesn't already exist
                        String sectionTitle = null;
                        if (fromIntent != null) {
                            sectionTitle = fromIntent.getStringExtra("section_title");
                        }
                        if (sectionTitle == null) {
                            sectionTitle = uri.getQueryParameter("title");
                        }
                        section = new Section(remoteId, feedType,
                                sectionTitle,
                                "flipboard",
                                uri.getQueryParameter("imageURL"),
                                "true".equals(uri.getQueryParameter("private")));

                        FlipboardManager.getInstance().getUser().addSection(section);
                    }

                    if (remoteIdNonDecoded != null) {
                        section.setRemoteIdOverride(remoteIdNonDecoded);
                        section.setLastUpdateTime2(0L);
                    }
                    String apiPartner = null;
                    int apiVersion;
                    boolean sStream = false;
                    // With an apiPartner extra, sStream is true only for one partner name at
                    // apiVersion 2, and any partner switches the nav source to flipboard_data_lib;
                    // without a partner, an id containing sstreamitem sets it.
                    if (fromIntent != null) {
                        apiPartner = fromIntent.getStringExtra("apiPartner");
                        apiVersion = fromIntent.getIntExtra("apiVersion", 0);
                        if (apiPartner != null) {
                            if (apiPartner.equalsIgnoreCase("samsung") && apiVersion == 2) {
                                sStream = true;
                            }
                            FlipboardManager.getInstance().setNavFrom("flipboard_data_lib");
                        } else {
                            sStream = remoteId.contains("sstreamitem");
                        }
                        FlipLogger.log(FlipLogger.Level.DEBUG, "Handle url [apiVersion: %s] [apiPartner: %s]", apiVersion, apiPartner);
                    }

                    // With no partner from the intent, including a null intent, one specific from
                    // parameter value also sets sStream and the data-lib nav source.
                    if (apiPartner == null) {
                        String apiPartnerFromUri = uri.getQueryParameter("from");
                        if (apiPartnerFromUri != null && apiPartnerFromUri.equals("samsung_my_magazine")) {
                            FlipboardManager.getInstance().setNavFrom("flipboard_data_lib");
                            sStream = true;
                        }
                    }
                    // The back section is opened first, so the target section is the last one
                    // started.
                    if (back != null) {
                        // back should be a resolve url. open it.
                        SectionNavigator.forSectionId(back).openSection(context, "single_item_back");
                    }

                    // The callback is built from openedFromSeneca, sStream and fromInternalUrl; -1
                    // and false are forwarded to openSection as they are.
                    SectionNavigator.forSection(section).openSection(context, navFrom, -1, false,
                            new SectionOpenCallback(openedFromSeneca, sStream, fromInternalUrl));

                    if (FlipboardManager.getInstance().isFirstLaunch()) {
                        FlipLogger.log(FlipLogger.Level.DEBUG, "Handle url: opened section but still in first launch mode");
                        // commit writes the flag synchronously, so it is persisted before this
                        // method returns.
                        FlipboardManager.getInstance().getSharedPreferences().edit().putBoolean("show_firstlaunch_smartlink_message", true).commit();
                    }
                }
            }
            break;
            case "addsection":
                // Uses the helper's result, which is false only for a path of one character or
                // less.
                success = addSectionFromUri(context, uri);
                break;
            case "showsignin": {
                String partner = uri.getQueryParameter("service");
                // A sign-in link must name a service; without one nothing starts and the result is
                // false.
                if (partner == null) {
                    FlipLogger.defaultLogger.warn("No service launching sign in activity: uri=%s", uri);
                    success = false;
                    break;
                }
                boolean launchWithSubscription = "true".equalsIgnoreCase(uri.getQueryParameter("subscribe"));
                Intent intent = new Intent(context, ServiceLoginActivity.class);
                intent.putExtra("service", partner);
                // from defaults to usageSocialLoginOriginUrl for the login usage extra.
                String extraUsageLoginOpenedFrom = uri.getQueryParameter("from");
                if (extraUsageLoginOpenedFrom == null) {
                    extraUsageLoginOpenedFrom = "usageSocialLoginOriginUrl";
                }
                intent.putExtra("extra_usage_login_opened_from", extraUsageLoginOpenedFrom);
                if (launchWithSubscription) {
                    intent.putExtra("subscribe", true);
                }
                // Finish the detail view when the nytimes sign-in comes from the end of an article.
                if ("nytimes".equalsIgnoreCase(partner) && "flipmagEndOfArticleHTML".equalsIgnoreCase(uri.getQueryParameter("from")) && context instanceof DetailActivity) {
                    ((Activity)context).finish();
                }
                // A token parameter is passed to the login screen as an extra.
                String tokenId = uri.getQueryParameter("token");
                if (tokenId != null) {
                    intent.putExtra("extra_query_parameter_token", tokenId);
                }
                context.startActivity(intent);
            }
            break;
            case "showsignup":
                // use special path for first launch to provide a variety of entry points.
                if (FlipboardManager.getInstance().isFirstLaunch() && !FlipboardManager.getInstance().isInBriefing()) {
                    Intent profileIntent = IntentFactory.createHomeIntent(context);
                    profileIntent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    context.startActivity(profileIntent);
                    break;
                }
                // With an account pending, the account login screen opens with a fixed
                // push_notification source; otherwise the sign-up flow opens with navFrom.
                if (LoginManager.hasPendingAccount()) {
                    AccountLoginActivity.start(context, false, false, "push_notification", new TitledSectionActivity(null));
                } else {
                    IntentFactory.openSignUp(context, navFrom);
                }
                break;
            case "showsearch":
                SearchPhoneActivity.start(context, uri.getQueryParameter("term"));
                break;
            case "showfriendfinder":
                IntentFactory.openFriendFinder(context, FlipboardManager.getInstance().getUser().uid, "app_link");
                break;
            case "showconnectsocial":
                IntentFactory.openPage((Activity) context, navFrom);
                break;
            case "showhomefeed":
                IntentFactory.openHomeFeed(context, navFrom);
                break;
            case "showtopicpicker":
            case "showfindpassion":
                // Both picker commands open the carousel with a create-board action, and report
                // false when isNotDesktop is false.
                if (FlipboardManager.getInstance().isNotDesktop()) {
                    context.startActivity(HomeCarouselActivity.createIntent(context, navFrom,
                            new HomeCarouselActivity.Action.CreateBoard()));
                } else {
                    success = false;
                }
                break;
            case "showcreategroupmagazine": {
                String otherLinkedSectionId = null;
                String topicId = uri.getQueryParameter("rootTopicId");
                String pageTitle = uri.getQueryParameter("title");

                if (fromIntent != null) {
                    otherLinkedSectionId = fromIntent.getStringExtra("extra_origin_section_id");
                }

                // With no origin section on the intent, the home feed is opened first and the
                // create screen is started on top of it.
                if (otherLinkedSectionId == null) {
                    IntentFactory.openHomeFeed(context, navFrom);
                }

                CreateCustomMagazineActivity.Companion.start((Activity) context,
                        CreateCustomMagazineActivity.Type.GroupMagazine,
                        false, navFrom, 1338, topicId, pageTitle, otherLinkedSectionId, null, null);
            }
            break;
            case "showlibraryitem": {
                String categoryName = uri.getQueryParameter("category");
                String locale = uri.getQueryParameter("locale");
                String contentTypeName = uri.getQueryParameter("contentType");
                String itemId = uri.getQueryParameter("itemId");
                // The result comes from the library helper, which opens the item from category,
                // locale, contentType and itemId.
                success = FeedLibraryHelper.openLibraryItem(context, categoryName, locale, contentTypeName, itemId);
            }
            break;
            case "authorize":
                IntentFactory.openAuthorize(context, uri, "app_link");
                break;
            case "showcontentguide":
                IntentFactory.openContentGuide((Activity) context, navFrom);
                break;
            case "openurl":
                String urlString = uri.getQueryParameter("url");
                if (urlString == null) {
                    success = false;
                    break;
                }
                // The target opens through a browsable VIEW intent so any app that handles that
                // URL can take it; a missing url gives false.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlString));
                viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                context.startActivity(viewIntent);
                break;
            case "shownotificationsettings":
                IntentFactory.openNotificationSettings(context, 0);
                IntentFactory.openNotificationSettings(context, 1);
                break;
            default:
                success = false;
                break;
        }
        return success;
    }

    /**
     * Adds the section named by the path minus its leading slash, and returns true for any path
     * longer than one character.
     */
    public static boolean addSectionFromUri(Context context, Uri uri) {
        FlipLogger.getLogger("urlhandler").info("Add section from flipboard:// link: " + uri);
        String path = uri.getPath();
        if (path.length() <= 1) {
            FlipLogger.defaultLogger.warn("Bad flipboard URI: uri=%s", uri);
            return false;
        }
        String remoteId = path.substring(1);
        Section section = FlipboardManager.getInstance().getUser().getSectionById(remoteId);
        // Only a section the user lacks is subscribed, with from or app_link as the source; an
        // existing one is left as it is, yet the message below is still shown.
        if (section == null) {
            // add the section if it doesn't already exist
            section = new Section(remoteId, null,
                    uri.getQueryParameter("title"),
                    "flipboard",
                    uri.getQueryParameter("imageURL"),
                    "true".equals(uri.getQueryParameter("private")));
            String navFrom = uri.getQueryParameter("from");
            FlipboardManager.getInstance().getUser().subscribe(section, true, true,
                    navFrom != null ? navFrom : "app_link", null, null);
        }

        // The message needs a FlipboardActivity; other contexts get no feedback.
        if (context instanceof FlipboardActivity) {
            MessageHelper.showMessage((FlipboardActivity) context, context.getResources().getString(R.string.following_title));
        }

        return true;
    }

}
