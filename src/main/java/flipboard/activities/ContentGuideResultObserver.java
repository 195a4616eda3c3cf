/*
 * Passes each content guide that arrives from the stream to the settings fragment, which shows the
 * guide's editions in a dialog.
 */
package flipboard.activities;

import flipboard.toolbox.rx.ObserverAdapter;
import flipboard.model.ConfigContentGuide;

class ContentGuideResultObserver extends ObserverAdapter<ConfigContentGuide> {

    final SettingsFragment owner;

    ContentGuideResultObserver(SettingsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onNext(ConfigContentGuide guide) {
        this.owner.showContentGuideDialog(guide.editions);
    }
}
