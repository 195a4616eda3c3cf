/*
 * Turns the result of a cached-file load into one emission on an RxJava emitter that delivers the
 * content guide. On load it parses the bytes as JSON into a content guide and stores the edition
 * list with the manager. It then puts a system-default edition at the front, caches the guide on
 * the fetcher, and emits and completes. The maintenance and error callbacks end the stream with an
 * IOException, and maintenance also shows a message in the settings activity.
 */
package flipboard.activities;

import app.json.GsonHelper;
import flipboard.app.R.string;
import flipboard.gui.MessageHelper;
import flipboard.model.ConfigContentGuide;
import flipboard.model.ConfigEdition;
import flipboard.service.CachedFile;

import io.reactivex.ObservableEmitter;

import java.io.IOException;

class ContentGuideLoadObserver implements CachedFile.Observer {
    final ContentGuideObserver owner;
    final ObservableEmitter<ConfigContentGuide> emitter;

    ContentGuideLoadObserver(ContentGuideObserver owner, ObservableEmitter<ConfigContentGuide> emitter) {
        this.owner = owner;
        this.emitter = emitter;
    }

    @Override
    public void onLoaded(String requestURL, byte[] data, boolean hasChanged) {
        ConfigContentGuide c = GsonHelper.fromJsonBytes(data, ConfigContentGuide.class);
        if (c != null && c.editions != null) {
            owner.fetcher.flipboardManager.setEditions(c.editions);
            // Add a default locale type as the first option.
            ConfigEdition defaultConfigEdition = new ConfigEdition();
            defaultConfigEdition.displayName = owner.fetcher.getString(string.settings_content_guide_system_default);
            defaultConfigEdition.language = "language_system";
            defaultConfigEdition.locale = "locale_system";
            // Index 0 puts the default ahead of every parsed edition, so a parsed list of two
            // editions becomes the default followed by those two.
            c.editions.add(0, defaultConfigEdition);
            owner.fetcher.contentGuide = c;
            // Emitting once and then completing gives subscribers exactly one guide per load.
            emitter.onNext(c);
            emitter.onComplete();
        } else {
            // A null parse result and a missing editions list both fail the stream rather than
            // emitting a partial guide.
            emitter.onError(new IOException("Couldn't fetch content guide (empty json or parsing error)"));
        }
    }

    @Override
    public void onMaintenance(String status) {
        FlipboardActivity.activityLog.debug("fail loading sections.json, maintenance: %s", status);
        FlipboardActivity activity = owner.fetcher.settingsActivity;
        MessageHelper.showMessage(activity, activity.getString(string.under_construction_msg));
        emitter.onError(new IOException("Couldn't fetch content guide (server maintenance)"));
    }

    @Override
    public void onError(String reason) {
        FlipboardActivity.activityLog.debug("fail loading sections.json, failure: %s", reason);
        emitter.onError(new IOException("Couldn't fetch content guide"));
    }
}
