/*
 * Observable source that starts a load of the remote contentGuide.json through the fragment's
 * FlipboardManager, with a ContentGuideLoadObserver tied to this subscription's emitter.
 */
package flipboard.activities;

import flipboard.model.ConfigContentGuide;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

class ContentGuideObserver implements ObservableOnSubscribe<ConfigContentGuide> {
    final SettingsFragment fetcher;

    ContentGuideObserver(SettingsFragment fetcher) {
        this.fetcher = fetcher;
    }

    @Override
    public void subscribe(ObservableEmitter<ConfigContentGuide> emitter) {
        // Detaches the observer of any earlier load first, so an older subscription's observer
        // stops receiving results before the fragment's fields are overwritten.
        if (fetcher.observable != null) {
            fetcher.observable.removeObserver(fetcher.observer);
        }
        fetcher.observer = new ContentGuideLoadObserver(this, emitter);
        fetcher.observable = fetcher.flipboardManager.loadRemoteFile("contentGuide.json", fetcher.observer);
    }
}
