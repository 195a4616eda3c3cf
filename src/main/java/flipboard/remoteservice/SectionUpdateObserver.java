/*
 * Continues an update request once the feeds file reload finishes. Ready, maintenance and failure
 * callbacks all run the same step: build request headers, resolve the section id, then either
 * start the section fetch or reply failure to the client. It carries the request bundle plus the
 * category, locale and type that MessengerService parsed from it.
 */
package flipboard.remoteservice;

import android.os.Bundle;
import android.os.Messenger;

import flipboard.service.CachedFile;
import flipboard.service.FlipboardManager;
import flipboard.util.FlipLogger;

import java.util.Locale;
import java.util.Map;

class SectionUpdateObserver implements CachedFile.Observer {
    final MessengerService.IncomingHandler handler;
    final MessengerService service;
    final Messenger messenger;
    final Bundle request;
    final String categoryId;
    final Locale locale;
    final FLFeedItemContentProvider.ContentType type;
    final String key;

    SectionUpdateObserver(MessengerService.IncomingHandler handler, MessengerService service, Messenger messenger, Bundle request, String categoryId, Locale locale, FLFeedItemContentProvider.ContentType type, String key) {
        this.handler = handler;
        this.service = service;
        this.messenger = messenger;
        this.request = request;
        this.categoryId = categoryId;
        this.locale = locale;
        this.type = type;
        this.key = key;
    }

    @Override
    public void onFileReady(String file, byte[] contents, boolean contentsChanged) {
        MessengerService.LOG.debug("feeds file ready", new Object[0]);
        updateSection();
    }

    @Override
    public void onFileMaintenance(String file) {
        MessengerService.LOG.warn("feeds file maintenance: %s", file);
        updateSection();
    }

    @Override
    public void onFileFailed(String file) {
        // The section lookup still runs after a failed reload, using whatever getSectionId can
        // read.
        MessengerService.LOG.warn("feeds file failed: %s", file);
        updateSection();
    }

    private void updateSection() {
        FlipLogger.MAIN.debug("doing the section update", new Object[0]);
        Bundle data = service.clientExtras.get(messenger);
        // Headers come from the client's register extras plus this request's token. They are set
        // only when the client registered extras; otherwise the fetch carries no extra headers.
        Map<String, String> extra_headers = new android.support.v4.util.ArrayMap<>();
        if (data != null) {
            extra_headers.put("apic", data.getString("AppPackageName"));
            extra_headers.put("apiv", data.getString("LibraryVersion"));
            extra_headers.put("apit", request.getString("token"));
        }
        // With no connection, or when no section id is found, the client gets a
        // NO_NETWORK_CONNECTIVITY failure reply.
        if (FlipboardManager.getInstance().getNetworkManager2().isConnected()) {
            String id = FeedLibraryHelper.getSectionId(categoryId, locale, type);
            if (id != null) {
                handler.requestSection(service, id, key, request.getString("pageKey"), extra_headers, messenger);
            }
            else {
                handler.sendReply(service, key, false, messenger, MessengerService.ErrorMessage.NO_NETWORK_CONNECTIVITY.toString());
            }
        }
        else {
            handler.sendReply(service, key, false, messenger, MessengerService.ErrorMessage.NO_NETWORK_CONNECTIVITY.toString());
        }
        // Runs after every outcome above, detaching this observer from the service's watch file.
        service.watchFile.removeObserver(this);
    }
}
