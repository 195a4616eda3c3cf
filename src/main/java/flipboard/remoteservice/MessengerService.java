/*
 * Bound service that lets other apps request feed updates over Android Messenger IPC. Clients
 * register (code 1) with a reply Messenger and an extras bundle, ask for updates (code 3) and
 * unregister (code 2). Each update request is answered with a code 3 message keyed by category,
 * country and content type. An update reloads the feeds file, SectionUpdateObserver resolves the
 * section, requestSection fetches it, and SectionUpdateListener triggers the reply when the
 * section finishes, with FetchTimeoutRunnable as a fallback failure. Networking resumes on
 * register and pauses when the last client leaves while the app is in the background.
 */
package flipboard.remoteservice;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Pair;

import app.ui.ActivityLifecycleTracker;
import flipboard.service.AppConfig;
import flipboard.service.CachedFile;
import flipboard.service.FeedUpdater;
import flipboard.service.FlipboardManager;
import flipboard.service.Section;
import flipboard.util.FlipLogger;
import flipboard.util.FlipboardUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Map;

public class MessengerService extends Service {
    public static FlipLogger LOG = FlipLogger.getLogger("library server");
    /**
     * Registered reply messengers in a plain list, so registering the same messenger twice stores
     * it twice and one unregister removes one entry.
     */
    ArrayList<Messenger> clients = new ArrayList<>(1);
    /**
     * The extras bundle sent with each client's register message; SectionUpdateObserver reads it
     * to build request headers.
     */
    Map<Messenger, Bundle> clientExtras = new android.support.v4.util.ArrayMap<>();
    /** The pending timeout of each update request, by client and response key; the reply cancels it. */
    Map<Pair<Messenger, String>, Runnable> timeouts = new android.support.v4.util.ArrayMap<>();
    /**
     * Set in onBind; SectionUpdateObserver detaches itself from it after each update.
     */
    CachedFile watchFile;
    /**
     * The handler reaches the service only through a weak reference, so it does not keep the
     * service reachable; messages that arrive after the service is collected are dropped.
     */
    final Messenger messenger = new Messenger(new IncomingHandler(new WeakReference<>(this)));


    @Override
    public IBinder onBind(Intent intent) {
        watchFile = FlipboardManager.getInstance().getRemoteFile("externalLibraryFeeds.json");
        watchFile.load();
        return this.messenger.getBinder();
    }

    /**
     * A constant's name is sent as the errorMessage string of a failed reply.
     */
    enum ErrorMessage { INVALID_ARGUMENTS, NO_NETWORK_CONNECTIVITY, TIMEOUT };

    static class IncomingHandler extends Handler {
        private final WeakReference<MessengerService> serviceRef;

        IncomingHandler(WeakReference<MessengerService> service) { serviceRef = service; }

        @Override
        public void handleMessage(Message msg) {
            MessengerService service = serviceRef.get();
            if (service == null) {
                return;
            }

            // Incoming codes: 1 registers, 2 unregisters, 3 requests an update.
            switch (msg.what) {
                case 1:
                    // register the client and resume networking
                    if (msg.replyTo == null) {
                        LOG.warn("register message without a reply messenger, ignoring");
                        break;
                    }
                    FlipboardManager.getInstance().getNetworkManager2().resumeNetwork();
                    LOG.debug("resuming network", new Object[0]);
                    service.clients.add(msg.replyTo);
                    service.clientExtras.put(msg.replyTo, msg.getData());
                    break;

                case 2:
                    // unregister the client; pause networking once no client is left and the app is in the background
                    service.clients.remove(msg.replyTo);
                    service.clientExtras.remove(msg.replyTo);
                    // While any activity is in the foreground, networking keeps running even with
                    // no clients.
                    if (service.clients.isEmpty() && !ActivityLifecycleTracker.instance.isInForeground()) {
                        FlipboardManager.getInstance().getNetworkManager2().pauseNetwork();
                        LOG.debug("pausing network", new Object[0]);
                    }
                    break;

                case 3:
                    // request feed items for every registered client
                    for (int i = service.clients.size() - 1; i >= 0; i--) {
                        Messenger messenger = service.clients.get(i);
                        Bundle data = msg.getData();
                        LOG.debug("update triggered: %s", data.getString("token") + " " + data.getString("categoryId") + " " + data.getString("pageKey") + " " + data.getString("contentType") + " " + data.getString("country"));
                        String contentTypeName = data.getString("contentType");
                        String language = data.getString("language");
                        String country = data.getString("country");
                        String categoryId = data.getString("categoryId");
                        // Example: "news", "US" and "TEXT" give "news_US_TEXT". This exact string
                        // identifies both the reply and the timeout, and unlike
                        // FeedLibraryHelper's key it keeps the country's case and the type's upper
                        // case.
                        final String key = categoryId + "_" + country + "_" + contentTypeName;
                        FLFeedItemContentProvider.ContentType contentType = parseContentType(contentTypeName);
                        // categoryId is not checked here; a null one leads to a failure reply
                        // later, when no section id is found.
                        if (contentType == null || language == null || country == null) {
                            LOG.warn("Invalid update request for: %s", key);
                            sendReply(service, key, false, messenger, ErrorMessage.INVALID_ARGUMENTS.toString());
                            continue;
                        }
                        Locale locale = new Locale(language, country);
                        int timeoutSeconds = AppConfig.getSettings().getFeedFetchLibraryTimeoutInterval();
                        // The timeout fires only if the fetch has not replied by then.
                        Runnable timeout = new FetchTimeoutRunnable(this, service, messenger, timeoutSeconds, key);
                        // The map entry and the delayed post share one runnable so sendReply can
                        // cancel both. The delay is in milliseconds, so 30 seconds becomes 30,000.
                        service.timeouts.put(Pair.create(messenger, key), timeout);
                        FlipboardManager.getInstance().postToMainThreadDelayed(1000L * timeoutSeconds, timeout);
                        final CachedFile cf = FlipboardManager.getInstance().loadRemoteFile("externalLibraryFeeds.json", new SectionUpdateObserver(this, service, messenger, data, categoryId, locale, contentType, key));
                        // The observer passed to loadRemoteFile runs the section lookup when the
                        // file reports ready, maintenance or failure.
                        cf.invalidate();
                        cf.load();
                    }
                    break;

                default:
                    super.handleMessage(msg);
            }
        }


        /**
         * Returns null for a missing or unknown name instead of throwing, so the caller can reply
         * INVALID_ARGUMENTS.
         */
        private static FLFeedItemContentProvider.ContentType parseContentType(String name) {
            if (name == null) {
                return null;
            }
            try {
                return FLFeedItemContentProvider.ContentType.valueOf(name);
            }
            catch (IllegalArgumentException e) {
                return null;
            }
        }

        /**
         * A section the user lacks is created hidden and added to the user, so any configured id
         * can be fetched. The listener is attached before the fetch starts and sends the reply.
         * With a page key the next page is fetched; otherwise the section is refreshed.
         */
        void requestSection(MessengerService service, String id, String key, String pageKey, Map<String, String> extra_headers, Messenger messenger) {
            if (id == null) {
                FlipLogger.MAIN.warn("Invalid section id for: %s", key);
                sendReply(service, key, false, messenger, ErrorMessage.INVALID_ARGUMENTS.toString());
                return;
            }

            Section section = FlipboardManager.getInstance().getUser().getSection(id);
            if (section == null) {
                FlipLogger.MAIN.warn("Adding section to Acme: " + key);
                section = new Section(id, null, null, null, null, false);
                section.setHidden(true);
                FlipboardManager.getInstance().getUser().addSection(section);
            }
            section.addObserver(new SectionUpdateListener(this, service, messenger, key));
            if (pageKey != null) {
                FeedUpdater.fetchNextPage(section, pageKey, extra_headers);
            }
            else {
                FeedUpdater.refreshSection(section, false, -1, null, extra_headers);
            }
        }

        void sendReply(MessengerService service, String responseKey, boolean result, Messenger messenger, String errorMessage) {
            // Must run on the UI thread, where the timeouts map is also changed. Removing the
            // pending timeout first stops it from firing after this reply. When the timeout itself
            // calls here, this only clears its map entry.
            FlipboardUtils.assertUiThread("MessengerService:reply");
            Runnable timeout = service.timeouts.remove(Pair.create(messenger, responseKey));
            if (timeout != null) {
                FlipboardManager.getInstance().removeCallbacks(timeout);
            }
            try {
                Message msg = Message.obtain(null, 3);
                msg.replyTo = service.messenger;
                Bundle data = new Bundle();
                data.putString("responseKey", responseKey);
                data.putBoolean("result", result);
                // errorMessage is present only on failure; the result flag tells the client which
                // case applies.
                if (!result) {
                    data.putString("errorMessage", errorMessage);
                }
                msg.setData(data);
                messenger.send(msg);
            }
            catch (RemoteException e) {
                LOG.warn("Message not recieved");
                FlipLogger.MAIN.warnThrowable(e);
            }
        }
    }
}
